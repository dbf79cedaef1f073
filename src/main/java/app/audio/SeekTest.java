package app.audio;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Finds out once per system build whether this device's MediaPlayer lands where it is asked to
 * seek, and keeps the answer in the given preferences. The test prepares a two-second silent WAV
 * (where every position can be reached exactly), seeks to one second and reads the position back.
 */
public final class SeekTest {

    private static final String KEY_RESULT = "seek_test_result";
    private static final String KEY_BUILD = "seek_test_build";
    private static final int RATE = 8000;
    private static final int SEEK_MSEC = 1000;
    private static final int TOLERANCE_MSEC = 20;

    private SeekTest() {
    }

    public static boolean canSeekAccurately(SharedPreferences prefs) {
        String build = Build.FINGERPRINT + "/" + Build.VERSION.SDK_INT;
        if (build.equals(prefs.getString(KEY_BUILD, null))) {
            return prefs.getBoolean(KEY_RESULT, false);
        }
        boolean result = runTest();
        prefs.edit().putString(KEY_BUILD, build).putBoolean(KEY_RESULT, result).apply();
        return result;
    }

    private static boolean runTest() {
        File file = null;
        MediaPlayer player = null;
        try {
            file = File.createTempFile("seektest", ".wav");
            writeSilence(file, 2 * RATE);
            player = new MediaPlayer();
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            player.seekTo(SEEK_MSEC);
            return Math.abs(player.getCurrentPosition() - SEEK_MSEC) <= TOLERANCE_MSEC;
        } catch (Exception e) {
            // A player that cannot even play the test file is not trusted to seek.
            System.out.println("Seek test failed: " + e);
            return false;
        } finally {
            if (player != null) {
                player.release();
            }
            if (file != null) {
                file.delete();
            }
        }
    }

    /** A mono 16-bit PCM WAV of the given number of silent samples. */
    private static void writeSilence(File file, int samples) throws IOException {
        int dataLength = samples * 2;
        try (OutputStream out = new FileOutputStream(file)) {
            out.write("RIFF".getBytes("US-ASCII"));
            writeInt(out, 36 + dataLength, 4);
            out.write("WAVEfmt ".getBytes("US-ASCII"));
            writeInt(out, 16, 4);
            writeInt(out, 1, 2);
            writeInt(out, 1, 2);
            writeInt(out, RATE, 4);
            writeInt(out, RATE * 2, 4);
            writeInt(out, 2, 2);
            writeInt(out, 16, 2);
            out.write("data".getBytes("US-ASCII"));
            writeInt(out, dataLength, 4);
            out.write(new byte[dataLength]);
        }
    }

    private static void writeInt(OutputStream out, int value, int bytes) throws IOException {
        for (int i = 0; i < bytes; i++) {
            out.write((value >>> (8 * i)) & 0xff);
        }
    }
}
