/*
 * Tells the sticker store grid how many spans each item takes, based on the adapter's view type at
 * that position.
 */
package app.action;

import androidx.recyclerview.widget.GridLayoutManager;

import com.priratia.animationeffect.videomaker.Activity.StickerStoreActivity;

public class StickerSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    public final StickerStoreActivity activity;

    public StickerSpanSizeLookup(StickerStoreActivity stickerStoreActivity) {
        super();
        this.activity = stickerStoreActivity;
    }

    @Override
    public int getSpanSize(int position) {
        int itemViewType = activity.stickerAdapter.getItemViewType(position);
        // Type 0 takes 2 spans, type 1 takes 1 span, and any other type returns -1.
        if (itemViewType != 0) {
            return itemViewType != 1 ? -1 : 1;
        } else {
            return 2;
        }
    }

}
