// Stand-in for com.google.android.gms.ads.formats.UnifiedNativeAd of Google Mobile Ads (not served here): no ad server, every load fails with no fill.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

/**
 * The assets of a loaded native ad. No ad ever loads here, so no instance is ever made.
 */
public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract String getPrice();

    public abstract String getStore();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();

    public abstract VideoController getVideoController();

    public interface OnUnifiedNativeAdLoadedListener {

        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
