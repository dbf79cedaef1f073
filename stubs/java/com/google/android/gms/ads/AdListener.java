// Stand-in for com.google.android.gms.ads.AdListener of Google Mobile Ads (not served here): no ad server, every load fails with no fill.
package com.google.android.gms.ads;

/**
 * Ad events. Every callback is empty; callers override the ones they need. Here only
 * onAdFailedToLoad is ever called, with AdRequest.ERROR_CODE_NO_FILL, on the main thread.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
