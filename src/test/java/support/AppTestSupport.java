package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.priratia.animationeffect.videomaker.Activity.DashboardActivity;
import com.priratia.animationeffect.videomaker.MyApplication;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

/**
 * What the tests and the start share: the server stand-in, launching the app as its launcher
 * does, following the screens it starts, waiting for background work, and ffmpeg/ffprobe.
 */
public final class AppTestSupport {
    private static String baseUrl;

    private AppTestSupport() {
    }

    /**
     * Starts the server stand-in where the base_url setting points; when that port is taken (by
     * another run on this machine) it starts on a free port and points the app there.
     */
    public static StandInServer startServer() {
        File content = new File("stubs/server/content");
        if (baseUrl == null) {
            baseUrl = MyApplication.baseUrl;
        }
        int port = Uri.parse(baseUrl).getPort();
        try {
            return StandInServer.start(port, content);
        } catch (UncheckedIOException taken) {
            try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
                port = socket.getLocalPort();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            baseUrl = "http://127.0.0.1:" + port + "/";
            MyApplication.baseUrl = baseUrl;
            return StandInServer.start(port, content);
        } finally {
            MyApplication.baseUrl = baseUrl;
        }
    }

    /** Serves another content folder (e.g. a copy with its own update.json) where the app points. */
    public static StandInServer serveContent(File contentDir) {
        startServer().stop();
        return StandInServer.start(Uri.parse(baseUrl).getPort(), contentDir);
    }

    /** Back to the shipped content folder. */
    public static StandInServer serveShippedContent() {
        startServer().stop();
        return startServer();
    }

    /** Runs the main looper until the condition holds, letting background threads finish. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The launcher intent of the app, as the home screen starts it, on a device with an id. */
    public static Intent launcherIntent() {
        android.content.Context context = ApplicationProvider.getApplicationContext();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c0a1b2d4e6f70");
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Starts the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen that the given one started last (its next started activity). */
    public static <T extends Activity> T followNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return start(next);
    }

    /** Launches the app and follows the splash to the dashboard after its delay. */
    public static DashboardActivity launchToDashboard() {
        startServer();
        Activity splash = start(launcherIntent());
        advance(3000);
        return followNext(splash);
    }

    /** The Uri a device's gallery answers a pick with: the file's row in the media provider's table. */
    public static Uri mediaUri(Uri table, File file) {
        android.content.Context context = ApplicationProvider.getApplicationContext();
        try (Cursor row = context.getContentResolver().query(table, new String[]{"_id"}, "_data = ?",
                new String[]{file.getAbsolutePath()}, null)) {
            if (!row.moveToFirst()) {
                throw new AssertionError("not in " + table + ": " + file);
            }
            return ContentUris.withAppendedId(table, row.getLong(0));
        }
    }

    /** Draws the activity's window into a PNG (needs the NATIVE graphics mode for text). */
    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs a command of the machine (ffmpeg, ffprobe) and returns its output; fails on an error. */
    public static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line).append('\n');
                }
            }
            if (process.waitFor() != 0) {
                throw new AssertionError(Arrays.toString(command) + " failed:\n" + out);
            }
            return out.toString();
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Makes a media file with ffmpeg: ffmpeg("-f", "lavfi", "-i", "...", out). */
    public static File ffmpeg(File out, String... args) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        command.add(out.getAbsolutePath());
        out.getParentFile().mkdirs();
        run(command.toArray(new String[0]));
        return out;
    }

    /** ffprobe's value of one entry, e.g. probe(f, "format=duration") or probe(f, "stream=codec_type"). */
    public static String probe(File file, String entries) {
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1",
                file.getAbsolutePath()).trim();
    }

    /** The file's duration in seconds, measured by ffprobe. */
    public static double duration(File file) {
        return Double.parseDouble(probe(file, "format=duration").split("\n")[0]);
    }

    public static Duration seconds(long s) {
        return Duration.ofSeconds(s);
    }

    /** How many pixels of the rectangle differ clearly between the two images. */
    public static int changedPixels(BufferedImage a, BufferedImage b, int x0, int y0, int x1, int y1) {
        int count = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                int p = a.getRGB(x, y);
                int q = b.getRGB(x, y);
                int d = Math.abs(((p >> 16) & 0xff) - ((q >> 16) & 0xff)) + Math.abs(((p >> 8) & 0xff) - ((q >> 8) & 0xff))
                        + Math.abs((p & 0xff) - (q & 0xff));
                if (d > 90) {
                    count++;
                }
            }
        }
        return count;
    }
}
