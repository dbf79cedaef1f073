/*
 * Runs when an interstitial ad closes on the effect screen: after calling showInterstitialAd with
 * false, it shows the frame chosen at construction.
 */
package app.action;

import android.graphics.Bitmap;

import com.priratia.animationeffect.videomaker.Activity.SelectEffectActivity;

import ads.callback.AdCloseCallback;
import ads.nativead.NativeAdHelper;

public class SelectEffectFrameTask extends AdCloseCallback {

    private final SelectEffectActivity selectEffect;
    private final int index;
    /**
     * The bitmap is held from construction, so the frame shown is the one picked before the ad and
     * not any later choice.
     */
    private final Bitmap bitmap;

    public SelectEffectFrameTask(SelectEffectActivity selectEffect, int index, Bitmap bitmap) {
        this.selectEffect = selectEffect;
        this.index = index;
        this.bitmap = bitmap;
    }

    @Override
    public void onAdClosed() {
        NativeAdHelper.showInterstitialAd(selectEffect, false);

        // Index 0 passes null to showFrame. Any other index passes the bitmap given at
        // construction.
        if (index == 0) {
            selectEffect.showFrame(null);
        } else {
            selectEffect.showFrame(bitmap);
        }
    }
}
