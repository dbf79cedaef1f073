package picker;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image's Uri (content or file) into a file the app can read: a copy in the cache
 * folder, named by the time of the pick and with the extension of the image's type.
 */
public class UriFileResolver {

    public static File resolveFile(Context context, Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("No image was picked");
        }
        File dir = new File(context.getCacheDir(), "picker");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "." + extension(context, uri));
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Could not open " + uri);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    private static String extension(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        String extension = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type) : null;
        if (extension == null) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        return extension == null || extension.isEmpty() ? "jpg" : extension;
    }
}
