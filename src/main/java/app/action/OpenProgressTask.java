/*
 * Runs when an interstitial ad closes on the preview screen. After calling showInterstitialAd with
 * false, it starts the progress screen and finishes the preview, so the preview is taken off the
 * back stack.
 */
package app.action;

import android.content.Intent;

import com.priratia.animationeffect.videomaker.Activity.PreviewActivity;
import com.priratia.animationeffect.videomaker.Activity.ProgressActivity;

import ads.callback.AdCloseCallback;
import ads.nativead.NativeAdHelper;

public class OpenProgressTask extends AdCloseCallback {

    private final PreviewActivity preview;

    public OpenProgressTask(PreviewActivity preview) {
        this.preview = preview;
    }

    @Override
    public void onAdClosed() {
        NativeAdHelper.showInterstitialAd(preview, false);
        Intent intent = new Intent(preview.app, ProgressActivity.class);
        preview.startActivity(intent);
        preview.finish();
    }
}
