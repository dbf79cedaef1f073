/*
 * Lists font asset paths in a grid, with each cell showing a sample text view set in that font. A
 * typeface is loaded from the app's assets the first time its position is drawn. It is cached in
 * an array parallel to fontPaths, so scrolling back reuses it instead of reading the asset again.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priratia.animationeffect.videomaker.R;

/**
 * The font grid of the text screen: one sample per font, in the order of fontPaths (asset paths
 * such as "fonts/DejaVuSans.ttf"). A font that cannot be loaded shows in the default typeface.
 */
public class FontAdapter extends BaseAdapter {

    public final String[] fontPaths;
    public final Context context;
    /**
     * Same length as fontPaths. A null slot means the font at that index has not been loaded yet.
     */
    private final Typeface[] typefaces;

    public FontAdapter(String[] fontPaths, Context context) {
        this.fontPaths = fontPaths;
        this.context = context;
        this.typefaces = new Typeface[fontPaths.length];
    }

    @Override
    public int getCount() {
        return fontPaths.length;
    }

    @Override
    public Object getItem(int position) {
        return fontPaths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_font, parent, false);
        }
        TextView sample = convertView.findViewById(R.id.tvFontItem);
        // Applied on every bind, because a recycled cell still carries the typeface of the font it
        // showed before.
        sample.setTypeface(typeface(position));
        return convertView;
    }

    private Typeface typeface(int position) {
        if (typefaces[position] == null) {
            try {
                typefaces[position] = Typeface.createFromAsset(context.getAssets(), fontPaths[position]);
            } catch (RuntimeException e) {
                typefaces[position] = Typeface.DEFAULT;
            }
        }
        return typefaces[position];
    }
}
