/*
 * After the ad closes on the preview screen, this calls the interstitial helper with false and
 * then applies the chosen frame to the preview through applyFramePreview.
 */
package app.action;

import android.graphics.Bitmap;

import com.priratia.animationeffect.videomaker.Activity.VideoPreviewActivity;

import ads.nativead.NativeAdHelper;

import com.google.android.gms.ads.AdListener;

public class VideoPreviewFrameTask extends AdListener {

    public final Bitmap bitmap;
    public final VideoPreviewActivity activity;
    public final int position;

    /**
     * The bitmap is stored for every position, but onAdClosed passes null in its place for
     * position 0.
     */
    public VideoPreviewFrameTask(VideoPreviewActivity videoPreviewActivity, int position, Bitmap bitmap) {
        this.activity = videoPreviewActivity;
        this.position = position;
        this.bitmap = bitmap;
    }

    @Override
    public void onAdClosed() {
        NativeAdHelper.showInterstitialAd(activity, false);
        // the first position clears the bitmap
        VideoPreviewActivity.applyFramePreview(activity, position == 0 ? null : bitmap);
    }

}
