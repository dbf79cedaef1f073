package adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a row asks to be dragged (a touch on its image).
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
