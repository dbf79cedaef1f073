package adapter;

import android.content.Context;

import com.priratia.animationeffect.videomaker.R;

/**
 * The text background grid: one swatch per colour, in the order of colors. The swatch sits on a
 * light checked cell, so a transparent or half-transparent background shows as such.
 */
public class ColorBgAdapter extends ColorAdapter {

    public ColorBgAdapter(int[] colors, Context context) {
        super(colors, context);
        itemLayout = R.layout.item_color_bg;
    }
}
