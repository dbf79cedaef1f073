package util;

import android.app.Activity;

import com.priratia.animationeffect.videomaker.MyApplication;

/**
 * The dashboard's view of the shared interstitial: whether it is ready, and showing it.
 */
public class AdLoader {
    public final Activity activity;

    public AdLoader(Activity activity) {
        this.activity = activity;
    }

    public boolean isLoaded() {
        return MyApplication.interstitialAd != null && MyApplication.interstitialAd.isLoaded();
    }

    public void show() {
        MyApplication.interstitialAd.show();
    }
}
