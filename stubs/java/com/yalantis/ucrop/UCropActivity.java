// Stand-in for com.yalantis.ucrop.UCropActivity of com.yalantis:ucrop: crops with no screen.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the com.yalantis.ucrop.* extras, cuts the largest centred part of the input image that has
 * the asked aspect ratio, scales it down to fit MaxSizeX x MaxSizeY, writes it to the output Uri in
 * the asked format and returns RESULT_OK with the output Uri and size, or RESULT_ERROR (96) with the
 * Throwable under com.yalantis.ucrop.Error.
 */
public class UCropActivity extends Activity {

    private static final String EXTRA_PREFIX = "com.yalantis.ucrop";
    private static final int RESULT_ERROR = 96;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getParcelableExtra(EXTRA_PREFIX + ".InputUri");
        Uri output = intent.getParcelableExtra(EXTRA_PREFIX + ".OutputUri");
        try {
            if (input == null || output == null) {
                throw new NullPointerException("Both input and output Uri must be specified");
            }
            Bitmap bitmap = crop(input,
                    intent.getFloatExtra(EXTRA_PREFIX + ".AspectRatioX", 0),
                    intent.getFloatExtra(EXTRA_PREFIX + ".AspectRatioY", 0),
                    intent.getIntExtra(EXTRA_PREFIX + ".MaxSizeX", 0),
                    intent.getIntExtra(EXTRA_PREFIX + ".MaxSizeY", 0));
            String formatName = intent.getStringExtra(EXTRA_PREFIX + ".CompressionFormatName");
            Bitmap.CompressFormat format = formatName != null
                    ? Bitmap.CompressFormat.valueOf(formatName) : Bitmap.CompressFormat.JPEG;
            int quality = intent.getIntExtra(EXTRA_PREFIX + ".CompressionQuality", 90);
            OutputStream out = openOutput(output);
            try {
                if (!bitmap.compress(format, quality, out)) {
                    throw new IOException("Could not write " + output);
                }
            } finally {
                out.close();
            }
            // Only the output Uri, width and height come back here; the library's result also
            // carries the crop aspect ratio and the X and Y offsets, which stay absent in this
            // stub.
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_PREFIX + ".OutputUri", output)
                    .putExtra(EXTRA_PREFIX + ".ImageWidth", bitmap.getWidth())
                    .putExtra(EXTRA_PREFIX + ".ImageHeight", bitmap.getHeight()));
        } catch (Exception e) {
            setResult(RESULT_ERROR, new Intent().putExtra(EXTRA_PREFIX + ".Error", e));
        }
        // The activity finishes at once with no screen, so RESULT_CANCELED never comes back,
        // unlike the library, where the user can back out of the crop.
        finish();
    }

    private Bitmap crop(Uri input, float ratioX, float ratioY, int maxX, int maxY) throws IOException {
        ContentResolver resolver = getContentResolver();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(input);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + input);
        }

        // Decode at a power-of-two sample that still leaves the crop at least the maximum size.
        int sample = 1;
        if (maxX > 0 && maxY > 0) {
            while (options.outWidth / (sample * 2) >= maxX && options.outHeight / (sample * 2) >= maxY) {
                sample *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = resolver.openInputStream(input);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Could not decode " + input);
        }

        Matrix matrix = new Matrix();
        int degrees = rotation(resolver, input);
        if (degrees != 0) {
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            matrix.reset();
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (ratioX > 0 && ratioY > 0) {
            if (width * ratioY > height * ratioX) {
                cropWidth = Math.max(1, Math.round(height * ratioX / ratioY));
            } else {
                cropHeight = Math.max(1, Math.round(width * ratioY / ratioX));
            }
        }
        float scale = 1f;
        if (maxX > 0 && maxY > 0) {
            scale = Math.min(1f, Math.min((float) maxX / cropWidth, (float) maxY / cropHeight));
        }
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight, matrix, true);
    }

    private static int rotation(ContentResolver resolver, Uri input) {
        try {
            InputStream in = resolver.openInputStream(input);
            try {
                int orientation = new ExifInterface(in).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Only the three plain rotations are applied here; mirrored EXIF orientations stay
                // as decoded, whereas the library also flips them.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    return 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    return 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    return 270;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // No readable EXIF data: keep the image as decoded.
        }
        return 0;
    }

    private OutputStream openOutput(Uri output) throws IOException {
        if ("file".equals(output.getScheme())) {
            File file = new File(output.getPath());
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            return new FileOutputStream(file);
        }
        OutputStream out = getContentResolver().openOutputStream(output);
        if (out == null) {
            throw new IOException("Could not open " + output);
        }
        return out;
    }
}
