/*
 * Inflates item_member_info rows, but convert binds nothing, so each row shows the layout exactly
 * as inflated. setMemberInfo accepts a listener without storing or using it.
 */
package com.welnetra.common.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.base.ItemClickListener;

import java.util.Map;

public class MemberInfoAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    public MemberInfoAdapter(Context context) {
        super(context, R.layout.item_member_info);
        notifyDataSetChanged();
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
    }

    public void setMemberInfo(ItemClickListener clickListener) {
    }
}
