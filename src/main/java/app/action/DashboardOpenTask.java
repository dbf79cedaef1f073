/*
 * When the ad close callback fires on the dashboard, this hands the activity to
 * DashboardActivity.startCreation and then calls the interstitial helper with false.
 */
package app.action;

import com.priratia.animationeffect.videomaker.Activity.DashboardActivity;

import ads.callback.AdCloseCallback;
import ads.nativead.NativeAdHelper;

public class DashboardOpenTask extends AdCloseCallback {

    public final DashboardActivity activity;

    public DashboardOpenTask(DashboardActivity dashboardActivity) {
        this.activity = dashboardActivity;
    }

    @Override
    public void onAdClosed() {
        DashboardActivity.startCreation(activity);
        NativeAdHelper.showInterstitialAd(activity, false);
    }

}
