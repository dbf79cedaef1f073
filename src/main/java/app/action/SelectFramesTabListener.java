/*
 * Holds the start-title screen's list, its three tab icons and its three tab layouts. On a click
 * it hands all of them, plus the clicked view, to the activity's selectFramesTab, which does the
 * actual tab switch. The listener keeps no state beyond these references.
 */
package app.action;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.priratia.animationeffect.videomaker.Activity.AddStartTitleActivity;

/**
 * The titles tab of the start-title screen: shows the title list.
 */
public class SelectFramesTabListener implements View.OnClickListener {

    public final AddStartTitleActivity activity;
    public final RecyclerView recyclerView;
    public final ImageView imgFrame, imgSticker, imgTextSticker;
    public final LinearLayout llFrameTitle, llSticker, llTextSticker;

    /**
     * All references are stored as given, with no null check, and are only read later in onClick.
     */
    public SelectFramesTabListener(AddStartTitleActivity activity, RecyclerView recyclerView, ImageView imgFrame,
                                   ImageView imgSticker, ImageView imgTextSticker, LinearLayout llFrameTitle,
                                   LinearLayout llSticker, LinearLayout llTextSticker) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.imgFrame = imgFrame;
        this.imgSticker = imgSticker;
        this.imgTextSticker = imgTextSticker;
        this.llFrameTitle = llFrameTitle;
        this.llSticker = llSticker;
        this.llTextSticker = llTextSticker;
    }

    @Override
    public void onClick(View view) {
        // The clicked view goes last. Every other argument was captured at construction, so one
        // listener instance can be set on any number of views.
        activity.selectFramesTab(recyclerView, imgFrame, imgSticker, imgTextSticker, llFrameTitle, llSticker, llTextSticker, view);
    }
}
