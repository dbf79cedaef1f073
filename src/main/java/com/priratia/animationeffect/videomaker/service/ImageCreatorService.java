package com.priratia.animationeffect.videomaker.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;

import com.priratia.animationeffect.videomaker.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import config.FrameConfig;
import utils.AppStorage;

/**
 * Renders the slideshow frames of the selected photos with the chosen theme: for photo n the
 * folder AppStorage.getFolder(theme)/n gets img0.jpg, img1.jpg, ... (a blend in from the previous
 * photo, then the photo slowly zooming under a light sweep). Folder and file numbers give the
 * play order that FolderNameComparator and ImageNameComparator sort. Each frame is added to the
 * app's videoImages as soon as it is written; isFinished turns true when every photo is done.
 * A run stops early when the service is stopped or the preview restarts rendering.
 */
public class ImageCreatorService extends IntentService {

    /** True once a run has written every frame; false while one is running. */
    public static volatile boolean isFinished = false;

    private volatile boolean stopped;

    public ImageCreatorService() {
        super(ImageCreatorService.class.getName());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        MyApplication app = MyApplication.instance;
        String theme = intent != null ? intent.getStringExtra("selected_theme") : null;
        if (theme == null) {
            theme = app.getCurrentTheme();
        }
        isFinished = false;
        app.currentFolder = theme;
        File root = AppStorage.getFolder(theme);
        File[] old = root.listFiles();
        if (old != null) {
            for (File file : old) {
                AppStorage.delete(file);
            }
        }
        int width = FrameConfig.width;
        int height = FrameConfig.height;
        int count = FrameConfig.framesOfImage();
        Bitmap previous = null;
        // The list is read afresh for each photo, so photos appended while this runs (the preview's
        // add-photos result) are rendered too.
        for (int n = 0; n < app.getSelectedImages().size(); n++) {
            Bitmap current = loadCovered(app.getSelectedImages().get(n).imagePath, width, height);
            File folder = new File(root, String.valueOf(n));
            folder.mkdirs();
            for (int j = 0; j < count; j++) {
                if (isCancelled()) {
                    Log.e("ImageCreatorService", "stopped at photo " + n);
                    return;
                }
                Bitmap frame = drawFrame(previous, current, j, width, height);
                File out = new File(folder, "img" + j + ".jpg");
                if (save(frame, out)) {
                    app.videoImages.add(out.getAbsolutePath());
                }
                frame.recycle();
            }
            if (previous != null) {
                previous.recycle();
            }
            previous = current;
        }
        isFinished = true;
    }

    private boolean isCancelled() {
        return stopped || MyApplication.isRestarting;
    }

    /**
     * Frame j of a photo: the first FrameConfig.transitionFrames blend it in over the previous
     * photo (black for the first); the rest zoom it from 100% to 106% with a soft light band
     * sweeping from left to right.
     */
    public static Bitmap drawFrame(Bitmap previous, Bitmap current, int j, int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        int blend = FrameConfig.transitionFrames;
        int motion = (int) FrameConfig.framesPerImage;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (j < blend) {
            if (previous != null) {
                canvas.drawBitmap(previous, zoom(width, height, 1.06f), paint);
            }
            paint.setAlpha(255 * (j + 1) / (blend + 1));
            canvas.drawBitmap(current, zoom(width, height, 1f), paint);
            return frame;
        }
        float t = motion > 1 ? (j - blend) / (float) (motion - 1) : 1f;
        canvas.drawBitmap(current, zoom(width, height, 1f + 0.06f * t), paint);
        float centre = -width * 0.5f + t * width * 2f;
        float half = width * 0.25f;
        Paint shine = new Paint();
        shine.setShader(new LinearGradient(centre - half, 0, centre + half, height * 0.3f,
                new int[]{Color.TRANSPARENT, Color.argb(110, 255, 255, 255), Color.TRANSPARENT},
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, shine);
        return frame;
    }

    private static Matrix zoom(int width, int height, float scale) {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale, width / 2f, height / 2f);
        return matrix;
    }

    /**
     * The photo scaled to cover width x height and cropped to its centre; a grey frame when the
     * file cannot be read, so every photo keeps its share of the video.
     */
    public static Bitmap loadCovered(String path, int width, int height) {
        Bitmap covered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(covered);
        canvas.drawColor(Color.DKGRAY);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return covered;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= width
                && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return covered;
        }
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        source.recycle();
        return covered;
    }

    private static boolean save(Bitmap frame, File out) {
        try (OutputStream stream = new FileOutputStream(out)) {
            return frame.compress(Bitmap.CompressFormat.JPEG, FrameConfig.jpegQuality, stream);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onDestroy() {
        stopped = true;
        super.onDestroy();
    }
}
