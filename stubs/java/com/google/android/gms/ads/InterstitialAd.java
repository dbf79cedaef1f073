// Stand-in for com.google.android.gms.ads.InterstitialAd of Google Mobile Ads (not served here): no ad server, every load fails with no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A full-screen ad. No ad server exists here: every loadAd ends in the listener's
 * onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread, isLoaded() stays false and show()
 * does nothing.
 */
public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("Ads", "Ad failed to load : " + AdRequest.ERROR_CODE_NO_FILL + " (" + adUnitId + ")");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /** Shows the ad if one has loaded; none ever loads here, so nothing is shown. */
    public void show() {
        if (!isLoaded()) {
            Log.w("Ads", "The interstitial has not loaded.");
        }
    }
}
