/*
 * Runs when the ad closes on the preview screen. It calls the interstitial helper first, then
 * decodes the image at imagePath and pauses playback. It adds the image as a new sticker view in
 * the sticker container and registers that sticker in StickerRegistry as the selected one. Last,
 * it hides every sticker's controls.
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

public class VideoPreviewAddStickerLoopTask extends AdListener {

    public final VideoPreviewActivity activity;
    public final String imagePath;

    public VideoPreviewAddStickerLoopTask(VideoPreviewActivity videoPreviewActivity, String path) {
        this.activity = videoPreviewActivity;
        this.imagePath = path;
    }

    @Override
    public void onAdClosed() {
        NativeAdHelper.showInterstitialAd(activity, false);

        Bitmap bitmap = BitmapFactory.decodeFile(new File(imagePath).getAbsolutePath());
        activity.playback.pause();

        // With a non-null root, inflate attaches the layout to the container and returns the
        // container, so the new sticker is its last child.
        FrameLayout frameLayout = (FrameLayout) activity.inflater.inflate(R.layout.raw_image_sticker, activity.stickerContainer);
        activity.stickerView = ((ClgSingleFingerView) frameLayout.getChildAt(frameLayout.getChildCount() - 1));

        // The size before adding is the new index: with three stickers present, the tag, the entry
        // and selectedIndex all become 3.
        int size = StickerRegistry.stickers.size();
        activity.stickerView.setTag(new StickerTag(size, ""));
        StickerRegistry.stickers.add(new StickerEntry(activity.stickerView, StickerRegistry.stickers.size()));
        StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;
        BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getResources(), bitmap);
        activity.stickerView.setDrawable(bitmapDrawable);
        activity.stickerView.refresh();

        // Runs after the add, so the new sticker's controls are hidden too.
        int index = 0;
        while (index < StickerRegistry.stickers.size()) {
            StickerRegistry.stickers.get(index).view.hideControls();
            index++;
        }

    }

}
