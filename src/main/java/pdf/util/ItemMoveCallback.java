/*
 * Connects ItemTouchHelper gestures to RearrangePdfPages.PageAdapter. Moves go to movePage with
 * both adapter positions, swipes go to removeItem, and a finished drag asks the adapter to refresh
 * from the row's final position.
 */
package pdf.util;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.pdf.converter.activities.RearrangePdfPages;

/**
 * Drag up/down moves a page (the drag is started by the row's long click through
 * OnStartDragListener), a sideways swipe removes it. When a drag ends the rows are rebound so their
 * page numbers and up/down buttons match the new order.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final RearrangePdfPages.PageAdapter adapter;

    public ItemMoveCallback(RearrangePdfPages.PageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Turned off so ItemTouchHelper does not start drags by itself on a long press; a drag
        // starts only when it is requested explicitly.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Both sideways directions are enabled, and onSwiped ignores the direction, so a swipe
        // either way removes the page.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // movePage's result goes back to ItemTouchHelper, so a refused move leaves the row where
        // it was.
        return adapter.movePage(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.removeItem(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // A swiped row has no position any more; its removal already refreshed the list.
        int position = viewHolder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            adapter.postRefresh(position);
        }
    }
}
