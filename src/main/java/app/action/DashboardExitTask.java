package app.action;

import com.priratia.animationeffect.videomaker.Activity.DashboardActivity;

import ads.callback.AdCloseCallback;
import ads.nativead.NativeAdHelper;

/**
 * When the ad closes this hands off to DashboardActivity.startCreation, then calls
 * showInterstitialAd with false.
 */
public class DashboardExitTask extends AdCloseCallback {

    private final DashboardActivity dashboard;

    public DashboardExitTask(DashboardActivity dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onAdClosed() {
        DashboardActivity.startCreation(dashboard);
        NativeAdHelper.showInterstitialAd(dashboard, false);
    }
}
