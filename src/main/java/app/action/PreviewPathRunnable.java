/*
 * Finishes a background job that produced an image path on the preview screen. It dismisses the
 * loading dialog and shows the shared interstitial ad. When the ad closes, it adds the image at
 * that path as a photo sticker.
 */
package app.action;

import com.priratia.animationeffect.videomaker.Activity.PreviewActivity;
import com.priratia.animationeffect.videomaker.MyApplication;

import ads.callback.AdCloseCallback;
import ads.nativead.NativeAdHelper;

import utils.LoadingDialog;

public class PreviewPathRunnable implements Runnable {

    private final PreviewActivity preview;
    private final LoadingDialog dialog;
    private final String path;

    public PreviewPathRunnable(PreviewActivity preview, LoadingDialog dialog, String path) {
        this.preview = preview;
        this.dialog = dialog;
        this.path = path;
    }

    @Override
    public void run() {
        dialog.dismiss();

        MyApplication.interstitialAd.show();
        MyApplication.interstitialAd.setAdListener(new AdCloseCallback() {
            @Override
            public void onAdClosed() {
                NativeAdHelper.showInterstitialAd(preview, false);
                // Nothing is added unless the ad's close callback runs.
                preview.addPhotoSticker(path);
            }
        });
    }
}
