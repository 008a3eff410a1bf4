/*
 * Binds chat rows held as string-keyed maps, and the supplied multi-type support decides for each
 * row whether it is a date header or a message. A header row shows the month and day of
 * "create_time". A message row shows the hour and minute of "create_time" beside the "msg" text.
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
 * 消息适配器
 */
public class ChatMessageAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    /**
     * No fixed layout is given here; the multi-type support chooses the row type, and convert asks
     * it again, so both answers must agree.
     */
    public ChatMessageAdapter(Context context, MultiItemTypeSupport<Map<String, Object>> mMultiItemTypeSupport) {
        super(context, null, mMultiItemTypeSupport);

    }

    @Override
    protected void convert(ItemViewHolder holder, final Map<String, Object> mapData, int position) {

        // A row type other than 1 or 2 leaves the row unbound. getItemType is asked up to twice
        // per row with the same arguments.
        if (multiItemSupport.getItemType(position, mapData) == 2) {//消息内容
            holder.setText(R.id.tv_time, DateUtils.format((String) mapData.get("create_time"), "HH:mm"));
            holder.setText(R.id.tv_msg, (String) mapData.get("msg"));
        } else if (multiItemSupport.getItemType(position, mapData) == 1) {//时间显示
            holder.setText(R.id.tv_head, DateUtils.format((String) mapData.get("create_time"), "MM月dd日"));
        }
    }

}
