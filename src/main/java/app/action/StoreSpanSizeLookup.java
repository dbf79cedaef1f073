/*
 * Tells the store grid how many spans each theme item takes, based on the theme adapter's view
 * type.
 */
package app.action;

import androidx.recyclerview.widget.GridLayoutManager;

import com.priratia.animationeffect.videomaker.Activity.StoreActivity;

public class StoreSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    public final StoreActivity activity;

    public StoreSpanSizeLookup(StoreActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int getSpanSize(int position) {
        int itemViewType = this.activity.themeAdapter.getItemViewType(position);
        // Type 0 takes 2 spans, type 1 takes 1 span, and other types return -1.
        if (itemViewType != 0) {
            return itemViewType != 1 ? -1 : 1;
        }
        return 2;
    }

}
