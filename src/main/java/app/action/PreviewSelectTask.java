/*
 * Runs when an interstitial ad closes on the preview screen: it applies the theme at the stored
 * index and then starts playback, so playback runs with the chosen theme.
 */
package app.action;

import com.priratia.animationeffect.videomaker.Activity.PreviewActivity;

import ads.callback.AdCloseCallback;
import ads.nativead.NativeAdHelper;

public class PreviewSelectTask extends AdCloseCallback {

    private final PreviewActivity preview;
    private final int index;

    public PreviewSelectTask(PreviewActivity preview, int index) {
        this.preview = preview;
        this.index = index;
    }

    @Override
    public void onAdClosed() {
        NativeAdHelper.showInterstitialAd(preview, false);

        preview.selectTheme(index);
        preview.playback.play();
    }
}
