/*
 * Has no layout id of its own. Rows take their layouts from the given MultiItemTypeSupport, and
 * convert leaves each row exactly as its layout inflates it.
 */
package com.welnetra.common.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.MultiItemTypeSupport;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;

import java.util.Map;

public class SimpleMapAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {
    public SimpleMapAdapter(Context context, MultiItemTypeSupport multiItemTypeSupport) {
        super(context, null, multiItemTypeSupport);
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> data, int position) {
    }
}
