/*
 * Binds smart-lock messages in a list of two row kinds, picked per row by the given
 * MultiItemTypeSupport. Type 1 rows are date headers showing the month and day of create_time.
 * Type 2 rows show the message time as HH:mm and its msg text.
 */
package com.welnetra.common.adapter;

import android.content.Context;

import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.MultiItemTypeSupport;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;

import java.util.Map;

/**
 * Describe:智能门锁消息记录
 */
public class TimeMessageAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    public TimeMessageAdapter(Context context, MultiItemTypeSupport<Map<String, Object>> multiItemSupport) {
        super(context, null, multiItemSupport);
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, final int position) {
        //门锁消息
        if (multiItemSupport.getItemType(position, item) == 2) {
            // create_time must be a String that DateUtils.formatDate accepts; only hours and
            // minutes are shown.
            holder.setText(R.id.tv_time, DateUtils.formatDate((String) item.get("create_time"), "HH:mm"));
            holder.setText(R.id.tv_msg, (String) item.get("msg"));
            //消息头部时间
        } else if (multiItemSupport.getItemType(position, item) == 1) {
            holder.setText(R.id.tv_head, DateUtils.formatDate((String) item.get("create_time"), "MM月dd日"));
        }
    }

    public interface OnTimeListener {
    }

    public void setListener(OnTimeListener listener) {
    }
}
