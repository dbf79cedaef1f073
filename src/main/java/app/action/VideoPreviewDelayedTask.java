package app.action;

import com.priratia.animationeffect.videomaker.Activity.VideoPreviewActivity;

import ads.nativead.NativeAdHelper;

import v4.b_2;

/**
 * Switches the preview to the given menu position, then resumes the paused player.
 */
public class VideoPreviewDelayedTask extends b_2 {

    public final VideoPreviewActivity activity;
    public final int position;

    public VideoPreviewDelayedTask(VideoPreviewActivity videoPreviewActivity, int position) {
        this.activity = videoPreviewActivity;
        this.position = position;
    }

    @Override
    public void a() {
        NativeAdHelper.showInterstitialAd(activity, false);
        activity.selectMenu(position);
        activity.playerView.resume();
    }

}
