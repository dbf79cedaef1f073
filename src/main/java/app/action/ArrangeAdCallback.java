package app.action;

import android.util.Log;

import com.priratia.animationeffect.videomaker.Activity.ArrangeActivity;
import com.priratia.animationeffect.videomaker.MyApplication;

import com.google.android.gms.ads.AdListener;

import helper.StringUtils;

/**
 * Ad callback for the arrange screen. Both onAdFailedToLoad and onAdClosed move on to the start-title screen, so
 * navigation happens with or without an ad.
 */
public class ArrangeAdCallback extends AdListener {

    public final ArrangeActivity activity;

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdLoaded() {
        Log.e("onAdLoaded: ", "Admopb ad ;load");
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdClicked() {
    }

    public ArrangeAdCallback(ArrangeActivity arrangeActivity) {
        this.activity = arrangeActivity;
    }

    @Override
    public void onAdFailedToLoad(int code) {
        // The error code is ignored, and the user continues to the start-title screen.
        ArrangeActivity.goToAddStartTitle(this.activity);
    }

    @Override
    public void onAdClosed() {
        // load the next ad before moving on
        MyApplication.interstitialAd.loadAd(StringUtils.buildAdRequest());
        ArrangeActivity.goToAddStartTitle(this.activity);
    }

}
