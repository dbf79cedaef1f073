/*
 * After the ad close callback fires on the end-title screen, this opens the preview screen. It
 * finishes both title screens, the start one through its static instance field. It then calls the
 * interstitial helper with false.
 */
package app.action;

import android.content.Intent;

import com.priratia.animationeffect.videomaker.Activity.AddEndTitleActivity;
import com.priratia.animationeffect.videomaker.Activity.AddStartTitleActivity;
import com.priratia.animationeffect.videomaker.Activity.PreviewActivity;

import ads.nativead.NativeAdHelper;

import ads.callback.AdCloseCallback;

public class PreviewNavigateTask extends AdCloseCallback {

    public final AddEndTitleActivity activity;

    public PreviewNavigateTask(AddEndTitleActivity addEndTitleActivity) {
        this.activity = addEndTitleActivity;
    }

    @Override
    public void onAdClosed() {
        activity.startActivity(new Intent(activity, PreviewActivity.class));

        // Needs the static instance to be set; if it is null, this line throws before the end
        // screen is finished.
        AddStartTitleActivity.instance.finish();

        activity.finish();
        NativeAdHelper.showInterstitialAd(activity, false);
    }

}
