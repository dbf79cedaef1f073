// Stand-in for com.google.android.gms.ads.VideoController of Google Mobile Ads (not served here): no ad server, every load fails with no fill.
package com.google.android.gms.ads;

/**
 * The video of an ad. No ad ever loads here, so there is never video content.
 */
public final class VideoController {

    private VideoLifecycleCallbacks callbacks;

    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
