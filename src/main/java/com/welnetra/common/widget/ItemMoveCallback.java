/*
 * Drag-to-reorder handler for a RecyclerView whose adapter is a SceneAdapter. Each drag step moves
 * one bean in the adapter's own list and records that a move happened, which the owner reads
 * through isMoved.
 */
package com.welnetra.common.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.welnetra.common.adapter.SceneAdapter;
import com.welnetra.common.bean.SceneBean;

import java.util.ArrayList;

public class ItemMoveCallback extends ItemTouchHelper.Callback {

    /**
     * Becomes true on the first move, and nothing in this class clears it, so it stays true for
     * the life of the instance.
     */
    private boolean moved;

    public boolean isMoved() {
        return moved;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlag, swipeFlag);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        moved = true;
        // The adapter is taken from the RecyclerView on every call, so this cast fails if the view
        // holds any other adapter type.
        SceneAdapter adapter = (SceneAdapter) recyclerView.getAdapter();
        ArrayList<SceneBean> items = adapter.getItems();
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // The item is moved in the adapter's list, the same
        // as the move notified below.
        SceneBean bean = items.remove(fromPosition);
        items.add(toPosition, bean);
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * With swiping off, touch swipes never start, so the left and right flags above don't lead to
     * swipes.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

}
