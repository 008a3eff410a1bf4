/*
 * Shows placeholder rows whose EmptyLayout takes its kind from the "Type" entry of each row map,
 * so each map added produces one empty-state view.
 */
package com.welnetra.common.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.widget.EmptyLayout;

import java.util.Map;

/**
 * 空页面适配器
 */
public class EmptyAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    public EmptyAdapter(Context context) {
        super(context, R.layout.list_empty_adapte);
    }

    @Override
    protected void convert(ItemViewHolder holder, final Map<String, Object> itemData, int position) {
        EmptyLayout emptyItemLayout = holder.getView(R.id.emptyItemLayout);
        // The value under "Type" must be an EmptyLayout.EmptyType; any other object type throws
        // ClassCastException here.
        emptyItemLayout.setType((EmptyLayout.EmptyType) itemData.get("Type"));
        // The listener body is empty, so taps on the placeholder do nothing further.
        emptyItemLayout.setOnClickListener(v -> {


        });
    }

}
