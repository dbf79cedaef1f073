// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAdListener of Google Mobile Ads (not served here): no ad server, every load fails with no fill.
package com.google.android.gms.ads.reward;

/**
 * Rewarded video events. Here only onRewardedVideoAdFailedToLoad is ever called, with
 * AdRequest.ERROR_CODE_NO_FILL, on the main thread.
 */
public interface RewardedVideoAdListener {

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();
}
