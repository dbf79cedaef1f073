/*
 * Runs when the ad close callback fires on the end-title screen. It decodes the image at imagePath
 * into a new sticker view inside the activity's sticker container. It then records that sticker in
 * the shared StickerRegistry as the selected one. Last, it hides the controls of every registered
 * sticker, the new one included.
 */
package app.action;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;

import com.priratia.animationeffect.videomaker.Activity.AddEndTitleActivity;
import com.priratia.animationeffect.videomaker.R;
import com.priratia.animationeffect.videomaker.TextStrickers.ClgSingleFingerView;

import java.io.File;

import ads.callback.AdCloseCallback;
import ads.nativead.NativeAdHelper;

import sticker.StickerEntry;
import sticker.StickerTag;

import utils.StickerRegistry;

public class AddEndImageStickerTask extends AdCloseCallback {

    public final AddEndTitleActivity activity;
    public final String imagePath;

    public AddEndImageStickerTask(AddEndTitleActivity addEndTitleActivity, String path) {
        this.activity = addEndTitleActivity;
        this.imagePath = path;
    }

    @Override
    public void onAdClosed() {
        NativeAdHelper.showInterstitialAd(activity, false);

        Bitmap bitmap = BitmapFactory.decodeFile(new File(imagePath).getAbsolutePath());

        // With a non-null root, inflate attaches the layout to the container and returns the
        // container, so the new sticker is its last child.
        FrameLayout frameLayout = (FrameLayout) activity.inflater.inflate(R.layout.raw_image_sticker, activity.stickerContainer);
        activity.imageSticker = (ClgSingleFingerView) frameLayout.getChildAt(frameLayout.getChildCount() - 1);
        // The size before adding is the new sticker's index: with two stickers already present,
        // the tag, the entry and selectedIndex all become 2.
        int size = StickerRegistry.stickers.size();
        activity.imageSticker.setTag(new StickerTag(size, ""));
        StickerRegistry.stickers.add(new StickerEntry(activity.imageSticker, StickerRegistry.stickers.size()));
        StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;
        BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getResources(), bitmap);
        activity.imageSticker.setDrawable(bitmapDrawable);
        activity.imageSticker.refresh();

        // Runs after the add, so the new sticker's controls are hidden too.
        int index = 0;
        while (index < StickerRegistry.stickers.size()) {
            StickerRegistry.stickers.get(index).view.hideControls();
            index++;
        }
    }

}
