package app.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.priratia.animationeffect.videomaker.R;

import java.util.ArrayList;

/**
 * The stickers of one pack, as a grid of small images. The list is kept, not copied, so a screen
 * that refills it and calls notifyDataSetChanged shows the new pack. A tap hands the sticker's
 * file path to the listener.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, String path);
    }

    /** Longest side, in pixels, a row's image is decoded to. */
    private static final int THUMB_SIZE = 128;

    public final ArrayList<String> paths;
    public final Context context;
    public OnItemClickListener listener;

    public StickerAdapter(ArrayList<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, int position) {
        final String path = paths.get(position);
        holder.image.setImageBitmap(decodeThumb(path));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, path);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /** Decodes the file at a power-of-two reduction close to THUMB_SIZE; null if unreadable. */
    public static Bitmap decodeThumb(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static class StickerHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public StickerHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivStickerItem);
        }
    }
}
