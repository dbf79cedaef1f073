/*
 * Plugs into an ItemTouchHelper and forwards its drag events to an ItemTouchHelperContract. Each
 * step over another row becomes onRowMoved with the two adapter positions, and the end of the
 * gesture becomes onRowsSettled. Long-press dragging and swiping are both turned off, so drags
 * begin only when started from outside.
 */
package adapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag in every direction of the grid to move a row; no swipe. The move itself is left to the
 * adapter.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    public interface ItemTouchHelperContract {
        void onRowMoved(int fromPosition, int toPosition);

        void onRowsSettled();
    }

    private final ItemTouchHelperContract adapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Drags start from OnStartDragListener.onStartDrag.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Vertical drags are always allowed. Horizontal drags are added only under a
        // GridLayoutManager, where neighbours sit to the left and right.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        adapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was applied, so it continues the drag from
        // the new position.
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs after the base class has reset the dragged view, once per finished drag, so the
        // adapter can rebind its rows.
        adapter.onRowsSettled();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
