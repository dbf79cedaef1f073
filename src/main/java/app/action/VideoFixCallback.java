package app.action;

import android.util.Log;

import com.priratia.animationeffect.videomaker.Activity.VideoPreviewActivity;
import com.priratia.animationeffect.videomaker.MyApplication;

import java.util.Scanner;
import java.util.regex.Pattern;

import ads.nativead.NativeAdHelper;

import m8.c_2;

import v4.b_2;

/**
 * Callbacks for the video-fix run. They report percent done on the progress dialog, dismiss it on
 * any end, and then build the whole preview screen.
 */
public class VideoFixCallback extends c_2 {

    public final VideoPreviewActivity activity;

    public VideoFixCallback(VideoPreviewActivity videoPreviewActivity) {
        this.activity = videoPreviewActivity;
    }

    @Override
    public void a(String message) {
        Log.e(" FFMPEG Failed :", message);
        this.activity.progressDialog.dismiss();
    }

    @Override
    public void b(String message) {
        try {
            Log.e(" FFMPEG onProgress :", message);
            // Pulls the time= value from a progress line: "time=00:01:30.50" gives "00:01:30.50".
            // Lines without it are skipped.
            String timeText = new Scanner(message).findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);
            if (timeText == null) {
                return;
            }

            try {
                String[] parts = timeText.split(":");
                // A zero duration gives no usable fraction, so no percent is shown.
                if (this.activity.videoDuration == 0) {
                    return;
                }
                // Hours, minutes and seconds become seconds, so videoDuration must be in seconds.
                // For example, 00:01:30.50 is 90.5, and over 181 that is 0.5, or 50%.
                float fraction = ((Integer.parseInt(parts[0]) * 3600) + (Integer.parseInt(parts[1]) * 60) + Float.parseFloat(parts[2])) / this.activity.videoDuration;
                float percent = fraction * 100.0f;
                // Capped so the text never shows more than 100%.
                if (percent > 100.0f) {
                    percent = 100.0f;
                }
                String percentText = String.valueOf(percent);
                // The text is cut at the decimal point, so 49.7 shows as "49%".
                this.activity.progressText.setText("Video Fixing...." + percentText.substring(0, percentText.indexOf(".")) + "%");
                Log.d("FFMPEG_PROGRESS: ", "=======PROGRESS======== " + percent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void c(String message) {
        Log.d("Success", "Video completed");
        this.activity.progressDialog.dismiss();
    }

    @Override
    public void q() {
        Log.e(" FFMPEG onStart :", "=====>>");
    }

    @Override
    public void a() {
        Log.d("Finish", "Video finished");
        this.activity.progressDialog.dismiss();

        // The same setup sequence also runs below. The two copies must stay in the same order.
        MyApplication.interstitialAd.a(new b_2() {
            @Override
            public void a() {
                NativeAdHelper.showInterstitialAd(activity, false);
                activity.initViews();
                VideoPreviewActivity.initLayout(activity);
                activity.initFrames();
                activity.initThemes();
                activity.initMusic();
                activity.initText();
                activity.loadStickers("stiker");
                // The first menu item is marked selected before the menu is built.
                activity.menuItems.get(0).selected = true;
                VideoPreviewActivity.initMenu(activity);
                activity.selectMenu(activity.menuPosition);
                activity.startPreview();
            }
        });

        // If showInterstitialAd returns false, the preview setup runs here at once.
        if (!NativeAdHelper.showInterstitialAd(activity, true)) {

            activity.initViews();

            VideoPreviewActivity.initLayout(activity);

            activity.initFrames();
            activity.initThemes();
            activity.initMusic();
            activity.initText();

            activity.loadStickers("stiker");
            activity.menuItems.get(0).selected = true;
            VideoPreviewActivity.initMenu(activity);

            activity.selectMenu(activity.menuPosition);

            activity.startPreview();

        }
    }

}
