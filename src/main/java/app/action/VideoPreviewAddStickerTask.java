/*
 * Runs when the ad closes on the preview screen. It decodes the image at imagePath, pauses
 * playback and adds the image as a new sticker view in the sticker container. It records that
 * sticker in StickerRegistry as selected and hides every sticker's controls. Only after all that
 * does it call the interstitial helper with false.
 */
package app.action;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;

import com.priratia.animationeffect.videomaker.Activity.VideoPreviewActivity;
import com.priratia.animationeffect.videomaker.R;
import com.priratia.animationeffect.videomaker.TextStrickers.ClgSingleFingerView;

import java.io.File;

import ads.nativead.NativeAdHelper;

import com.google.android.gms.ads.AdListener;

import sticker.StickerEntry;
import sticker.StickerTag;

import utils.StickerRegistry;

public class VideoPreviewAddStickerTask extends AdListener {

    public final VideoPreviewActivity activity;
    public final String imagePath;

    public VideoPreviewAddStickerTask(VideoPreviewActivity videoPreviewActivity, String path) {
        this.activity = videoPreviewActivity;
        this.imagePath = path;
    }

    @Override
    public void onAdClosed() {
        Bitmap bitmap = BitmapFactory.decodeFile(new File(this.imagePath).getAbsolutePath());
        this.activity.playback.pause();

        // With a non-null root, inflate attaches the layout to the container and returns the
        // container, so the new sticker is its last child.
        FrameLayout frameLayout = (FrameLayout) this.activity.inflater.inflate(R.layout.raw_image_sticker, this.activity.stickerContainer);
        this.activity.stickerView = ((ClgSingleFingerView) frameLayout.getChildAt(frameLayout.getChildCount() - 1));

        // The size before adding is the new index: with three stickers present, the tag, the entry
        // and selectedIndex all become 3.
        int size = StickerRegistry.stickers.size();
        this.activity.stickerView.setTag(new StickerTag(size, ""));
        StickerRegistry.stickers.add(new StickerEntry(this.activity.stickerView, StickerRegistry.stickers.size()));
        StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;
        BitmapDrawable bitmapDrawable = new BitmapDrawable(this.activity.getResources(), bitmap);
        this.activity.stickerView.setDrawable(bitmapDrawable);
        this.activity.stickerView.refresh();

        // Runs after the add, so the new sticker's controls are hidden too.
        for (int index = 0; index < StickerRegistry.stickers.size(); index++) {
            StickerRegistry.stickers.get(index).view.hideControls();
        }
        NativeAdHelper.showInterstitialAd(this.activity, false);
    }

}
