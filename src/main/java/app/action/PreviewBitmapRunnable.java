/*
 * Finishes a background bitmap job on the preview screen. It dismisses the loading dialog and
 * shows the shared interstitial ad. Once the ad closes, it applies the result as the preview
 * bitmap, and index 0 clears it with null.
 */
package app.action;

import android.graphics.Bitmap;

import com.priratia.animationeffect.videomaker.Activity.PreviewActivity;
import com.priratia.animationeffect.videomaker.MyApplication;

import ads.callback.AdCloseCallback;
import ads.nativead.NativeAdHelper;

import utils.LoadingDialog;

public class PreviewBitmapRunnable implements Runnable {

    private final PreviewActivity preview;
    private final LoadingDialog dialog;
    private final int index;
    private final Bitmap bitmap;

    public PreviewBitmapRunnable(PreviewActivity preview, LoadingDialog dialog, int index, Bitmap bitmap) {
        this.preview = preview;
        this.dialog = dialog;
        this.index = index;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        dialog.dismiss();

        MyApplication.interstitialAd.show();
        // The close listener is set right after show is called, and the preview only updates if
        // that listener is in place when the ad closes.
        MyApplication.interstitialAd.setAdListener(new AdCloseCallback() {
            @Override
            public void onAdClosed() {
                NativeAdHelper.showInterstitialAd(preview, false);

                if (index == 0) {
                    preview.setPreviewBitmap(null);
                } else {
                    preview.setPreviewBitmap(bitmap);
                }
            }
        });
    }
}
