// Stand-in for com.google.android.gms.ads.formats.NativeAd of Google Mobile Ads (not served here): no ad server, every load fails with no fill.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * The base of native ads; here only its Image type is used.
 */
public abstract class NativeAd {

    /** An image asset of a native ad. */
    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
