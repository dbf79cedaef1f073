package com.priratia.animationeffect.videomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import androidx.test.core.app.ApplicationProvider;

import com.priratia.animationeffect.videomaker.Activity.DashboardActivity;
import com.priratia.animationeffect.videomaker.Activity.SplashActivity;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import support.AppTestSupport;
import util.PrefsStore;
import utils.AppStorage;
import utils.StorageUtils;

/**
 * Steps the dashboard tests share: a fresh process, the app started from its launcher up to the
 * dashboard, the server stand-in answering from a content folder a test wrote, test videos.
 */
final class DashboardSteps {

    private DashboardSteps() {
    }

    /** The statics as a newly started process has them (the test JVM keeps them between tests). */
    static void freshProcess() {
        SplashActivity.updateAvailable = false;
        StorageUtils.showUpdateCheck = true;
        MyApplication.moreAppsList = new ArrayList<>();
        ShadowProcess.clearKilledProcesses();
        // One external storage for the whole run, as on a device: the app's folders are fixed
        // when AppStorage is first loaded, while Robolectric makes a new folder for each test.
        File root = AppStorage.rootDirectory.getParentFile();
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
    }

    static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Takes the device off line: no active network and none in the list. */
    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
    }

    /** Puts the device back on a connected wifi network. */
    static void goOnline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Starts the app from its launcher; once the splash has stored what the server answered
     * (when online), lets its 3 s delay pass and opens the dashboard it starts.
     */
    static DashboardActivity launchToDashboard(boolean online) {
        if (online) {
            AppTestSupport.startServer();
        }
        Activity splash = AppTestSupport.start(AppTestSupport.launcherIntent());
        if (online) {
            PrefsStore prefs = new PrefsStore(splash);
            AppTestSupport.idleUntil(() -> !MyApplication.moreAppsList.isEmpty()
                    && prefs.preferences.contains(prefs.messageKey), 15000);
        }
        AppTestSupport.advance(3000);
        return AppTestSupport.followNext(splash);
    }

    /** A copy of the shipped content folder's apps with the given update.json. */
    static File contentWithUpdate(File dir, String status, String versionCode, String url, String message) {
        try {
            File apps = new File(dir, "apps");
            apps.mkdirs();
            File[] shipped = new File("stubs/server/content/apps").listFiles();
            for (File file : shipped) {
                Files.copy(file.toPath(), new File(apps, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            String json = "{\"id\": \"7\", \"status\": \"" + status + "\", \"url\": \"" + url
                    + "\", \"version_code\": \"" + versionCode + "\", \"message\": \"" + message + "\"}";
            Files.write(new File(dir, "update.json").toPath(), json.getBytes("UTF-8"));
            return dir;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A short mp4 made with ffmpeg (a test pattern of the given colour scheme). */
    static File makeVideo(File out, String source) {
        return AppTestSupport.ffmpeg(out, "-f", "lavfi", "-i", source + "=size=96x64:rate=10:duration=1",
                "-pix_fmt", "yuv420p", "-c:v", "mpeg4");
    }

    static boolean killed() {
        return ShadowProcess.wasKilled(Process.myPid());
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
