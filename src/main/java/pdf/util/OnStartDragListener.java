/*
 * Single-method callback that hands the touched row's view holder to whichever screen runs the
 * drag.
 */
package pdf.util;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets an adapter row ask its screen to start dragging that row.
 */
public interface OnStartDragListener {

    void startDrag(RecyclerView.ViewHolder viewHolder);
}
