/*
 * Checks two things about the app's custom views as real layouts inflate them. Texts on the splash
 * and dashboard must use the bundled font in the expected style, and item cells must measure as
 * squares of their smaller side. Fonts are read back through Robolectric's Typeface shadow, which
 * records the asset path as the family name. Sizes are checked by measuring inflated layouts with
 * explicit MeasureSpecs.
 */
package com.priratia.animationeffect.videomaker.Utill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priratia.animationeffect.videomaker.Activity.DashboardActivity;
import com.priratia.animationeffect.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppTestSupport;

/** The app's own views as its layouts use them: the bundled font, and square cells. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    /**
     * The asset path as the Typeface shadow reports it for the family name.
     */
    private static final String FONT = "font/varelaround_regular.ttf";

    @Test
    public void splashAndDashboardTextsUseTheBundledFont() {
        Activity splash = AppTestSupport.start(AppTestSupport.launcherIntent());
        DashboardActivity dashboard = AppTestSupport.launchToDashboard();

        // Both texts are found by position, as the first child of rl_slideshow and creation, so
        // reordering those layouts' children breaks these casts.
        TextView title = (TextView) ((RelativeLayout) dashboard.findViewById(R.id.rl_slideshow)).getChildAt(0);
        TextView label = (TextView) ((RelativeLayout) dashboard.findViewById(R.id.creation)).getChildAt(0);
        assertFont(title.getTypeface(), Typeface.NORMAL);
        assertFont(label.getTypeface(), Typeface.BOLD);
        // The splash title is the second child of the first view under the window's content root.
        TextView appName = (TextView) ((ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertFont(appName.getTypeface(), Typeface.BOLD);
    }

    @Test
    public void squareViewsTakeTheSmallerSide() {
        Activity activity = AppTestSupport.start(AppTestSupport.launcherIntent());
        View theme = activity.getLayoutInflater().inflate(R.layout.item_theme, new FrameLayout(activity), false);
        // With a 300 px wide and 120 px high EXACTLY spec, the cell takes the smaller side, giving
        // 120x120.
        theme.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        assertEquals(120, theme.getMeasuredWidth());
        assertEquals(120, theme.getMeasuredHeight());
        // a scrolling parent leaves the height UNSPECIFIED: the width decides
        theme.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(300, theme.getMeasuredWidth());
        assertEquals(300, theme.getMeasuredHeight());

        // In this layout the inner imageview is the square view. For a 300x200 cell it measures
        // 200x200, while the cell's own size is not asserted.
        View cell = activity.getLayoutInflater().inflate(R.layout.adepter_image, new FrameLayout(activity), false);
        View image = cell.findViewById(R.id.imageview);
        cell.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertEquals(200, image.getMeasuredWidth());
        assertEquals(200, image.getMeasuredHeight());
    }

    /**
     * Both the family and the style must match, so a regular-weight font where bold is expected
     * fails.
     */
    private static void assertFont(Typeface typeface, int style) {
        assertEquals(FONT, shadowOf(typeface).getFontDescription().getFamilyName());
        assertEquals(style, shadowOf(typeface).getFontDescription().getStyle());
    }
}
