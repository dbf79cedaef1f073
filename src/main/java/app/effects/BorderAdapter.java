/*
 * Shows a list whose first cell is a fixed no-frame icon and whose other cells are the given
 * bitmaps shifted by one, so the count is frames.size() + 1. selectedPosition starts at 0 and is
 * the adapter's only changing state. Each tap updates it, rebinds all cells to move the highlight,
 * and reports the choice to the context, which was cast to FrameEffectListener at construction.
 */
package app.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.priratia.animationeffect.videomaker.R;

import java.util.List;

/**
 * The frame (border) row. Item 0 is "no frame"; item p shows frames.get(p - 1). A tap marks the
 * item and hands its position and bitmap (null for item 0) to the context, which must implement
 * FrameEffectListener.
 */
public class BorderAdapter extends RecyclerView.Adapter<BorderAdapter.BorderHolder> {

    public interface FrameEffectListener {
        void onFrameSelected(int position, Bitmap bitmap);
    }

    public final List<Bitmap> frames;
    public final FrameEffectListener listener;
    public int selectedPosition = 0;

    public BorderAdapter(Context context, List<Bitmap> frames) {
        this.frames = frames;
        // The cast happens here, so a context that does not implement FrameEffectListener throws
        // ClassCastException when the adapter is made, not on the first tap.
        this.listener = (FrameEffectListener) context;
    }

    @Override
    public BorderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BorderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_border, parent, false));
    }

    @Override
    public void onBindViewHolder(BorderHolder holder, int position) {
        // For example, item 3 shows frames.get(2). A null bitmap inside the list would also show
        // the no-frame icon.
        final Bitmap bitmap = position == 0 ? null : frames.get(position - 1);
        if (bitmap == null) {
            holder.image.setImageResource(R.drawable.ic_frame_none);
        } else {
            holder.image.setImageBitmap(bitmap);
        }
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than taken from the bind, because the
            // holder may have moved. NO_POSITION means the holder is no longer bound, and the tap
            // is ignored.
            int clicked = holder.getAdapterPosition();
            if (clicked == RecyclerView.NO_POSITION) {
                return;
            }
            selectedPosition = clicked;
            notifyDataSetChanged();
            // Item 0 reports a null bitmap. Every other item reports the same bitmap it displays.
            listener.onFrameSelected(clicked, clicked == 0 ? null : frames.get(clicked - 1));
        });
    }

    @Override
    public int getItemCount() {
        return frames.size() + 1;
    }

    public static class BorderHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public BorderHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivBorderItem);
        }
    }
}
