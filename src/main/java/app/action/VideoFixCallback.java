/*
 * FFmpeg response handler for the video fixing step on the preview screen. Each progress line is
 * parsed for its "time=" value, turned into a percentage of the activity's timeInSeconds, and
 * shown in fixProgressText. Failure, success and finish each dismiss the loading dialog. On finish
 * it builds the editor in one of two ways. It sets an ad listener that runs the setup once the
 * interstitial closes, and it runs the same setup at once when the helper call returns false.
 */
package app.action;

import android.util.Log;

import com.priratia.animationeffect.videomaker.Activity.VideoPreviewActivity;
import com.priratia.animationeffect.videomaker.MyApplication;

import java.util.Scanner;
import java.util.regex.Pattern;

import ads.nativead.NativeAdHelper;

import com.google.android.gms.ads.AdListener;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

public class VideoFixCallback extends ExecuteBinaryResponseHandler {

    public final VideoPreviewActivity activity;

    public VideoFixCallback(VideoPreviewActivity videoPreviewActivity) {
        this.activity = videoPreviewActivity;
    }

    @Override
    public void onFailure(String message) {
        Log.e(" FFMPEG Failed :", message);
        this.activity.loadingDialog.dismiss();
    }

    @Override
    public void onProgress(String message) {
        try {
            Log.e(" FFMPEG onProgress :", message);
            // The lookbehind takes the digits, colons and dots right after "time=", for example
            // "00:01:30.50". A line without "time=" gives null and is skipped.
            String timeText = new Scanner(message).findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);
            if (timeText == null) {
                return;
            }

            try {
                String[] parts = timeText.split(":");
                // A zero duration is skipped, so no percentage is divided out of it.
                if (this.activity.timeInSeconds == 0) {
                    return;
                }
                // Converts hours, minutes and seconds to seconds: "00:01:30.50" gives 0 + 60 +
                // 30.5 = 90.5, and with timeInSeconds 180 the fraction is about 0.503.
                float fraction = ((Integer.parseInt(parts[0]) * 3600) + (Integer.parseInt(parts[1]) * 60) + Float.parseFloat(parts[2])) / this.activity.timeInSeconds;
                float percent = fraction * 100.0f;
                // Clamped so the shown text never goes past 100%.
                if (percent > 100.0f) {
                    percent = 100.0f;
                }
                String percentText = String.valueOf(percent);
                // Keeps only the part before the dot, so 50.27 shows as "50%".
                this.activity.fixProgressText.setText("Video Fixing...." + percentText.substring(0, percentText.indexOf(".")) + "%");
                Log.d("FFMPEG_PROGRESS: ", "=======PROGRESS======== " + percent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String message) {
        Log.d("Success", "Video completed");
        this.activity.loadingDialog.dismiss();
    }

    @Override
    public void onStart() {
        Log.e(" FFMPEG onStart :", "=====>>");
    }

    @Override
    public void onFinish() {
        Log.d("Finish", "Video finished");
        this.activity.loadingDialog.dismiss();

        // The listener is set before the helper is called, so the setup runs when the shown ad
        // closes.
        MyApplication.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                NativeAdHelper.showInterstitialAd(activity, false);
                activity.createExportDialog();
                VideoPreviewActivity.bindViews(activity);
                activity.copyThemeAssets();
                activity.loadThemes();
                activity.copyStickerAssets();
                activity.loadStickerCategory();
                activity.loadStickerPaths("stiker");
                // get(0) needs loadStickerCategory to have put at least one category in the list.
                activity.stickerCategories.get(0).selected = true;
                VideoPreviewActivity.setupCategoryList(activity);
                activity.selectTheme(activity.selectedThemeIndex);
                activity.populateThemePicker();
            }
        });

        // Same steps in the same order as in the listener; the category list must be filled before
        // get(0).
        if (!NativeAdHelper.showInterstitialAd(activity, true)) {

            activity.createExportDialog();

            VideoPreviewActivity.bindViews(activity);

            activity.copyThemeAssets();
            activity.loadThemes();
            activity.copyStickerAssets();
            activity.loadStickerCategory();

            activity.loadStickerPaths("stiker");
            activity.stickerCategories.get(0).selected = true;
            VideoPreviewActivity.setupCategoryList(activity);

            activity.selectTheme(activity.selectedThemeIndex);

            activity.populateThemePicker();

        }
    }

}
