/*
 * Checks ClgSingleFingerView's one-finger handling. Sticker views are inflated into a FrameLayout
 * and registered in the static StickerRegistry as the screens register them, and touch sequences
 * are sent to the container. Each test then reads back centre, scale, rotation, handle visibility,
 * the selected index or the registry's contents.
 */
package com.priratia.animationeffect.videomaker.TextStrickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import com.priratia.animationeffect.videomaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sticker.StickerEntry;
import sticker.StickerTag;
import utils.StickerRegistry;

/**
 * The one-finger rules of the sticker view, in a 400 x 400 container: a 100 x 50 image is placed
 * centred at scale 2 (half the container's side), so it spans (100,150)-(300,250) with the delete
 * handle at (100,150) and the scale/rotate handle at (300,250).
 */
@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    /**
     * Shared by every addSticker call in one test, so later stickers sit on top of earlier ones.
     */
    private FrameLayout container;

    @Before
    public void setUp() {
        // The registry is static, so entries from an earlier test would change the indexes given
        // out here.
        StickerRegistry.stickers.clear();
        StickerRegistry.selectedIndex = -1;
        container = new FrameLayout(ApplicationProvider.getApplicationContext());
    }

    /** Adds a sticker the way the screens do, then lays the container out. */
    private ClgSingleFingerView addSticker() {
        Context context = container.getContext();
        // Inflating with the container as parent attaches the view and returns the container, so
        // the new sticker is its last child.
        FrameLayout root = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.raw_image_sticker, container);
        ClgSingleFingerView view = (ClgSingleFingerView) root.getChildAt(root.getChildCount() - 1);
        // Tag and entry both take the registry's current size, so the first sticker gets index 0
        // and the second index 1.
        view.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
        StickerRegistry.stickers.add(new StickerEntry(view, StickerRegistry.stickers.size()));
        view.setDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
        // The container is laid out after the drawable is set, at exactly 400 x 400, so the view
        // can place the image.
        view.refresh();
        int size = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        container.measure(size, size);
        container.layout(0, 0, 400, 400);
        return view;
    }

    /**
     * The first point is a down, the last an up and any between are moves, 10 ms apart; two equal
     * points make a tap, and a single point sends only a down.
     */
    private void touch(float[]... points) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, points[i][0], points[i][1], 0);
            container.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void dragOnTheImageMovesIt() {
        ClgSingleFingerView view = addSticker();
        assertEquals(200f, view.getStickerCenterX(), 0.01f);
        assertEquals(200f, view.getStickerCenterY(), 0.01f);
        assertEquals(2f, view.getStickerScale(), 0.001f);

        // The image moves by the finger's net movement from (150,200) to (180,230), +30 on each
        // axis, so the centre goes from (200,200) to (230,230).
        touch(new float[]{150, 200}, new float[]{170, 220}, new float[]{180, 230}, new float[]{180, 230});

        assertEquals(230f, view.getStickerCenterX(), 0.01f);
        assertEquals(230f, view.getStickerCenterY(), 0.01f);
        assertEquals(2f, view.getStickerScale(), 0.001f);
    }

    @Test
    public void cornerHandleScalesAndRotatesAboutTheCentre() {
        ClgSingleFingerView view = addSticker();
        // The handle is at centre + (100, 50); dragging it to centre + (-100, 200) doubles the
        // distance and turns the vector a quarter turn clockwise.
        touch(new float[]{300, 250}, new float[]{100, 400}, new float[]{100, 400});

        // The handle's distance from the centre grows from about 111.8 (root of 12500) to about
        // 223.6 (root of 50000), so scale 2 becomes 4.
        assertEquals(4f, view.getStickerScale(), 0.001f);
        assertEquals(90f, view.getStickerRotation(), 0.01f);
        assertEquals(200f, view.getStickerCenterX(), 0.01f);
        assertEquals(200f, view.getStickerCenterY(), 0.01f);
    }

    @Test
    public void touchingOneStickerHidesTheOthersHandlesAndEmptySpaceHidesAll() {
        ClgSingleFingerView first = addSticker();
        ClgSingleFingerView second = addSticker();
        // The first sticker's handles are hidden so that only the second starts with them showing.
        first.hideControls();
        assertFalse(first.isControlsVisible());
        // Move the top sticker away so a touch at the centre reaches the one below.
        touch(new float[]{150, 200}, new float[]{150, 20}, new float[]{150, 20});
        assertTrue(second.isControlsVisible());
        assertEquals(1, StickerRegistry.selectedIndex);

        // A tap at the centre now selects the first sticker, and selecting it hides the second's
        // handles.
        touch(new float[]{200, 200}, new float[]{200, 200});
        assertTrue(first.isControlsVisible());
        assertFalse(second.isControlsVisible());
        assertEquals(0, StickerRegistry.selectedIndex);

        // (10,390) lies outside both stickers, so the tap clears every handle.
        touch(new float[]{10, 390}, new float[]{10, 390});
        assertFalse(first.isControlsVisible());
        assertFalse(second.isControlsVisible());
    }

    @Test
    public void deleteHandleRemovesTheStickerAndRenumbersTheRest() {
        ClgSingleFingerView first = addSticker();
        ClgSingleFingerView second = addSticker();
        first.hideControls();
        // Only a sticker showing its handles can be deleted: the top one, at the shared corner.
        touch(new float[]{100, 150}, new float[]{100, 150});

        // Only the first sticker is left, in both the container and the registry, still tagged
        // index 0; the deleted view has been detached.
        assertEquals(1, container.getChildCount());
        assertEquals(1, StickerRegistry.stickers.size());
        assertTrue(StickerRegistry.stickers.get(0).view == first);
        assertEquals(0, ((StickerTag) first.getTag()).index);
        assertTrue(second.getParent() == null);
    }
}
