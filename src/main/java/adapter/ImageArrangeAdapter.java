/*
 * Shows the picked images as numbered cells, loading each through Glide and labelling it with its
 * one-based position. A touch-down on an image asks dragListener to start dragging that holder.
 * ItemMoveCallback then reports each step of the drag through onRowMoved, which shifts the item
 * along imageList by adjacent swaps. When the drag ends it calls onRowsSettled, which rebinds
 * every cell so the numbers match the new order.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.priratia.animationeffect.videomaker.R;

import java.util.ArrayList;
import java.util.Collections;

import model.ImageItem;

/**
 * The picked images in a grid. A touch on an image starts its drag; a move reorders imageList
 * itself (the list the caller passed in, not a copy).
 */
public class ImageArrangeAdapter extends RecyclerView.Adapter<ImageArrangeAdapter.ImageHolder>
        implements ItemMoveCallback.ItemTouchHelperContract {

    public final Context context;
    public final OnStartDragListener dragListener;
    public ArrayList<ImageItem> imageList;

    public ImageArrangeAdapter(Context context, OnStartDragListener dragListener, ArrayList<ImageItem> imageList) {
        this.context = context;
        this.dragListener = dragListener;
        this.imageList = imageList;
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView numberText;

        public ImageHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imgArrange);
            numberText = view.findViewById(R.id.txtNumber);
        }
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_arrange_image, parent, false);
        return new ImageHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ImageHolder holder, int position) {
        Glide.with(context).load(imageList.get(position).imagePath).into(holder.imageView);
        // The number comes from the bound position. After notifyItemMoved, the moved cells keep
        // stale numbers until onRowsSettled rebinds them.
        holder.numberText.setText(String.valueOf(position + 1));
        holder.imageView.setOnTouchListener((view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                dragListener.onStartDrag(holder);
            }
            // Returning false leaves the touch unconsumed, so the event is not swallowed by this
            // listener.
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // A negative position is what getAdapterPosition reports for a holder that is no longer
        // bound. Such moves, and moves onto the same spot, are ignored.
        if (fromPosition < 0 || toPosition < 0 || fromPosition == toPosition) {
            return;
        }
        // Adjacent swaps move one element and shift the ones in between by one step, keeping their
        // relative order. For example, moving from 1 to 3 on [A,B,C,D] swaps 1-2 and then 2-3,
        // giving [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(imageList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(imageList, i, i - 1);
            }
        }
        // Reports the move to the RecyclerView so it animates the moved cell instead of rebinding
        // the whole list.
        notifyItemMoved(fromPosition, toPosition);
    }

    /** Renumbers the rows once a drag ends. */
    @Override
    public void onRowsSettled() {
        notifyDataSetChanged();
    }
}
