/*
 * Adds a tapped sticker image to the effect screen as a new movable sticker view, and shows an
 * interstitial ad on some taps. A counter on the activity decides the path. When the counter
 * equals the app's ad interval, it resets to zero and the sticker is added after the ad closes, or
 * at once if the ad call returns false. Otherwise the counter goes up by one and the sticker is
 * added at once. Every path registers the new view in the shared sticker registry and makes it the
 * selected sticker.
 */
package app.action;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.priratia.animationeffect.videomaker.Activity.SelectEffectActivity;
import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;
import com.priratia.animationeffect.videomaker.TextStrickers.ClgSingleFingerView;

import java.io.File;

import app.effects.StickerAdapter;

import ads.callback.AdCloseCallback;
import ads.nativead.NativeAdHelper;

import sticker.StickerEntry;
import sticker.StickerTag;

import utils.StickerRegistry;

public class StickerImageSelectListener implements StickerAdapter.OnItemClickListener {

    private final SelectEffectActivity selectEffect;

    public StickerImageSelectListener(SelectEffectActivity selectEffect) {
        this.selectEffect = selectEffect;
    }

    @Override
    public void onItemClick(View v, final String path) {
        // With an interval of 3: after a reset, taps at counts 0, 1 and 2 raise the counter to 3,
        // and the next tap takes this path, so one tap in four goes through the ad.
        if (selectEffect.adCounter == MyApplication.adInterval) {
            selectEffect.adCounter = 0;
            // The close listener is set before the ad is requested, so it is in place when the ad
            // closes.
            MyApplication.interstitialAd.setAdListener(new AdCloseCallback() {
                @Override
                public void onAdClosed() {
                    NativeAdHelper.showInterstitialAd(selectEffect, false);
                    Bitmap bitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
                    selectEffect.stickerPanel.setVisibility(View.GONE);
                    FrameLayout container = (FrameLayout) selectEffect.inflater.inflate(R.layout.raw_image_sticker, selectEffect.container);
                    selectEffect.stickerView = (ClgSingleFingerView) container.getChildAt(container.getChildCount() - 1);
                    selectEffect.stickerView.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
                    StickerRegistry.stickers.add(new StickerEntry(selectEffect.stickerView, StickerRegistry.stickers.size()));
                    StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;
                    BitmapDrawable drawable = new BitmapDrawable(selectEffect.getResources(), bitmap);
                    selectEffect.stickerView.setDrawable(drawable);
                    selectEffect.stickerView.refresh();
                    for (int j = 0; j < StickerRegistry.stickers.size(); j++)
                        StickerRegistry.stickers.get(j).view.refresh();
                }
            });
            // When showInterstitialAd returns false, the sticker is added here directly rather
            // than in the close callback.
            if (!NativeAdHelper.showInterstitialAd(selectEffect, true)) {
                Bitmap bitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
                selectEffect.stickerPanel.setVisibility(View.GONE);
                FrameLayout container = (FrameLayout) selectEffect.inflater.inflate(R.layout.raw_image_sticker, selectEffect.container);
                selectEffect.stickerView = (ClgSingleFingerView) container.getChildAt(container.getChildCount() - 1);
                selectEffect.stickerView.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
                StickerRegistry.stickers.add(new StickerEntry(selectEffect.stickerView, StickerRegistry.stickers.size()));
                StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;
                BitmapDrawable drawable = new BitmapDrawable(selectEffect.getResources(), bitmap);
                selectEffect.stickerView.setDrawable(drawable);
                selectEffect.stickerView.refresh();
                for (int j = 0; j < StickerRegistry.stickers.size(); j++)
                    StickerRegistry.stickers.get(j).view.refresh();
            }
        } else {
            selectEffect.adCounter++;
            Bitmap bitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
            selectEffect.stickerPanel.setVisibility(View.GONE);
            // Inflating into the container attaches the layout and returns the container, so the
            // new sticker view is its last child.
            FrameLayout container = (FrameLayout) selectEffect.inflater.inflate(R.layout.raw_image_sticker, selectEffect.container);
            selectEffect.stickerView = (ClgSingleFingerView) container.getChildAt(container.getChildCount() - 1);
            // The tag and the entry both take the registry size before the add, so with two
            // stickers already present the new one gets index 2 and selectedIndex becomes 2.
            selectEffect.stickerView.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
            StickerRegistry.stickers.add(new StickerEntry(selectEffect.stickerView, StickerRegistry.stickers.size()));
            StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;
            BitmapDrawable drawable = new BitmapDrawable(selectEffect.getResources(), bitmap);
            selectEffect.stickerView.setDrawable(drawable);
            selectEffect.stickerView.refresh();
            // Every registered sticker is refreshed after the selection changes, not just the new
            // one.
            for (int j = 0; j < StickerRegistry.stickers.size(); j++)
                StickerRegistry.stickers.get(j).view.refresh();
        }
    }
}
