package app.action;

import com.priratia.animationeffect.videomaker.Activity.SelectEffectActivity;

import ads.callback.AdCloseCallback;
import ads.nativead.NativeAdHelper;

public class SelectEffectMergeTask extends AdCloseCallback {

    private final SelectEffectActivity selectEffect;

    public SelectEffectMergeTask(SelectEffectActivity selectEffect) {
        this.selectEffect = selectEffect;
    }

    @Override
    public void onAdClosed() {
        NativeAdHelper.showInterstitialAd(selectEffect, false);
        // ffmpegArgs and outputPath are read when the ad closes, not when this task is built.
        selectEffect.runMergeCommand(selectEffect.ffmpegArgs, selectEffect.outputPath);
    }
}
