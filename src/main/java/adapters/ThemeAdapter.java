/*
 * Builds one cell per MusicResource constant, in declaration order, and reads the shared selection
 * from MyApplication.instance on each bind. A cell is marked selected when its theme equals
 * app.selectedTheme. A tap writes that field, rebinds all cells so the old mark clears, and asks
 * PreviewActivity to render again.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.priratia.animationeffect.videomaker.Activity.PreviewActivity;
import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import music.MusicResource;

/**
 * The styles of the preview: one cell per MusicResource theme, showing the first photo under the
 * theme's name. A tap makes it the app's selected theme and renders the frames again with it.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {

    private final PreviewActivity preview;
    /**
     * Taken once at construction, so the count and order of cells follow this array.
     */
    private final MusicResource[] themes = MusicResource.values();

    public ThemeAdapter(PreviewActivity preview) {
        this.preview = preview;
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ThemeHolder holder, int position) {
        final MusicResource theme = themes[position];
        MyApplication app = MyApplication.instance;
        // Shows the constant's toString, which is its name unless MusicResource overrides it.
        holder.name.setText(theme.toString());
        // With no selected images, the thumbnail is left untouched, so a recycled cell keeps
        // whatever image it had.
        if (!app.getSelectedImages().isEmpty()) {
            Glide.with(preview).load(app.getSelectedImages().get(0).imagePath).into(holder.thumb);
        }
        // Compared by identity, which is sufficient for enum constants.
        boolean selected = theme == app.selectedTheme;
        holder.itemView.setSelected(selected);
        holder.selection.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            app.selectedTheme = theme;
            // Rebinds every cell because the position of the previously selected one is not
            // tracked.
            notifyDataSetChanged();
            // restartRendering stores the theme's name as the current one and renders again.
            preview.restartRendering();
        });
    }

    @Override
    public int getItemCount() {
        return themes.length;
    }

    public static class ThemeHolder extends RecyclerView.ViewHolder {
        public final ImageView thumb;
        public final TextView name;
        public final View selection;

        public ThemeHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.ivThemeThumb);
            name = itemView.findViewById(R.id.tvThemeName);
            selection = itemView.findViewById(R.id.ivThemeSelected);
        }
    }
}
