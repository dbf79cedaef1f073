// Stand-in for com.google.android.gms.ads.reward.RewardItem of Google Mobile Ads (not served here): no ad server, every load fails with no fill.
package com.google.android.gms.ads.reward;

/**
 * The reward of a watched video. No video ever loads here, so none is given; the app reads none
 * of its members.
 */
public interface RewardItem {
}
