/*
 * Backs a grid of colour swatches from an array of packed int colours. The count is the array
 * length, each item is the colour at that index, and the item id is the index itself. getView
 * reuses a recycled cell when one is given, inflates itemLayout otherwise, and then paints the
 * cell's vColorItem view.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.priratia.animationeffect.videomaker.R;

/**
 * The text colour grid: one swatch per colour, in the order of colors.
 */
public class ColorAdapter extends BaseAdapter {

    public final int[] colors;
    public final Context context;
    /** The swatch cell's layout. */
    protected int itemLayout = R.layout.item_color;

    public ColorAdapter(int[] colors, Context context) {
        this.colors = colors;
        this.context = context;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the colour boxed as an Integer.
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        }
        // The colour is set on every bind, not only when a cell is inflated, because a recycled
        // cell still shows the swatch of its previous position.
        convertView.findViewById(R.id.vColorItem).setBackgroundColor(colors[position]);
        return convertView;
    }
}
