/*
 * Shows a list of plain strings, one label per row. A tap on a row's container reports the view
 * and the row's current layout position to the listener, if one is set.
 */
package com.welnetra.common.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.base.ItemClickListener;

public class PopupListAdapter extends UniversalRecyclerAdapter<String> {

    private ItemClickListener listener;

    public PopupListAdapter(Context context) {
        super(context, R.layout.popup_rv_item_view);
    }

    @Override
    protected void convert(ItemViewHolder holder, final String item, int position) {
        holder.setText(R.id.tv_name, item);

        holder.setOnClickListener(R.id.rl_item, v -> {
            if (listener != null) {
                // The position is read at tap time, so it stays correct after rows shift.
                listener.onItemClick(v, holder.getLayoutPosition());
            }
        });

    }

    public void setItemListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
