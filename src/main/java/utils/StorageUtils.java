package utils;

import android.content.Context;

import java.io.File;

/**
 * Where downloads (titles, themes, stickers) and creations are kept, and the theme frames
 * chosen for the next export.
 */
public class StorageUtils {
    /** The dashboard offers an update at most once while this stays false. */
    public static boolean showUpdateCheck = true;
    public static boolean isThemeSelected = false;
    /** The numbered overlay frames of the chosen theme, as an ffmpeg input pattern. */
    public static String framePattern;

    /** The downloads root, ending with "/". */
    public static String getStoragePath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath() + "/";
    }

    public static String getThemeDir(Context context) {
        return makeDir(getStoragePath(context) + "themes");
    }

    public static String getStickerDir(Context context) {
        return makeDir(getStoragePath(context) + "stickers");
    }

    /** The creations folder, where every export lands. */
    public static String getOutputPath(Context context) {
        return makeDir(new File(AppStorage.rootDirectory, "Nature Effect Video Status Maker").getAbsolutePath());
    }

    private static String makeDir(String path) {
        new File(path).mkdirs();
        return path;
    }
}
