// Stand-in for com.google.android.gms.ads.formats.NativeAdOptions of Google Mobile Ads (not served here): no ad server, every load fails with no fill.
package com.google.android.gms.ads.formats;

/**
 * Options of a native ad request; the default options are the only ones used.
 */
public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
