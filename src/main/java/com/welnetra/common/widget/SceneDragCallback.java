/*
 * Drag-to-reorder handler for one TaskItemAdapter given at construction. Every drag step moves a
 * map entry inside the adapter's list and reports it to the RecyclerView. It then passes the
 * adapter to OnSceneMovedListener, so the listener sees the order after each step rather than only
 * at the drop.
 */
package com.welnetra.common.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.welnetra.common.adapter.TaskItemAdapter;

import java.util.ArrayList;
import java.util.Map;

public class SceneDragCallback extends ItemTouchHelper.Callback {

    /**
     * Needs to be set before dragging starts, as onMove calls it with no null check.
     */
    private OnSceneMovedListener listener;
    private TaskItemAdapter adapter;

    public SceneDragCallback(TaskItemAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    public void setOnSceneMovedListener(OnSceneMovedListener listener) {
        this.listener = listener;
    }

    public interface OnSceneMovedListener {
        void onSceneMoved(TaskItemAdapter adapter);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlag, swipeFlag);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Called repeatedly during one drag. Each call moves one entry and notifies the
        // listener.
        ArrayList<Map<String, Object>> items = adapter.getItems();
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // The entry is moved, which is what notifyItemMoved reports.
        Map<String, Object> bean = items.remove(fromPosition);
        // Removing first shifts later entries down one, so inserting at toPosition lands the entry
        // exactly there: from 3 to 1 in [A, B, C, D] gives [A, B, C] and then [A, D, B, C].
        items.add(toPosition, bean);
        adapter.notifyItemMoved(fromPosition, toPosition);
        listener.onSceneMoved(adapter);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Returning false stops touch swipes, so only the up and down drag flags take effect.
        return false;
    }

}
