/*
 * Unpacks zip archives into folder trees, maps Uris returned by pickers to file paths, and turns
 * camera and document picks into calls on a PickerCallback. The path overload of unzip opens the
 * file and hands the stream to the stream overload, which does the copying. getPath tries, in
 * order, a file Uri's own path, the documents provider ids and then the _data column of a content
 * query. The picker handlers read values stored in default shared preferences before the pick
 * began, so they give useful results only after that setup has run.
 */
package utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import picker.PickerCallback;
import picker.PickerSource;
import picker.UriFileResolver;

/**
 * File helpers: unpacking the bundled and downloaded zips; the results of the image picker.
 */
public class FileUtils {

    public static void unzip(String zipPath, String targetDir) throws IOException {
        try (InputStream in = new FileInputStream(zipPath)) {
            // The stream is closed twice, once by the ZipInputStream and once by this try, and
            // closing an already closed FileInputStream does nothing.
            unzip(in, targetDir);
        }
    }

    /** Unpacks every entry of the zip under targetDir, keeping the entries' folders. */
    public static void unzip(InputStream in, String targetDir) throws IOException {
        File root = new File(targetDir);
        root.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names resolve against root, so an entry named "a/b.png" lands in
                // targetDir/a/b.png.
                File out = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry may come before its folder entry, or without one, so its parent
                // folders are made here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns -1 at the end of the current entry, so this loop copies just
                    // one entry; getNextEntry then moves on to the next.
                    while ((n = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /**
     * The file path behind a picked Uri: a file Uri's own path, a documents provider's external
     * storage or media document, or the _data column of a content Uri. Null when none is known.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form "type:rest", so "primary:DCIM/a.jpg" splits into
            // "primary" and "DCIM/a.jpg" and yields the external storage path plus "/DCIM/a.jpg".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Any volume other than primary gives null.
                return "primary".equalsIgnoreCase(split[0])
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Here the whole id is parsed as a number and appended to the public downloads Uri
                // before the query.
                return dataColumn(context, ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(split[0])), null, null);
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Any type that is neither image nor video falls back to the audio collection;
                // "image:42", for example, queries the images collection with _id=42.
                Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                return dataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A content Uri from outside the documents providers is queried directly for its _data
            // column.
            return dataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
        // The try with resources closes the cursor, and it also accepts the null cursor that query
        // can return.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (Exception e) {
            // Any failure here, including a missing _data column, is printed and ends in null.
            e.printStackTrace();
        }
        return null;
    }

    /** The picker type stored before the pick was started (0 when none was). */
    public static int getPickerType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pl.aprilapps.easyphotopicker.type", 0);
    }

    /** A camera capture: the photo file stored under last_photo before the camera was opened. */
    public static void handleCameraResult(Activity activity, PickerCallback callback) {
        String path = PreferenceManager.getDefaultSharedPreferences(activity).getString("pl.aprilapps.easyphotopicker.last_photo", null);
        // The stored path must still exist on disk; otherwise the callback gets an IOException
        // with the CAMERA source.
        if (path != null && new File(path).exists()) {
            callback.onImagesPicked(Collections.singletonList(new File(path)), PickerSource.CAMERA, getPickerType(activity));
        } else {
            callback.onImagePickerError(new IOException("Unable to get the picture returned from camera"), PickerSource.CAMERA, getPickerType(activity));
        }
    }

    /** A picked document: its content copied to a file the app can read. */
    public static void handlePickedDocument(Intent data, Activity activity, PickerCallback callback) {
        try {
            // An exception while resolving, including one from an Intent with no data, reaches the
            // callback as an error instead of propagating.
            File file = UriFileResolver.resolveFile(activity, data.getData());
            callback.onImagesPicked(Collections.singletonList(file), PickerSource.DOCUMENTS, getPickerType(activity));
        } catch (Exception e) {
            callback.onImagePickerError(e, PickerSource.DOCUMENTS, getPickerType(activity));
        }
    }
}
