/*
 * Runs when an interstitial ad closes on the gallery screen: it calls showInterstitialAd with
 * false for the gallery, then opens the arrange screen through an intent built on the application
 * context.
 */
package app.action;

import android.content.Intent;

import com.priratia.animationeffect.videomaker.Activity.ArrangeActivity;
import com.priratia.animationeffect.videomaker.Activity.GalleryActivity;

import ads.callback.AdCloseCallback;
import ads.nativead.NativeAdHelper;

public class OpenArrangeTask extends AdCloseCallback {

    private final GalleryActivity gallery;

    public OpenArrangeTask(GalleryActivity gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onAdClosed() {
        NativeAdHelper.showInterstitialAd(gallery, false);
        Intent intent = new Intent(gallery.getApplicationContext(), ArrangeActivity.class);
        gallery.startActivity(intent);
    }
}
