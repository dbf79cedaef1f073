// Stand-in for com.google.android.gms.ads.AdSize of Google Mobile Ads (not served here): no ad server, every load fails with no fill.
package com.google.android.gms.ads;

/**
 * The size of a banner. -1 means the full width of the screen, -2 a height chosen by the screen.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
