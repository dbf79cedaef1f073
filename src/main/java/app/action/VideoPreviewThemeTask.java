/*
 * Used as an AdListener so the theme change waits until the ad is closed. The position is fixed
 * when the task is built.
 */
package app.action;

import com.priratia.animationeffect.videomaker.Activity.VideoPreviewActivity;

import ads.nativead.NativeAdHelper;

import com.google.android.gms.ads.AdListener;

/**
 * Switches the preview to the given menu position, then resumes the paused player.
 */
public class VideoPreviewThemeTask extends AdListener {

    public final VideoPreviewActivity activity;
    public final int position;

    public VideoPreviewThemeTask(VideoPreviewActivity videoPreviewActivity, int position) {
        this.activity = videoPreviewActivity;
        this.position = position;
    }

    @Override
    public void onAdClosed() {
        NativeAdHelper.showInterstitialAd(activity, false);
        activity.selectTheme(position);
        // Called after selectTheme, so play runs with the new theme already applied.
        activity.playback.play();
    }

}
