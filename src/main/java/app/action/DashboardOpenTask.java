package app.action;

import com.priratia.animationeffect.videomaker.Activity.DashboardActivity;

import ads.nativead.NativeAdHelper;

import v4.b_2;

/**
 * Opens the creations screen from the dashboard, then makes the ad call.
 */
public class DashboardOpenTask extends b_2 {

    public final DashboardActivity activity;

    public DashboardOpenTask(DashboardActivity dashboardActivity) {
        this.activity = dashboardActivity;
    }

    @Override
    public void a() {
        DashboardActivity.openCreationFor(activity);
        NativeAdHelper.showInterstitialAd(activity, false);
    }

}
