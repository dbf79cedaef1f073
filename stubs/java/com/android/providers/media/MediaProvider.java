// Stand-in for the device's media provider (authority "media", android.provider.MediaStore): Robolectric has none.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers MediaStore queries for images, video and audio (content://media/VOLUME/images/media,
 * .../video/media and .../audio/media, or one row of them by id) from the files present under
 * external storage when the query runs. Each query scans the storage as the device's scanner
 * would (hidden folders and folders with a .nomedia file are skipped), puts one row per image or
 * audio file into an in-memory SQLite table and runs the caller's projection, selection and sort
 * order on it. Columns: _id, _data, _display_name, mime_type, _size, date_added and
 * date_modified (seconds, from the file's time), and for audio duration (ms, as the platform's
 * MediaMetadataRetriever reads it, else null) and is_music. Deleting a row deletes its file; a
 * row's Uri opens its file read-only.
 */
public class MediaProvider extends ContentProvider {

    private static final Map<String, String> IMAGE_TYPES = new HashMap<>();
    private static final Map<String, String> VIDEO_TYPES = new HashMap<>();
    private static final Map<String, String> AUDIO_TYPES = new HashMap<>();

    static {
        IMAGE_TYPES.put("jpg", "image/jpeg");
        IMAGE_TYPES.put("jpeg", "image/jpeg");
        IMAGE_TYPES.put("png", "image/png");
        IMAGE_TYPES.put("gif", "image/gif");
        IMAGE_TYPES.put("webp", "image/webp");
        IMAGE_TYPES.put("bmp", "image/bmp");
        VIDEO_TYPES.put("mp4", "video/mp4");
        VIDEO_TYPES.put("3gp", "video/3gpp");
        VIDEO_TYPES.put("mkv", "video/x-matroska");
        VIDEO_TYPES.put("webm", "video/webm");
        VIDEO_TYPES.put("mov", "video/quicktime");
        VIDEO_TYPES.put("avi", "video/avi");
        AUDIO_TYPES.put("mp3", "audio/mpeg");
        AUDIO_TYPES.put("wav", "audio/x-wav");
        AUDIO_TYPES.put("m4a", "audio/mp4");
        AUDIO_TYPES.put("aac", "audio/aac");
        AUDIO_TYPES.put("ogg", "audio/ogg");
        AUDIO_TYPES.put("amr", "audio/amr");
        AUDIO_TYPES.put("flac", "audio/flac");
    }

    /** Ids stay the same for a path as long as the provider lives. */
    private final Map<String, Long> ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        boolean audio = isTable(segments, "audio");
        boolean video = isTable(segments, "video");
        if (!audio && !video && !isTable(segments, "images")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER"
                + (audio ? ", duration INTEGER, is_music INTEGER" : "") + ")");
        scan(db, Environment.getExternalStorageDirectory(), audio ? AUDIO_TYPES : video ? VIDEO_TYPES : IMAGE_TYPES, audio);
        if (segments.size() == 4) {
            String byId = "_id = " + Long.parseLong(segments.get(3));
            selection = selection == null ? byId : "(" + selection + ") AND " + byId;
        }
        Cursor cursor = new CursorWrapper(db.query("files", projection, selection, selectionArgs, null, null, sortOrder)) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** VOLUME/TABLE/media, optionally followed by a row id. */
    private static boolean isTable(List<String> segments, String table) {
        return (segments.size() == 3 || segments.size() == 4)
                && segments.get(1).equals(table) && segments.get(2).equals("media");
    }

    private void scan(SQLiteDatabase db, File dir, Map<String, String> types, boolean audio) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scan(db, file, types, audio);
                continue;
            }
            String name = file.getName();
            String mimeType = types.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH));
            if (mimeType == null) {
                continue;
            }
            ContentValues row = new ContentValues();
            row.put("_id", idOf(file.getAbsolutePath()));
            row.put("_data", file.getAbsolutePath());
            row.put("_display_name", name);
            row.put("mime_type", mimeType);
            row.put("_size", file.length());
            row.put("date_added", file.lastModified() / 1000);
            row.put("date_modified", file.lastModified() / 1000);
            if (audio) {
                row.put("duration", duration(file));
                row.put("is_music", isMusic(file) ? 1 : 0);
            }
            db.insert("files", null, row);
        }
    }

    private synchronized long idOf(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(path, id);
        }
        return id;
    }

    private synchronized String pathOf(long id) {
        for (Map.Entry<String, Long> entry : ids.entrySet()) {
            if (entry.getValue() == id) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static Long duration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? null : Long.parseLong(value);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }

    /** As the device's scanner: sounds in ringtone, notification, alarm or podcast folders are not music. */
    private static boolean isMusic(File file) {
        String path = file.getAbsolutePath().toLowerCase(Locale.ENGLISH);
        return !(path.contains("/ringtones/") || path.contains("/notifications/")
                || path.contains("/alarms/") || path.contains("/podcasts/"));
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = isTable(segments, "audio") ? "audio" : isTable(segments, "video") ? "video" : "image";
        return (segments.size() == 4 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + kind;
    }

    /** The file of one row (by its id Uri, as an earlier query numbered it), or null. */
    private String rowPath(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 4 || !(isTable(segments, "audio") || isTable(segments, "video") || isTable(segments, "images"))) {
            return null;
        }
        return pathOf(Long.parseLong(segments.get(3)));
    }

    /** Deletes one row (by its id Uri) and its file. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String path = rowPath(uri);
        if (path == null || !new File(path).delete()) {
            return 0;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    /** Opens one row's file (by its id Uri) read-only. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = rowPath(uri);
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Files are added by writing them to external storage");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Files are changed by writing them on external storage");
    }
}
