// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAd of Google Mobile Ads (not served here): no ad server, every load fails with no fill.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/**
 * A rewarded video ad, made by MobileAds.getRewardedVideoAdInstance.
 */
public interface RewardedVideoAd {

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest adRequest);

    boolean isLoaded();

    void show();
}
