/*
 * A drag-only ItemTouchHelper callback over a ThumbnailAdapter. Each move the helper reports is
 * passed to the adapter's move with the two holders' adapter positions, and swiping is turned off.
 */
package mall.callback;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import mall.adapter.ThumbnailAdapter;

/** Lets the goods thumbnails be dragged into another order. */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final ThumbnailAdapter adapter;

    public ItemTouchCallback(ThumbnailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // All four directions are allowed, so a thumbnail can be dragged along a row or across a
        // grid.
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // The swipe flags are 0, so a user swipe never reaches onSwiped.
        return makeMovementFlags(drag, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        adapter.move(from.getAdapterPosition(), to.getAdapterPosition());
        // Returning true tells the helper the move was made, so the drag continues from the new
        // position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
