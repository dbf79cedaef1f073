package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.priratia.animationeffect.videomaker.R;

/**
 * The text background grid: one swatch per colour, in the order of colors. The swatch sits on a
 * light checked cell, so a transparent or half-transparent background shows as such.
 */
public class ColorBgAdapter extends BaseAdapter {

    public final int[] colors;
    public final Context context;

    public ColorBgAdapter(int[] colors, Context context) {
        this.colors = colors;
        this.context = context;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_color_bg, parent, false);
        }
        convertView.findViewById(R.id.vColorItem).setBackgroundColor(colors[position]);
        return convertView;
    }
}
