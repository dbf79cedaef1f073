/*
 * After the ad close callback fires on the start-title screen, this opens the end-title screen and
 * then calls the interstitial helper with false. The start-title activity is not finished here.
 */
package app.action;

import android.content.Intent;

import com.priratia.animationeffect.videomaker.Activity.AddEndTitleActivity;
import com.priratia.animationeffect.videomaker.Activity.AddStartTitleActivity;

import ads.callback.AdCloseCallback;
import ads.nativead.NativeAdHelper;

public class AddEndNavigateTask extends AdCloseCallback {

    public final AddStartTitleActivity activity;

    public AddEndNavigateTask(AddStartTitleActivity addStartTitleActivity) {
        this.activity = addStartTitleActivity;
    }

    @Override
    public void onAdClosed() {
        activity.startActivity(new Intent(activity, AddEndTitleActivity.class));
        NativeAdHelper.showInterstitialAd(activity, false);
    }

}
