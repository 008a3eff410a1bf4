/*
 * Wraps the list without copying it; a null list counts as empty, and TagFlowLayout calls getView
 * once for each position when the adapter is set.
 */
package com.norbenia.projectframe.widget.flowlayout;

import android.view.View;

import java.util.List;

/** The tags of a TagFlowLayout: one view per item. */
public abstract class TagAdapter<T> {
    private final List<T> items;

    public TagAdapter(List<T> items) {
        this.items = items;
    }

    public int getCount() { return items == null ? 0 : items.size(); }

    public T getItem(int position) { return items.get(position); }

    public abstract View getView(FlowLayout parent, int position, T item);
}
