package adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a row asks to be dragged (a long press on its handle).
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
