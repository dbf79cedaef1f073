/*
 * Shows a loading animation and a native ad while CreateVideoService, started at the end of
 * onCreate, builds the video. Before the service starts, the frame left in
 * PreviewActivity.frameBitmap, if there is one, is written to bitmap_temp.png in the app's storage
 * root. The static processText and instance fields give other code this screen's progress label
 * and activity. Back presses do nothing.
 */
package com.priratia.animationeffect.videomaker.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.priratia.animationeffect.videomaker.R;
import com.priratia.animationeffect.videomaker.service.CreateVideoService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ads.nativead.NativeAdHelper;

import config.FrameConfig;

import utils.AppStorage;

public class ProgressActivity extends AppCompatActivity {
    public Bitmap bitmap;
    public static TextView processText;
    public static Activity instance;

    public LinearLayout adContainer;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_progress);
        instance = this;

        adContainer = findViewById(R.id.nativeAdll);
        NativeAdHelper.showNativeAd(  this,adContainer,true);

        // If frameBitmap is null, bitmap stays null and no snapshot is saved.
        if (PreviewActivity.frameBitmap != null) {
            bitmap = PreviewActivity.frameBitmap;
        }

        processText = findViewById(R.id.iv_textprocess);

        LottieAnimationView lottieAnimationView = findViewById(R.id.iv_Loading);
        lottieAnimationView.playAnimation();

        // watermarkApplied is set just before the check, so the frame is saved as it is and
        // addWatermark is not called here.
        this.watermarkApplied = true;
        if (bitmap != null) {
            saveBitmap(watermarkApplied ? bitmap : addWatermark(bitmap));
        }

        startService(new Intent(this, CreateVideoService.class));
    }


    public boolean watermarkApplied = false;

    /**
     * Draws bitmap at the origin of a FrameConfig.width by FrameConfig.height canvas, then stamps
     * a 90×19 watermark 15 px from the top and right edges. Example: with width 720, the
     * watermark's left edge is 720 - (90 + 15) = 615.
     */
    public Bitmap addWatermark(Bitmap bitmap) {

        Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
        Bitmap watermarkScaled = Bitmap.createScaledBitmap(watermark, 90, 19, false);

        int rightPadding = 15;
        float topPadding = 15.0f;
        int watermarkLeft = FrameConfig.width - (watermarkScaled.getWidth() + rightPadding);


        Bitmap overlay = Bitmap.createBitmap(FrameConfig.width, FrameConfig.height, bitmap.getConfig());
        Canvas canvas = new Canvas(overlay);
        canvas.drawBitmap(bitmap, new Matrix(), new Paint());
        canvas.drawBitmap(watermarkScaled, watermarkLeft, topPadding, new Paint());

        return overlay;
    }

    /**
     * Replaces any old bitmap_temp.png with a lossless PNG of bitmap, where the quality value 100
     * has no effect; write errors are only logged.
     */
    public final void saveBitmap(Bitmap bitmap) {
        File bitmapFile = new File(AppStorage.rootDirectory, "bitmap_temp.png");
        try {
            if (bitmapFile.exists()) {
                bitmapFile.delete();
            }
            OutputStream stream = new FileOutputStream(bitmapFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

    }
}
