package utils;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage. appDirectory holds one session's work and is emptied
 * when the dashboard starts; the rest of rootDirectory (the creations among it) stays.
 */
public class AppStorage {
    public static final File rootDirectory = new File(Environment.getExternalStorageDirectory(), "AnimationEffectVideoMaker");
    public static final File appDirectory = new File(rootDirectory, ".work");
    public static final File audioDirectory = new File(appDirectory, "audio");
    public static final File tempDirectory = new File(appDirectory, "temp");
    public static final File cacheDir = new File(appDirectory, "frames");

    /** The folder of one theme's rendered frames. */
    public static File getFolder(String name) {
        File folder = new File(cacheDir, name);
        folder.mkdirs();
        return folder;
    }

    public static File resolve(String path) {
        return new File(path);
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Deletes one file or folder off the calling thread. */
    public static class FileCleanupThread extends Thread {
        private final File file;

        public FileCleanupThread(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            delete(file);
        }
    }
}
