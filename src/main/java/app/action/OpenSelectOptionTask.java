/*
 * Runs when an interstitial ad closes on the dashboard: it opens the select-option screen and then
 * calls showInterstitialAd with false, the reverse of the order used by the arrange and progress
 * handlers.
 */
package app.action;

import android.content.Intent;

import com.priratia.animationeffect.videomaker.Activity.DashboardActivity;
import com.priratia.animationeffect.videomaker.Activity.SelectOptionActivity;

import ads.callback.AdCloseCallback;
import ads.nativead.NativeAdHelper;

public class OpenSelectOptionTask extends AdCloseCallback {

    private final DashboardActivity dashboard;

    public OpenSelectOptionTask(DashboardActivity dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onAdClosed() {
        dashboard.startActivity(new Intent(dashboard, SelectOptionActivity.class));
        NativeAdHelper.showInterstitialAd(dashboard, false);
    }
}
