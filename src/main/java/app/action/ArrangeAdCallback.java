package app.action;

import android.util.Log;

import com.priratia.animationeffect.videomaker.Activity.ArrangeActivity;
import com.priratia.animationeffect.videomaker.MyApplication;

import helper.StringUtils;

import v4.b_2;

/**
 * Ad callback for the arrange screen. Both a() overrides move on to the start-title screen, so
 * navigation happens with or without an ad.
 */
public class ArrangeAdCallback extends b_2 {

    public final ArrangeActivity activity;

    @Override
    public void c() {
    }

    @Override
    public void d() {
        Log.e("onAdLoaded: ", "Admopb ad ;load");
    }

    @Override
    public void e() {
    }

    @Override
    public void k() {
    }

    public ArrangeAdCallback(ArrangeActivity arrangeActivity) {
        this.activity = arrangeActivity;
    }

    @Override
    public void a(int code) {
        // The error code is ignored, and the user continues to the start-title screen.
        ArrangeActivity.goToAddStartTitle(this.activity);
    }

    @Override
    public void a() {
        // load the next ad before moving on
        MyApplication.interstitialAd.a.a(StringUtils.newRequest().a);
        ArrangeActivity.goToAddStartTitle(this.activity);
    }

}
