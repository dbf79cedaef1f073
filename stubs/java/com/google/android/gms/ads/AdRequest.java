// Stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads (not served here): no ad server, every load fails with no fill.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The targeting of one ad request. No ad server exists here, so a request only carries the test
 * devices it was built with.
 */
public final class AdRequest {

    /** The error code every load ends with here: the request was valid but no ad was returned. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Set<String> testDevices;

    private AdRequest(Builder builder) {
        this.testDevices = Collections.unmodifiableSet(new LinkedHashSet<>(builder.testDevices));
    }

    public static final class Builder {
        private final Set<String> testDevices = new LinkedHashSet<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
