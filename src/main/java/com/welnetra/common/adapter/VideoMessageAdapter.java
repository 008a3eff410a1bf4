/*
 * Binds lock messages in a two-kind list picked per row by the given MultiItemTypeSupport: type 1
 * rows are date headers and type 2 rows show a time and a text. Messages of type 8, 10 or 11 get
 * the right_btn drawable and a tap. The tap hands the listener the message date as yyyy-MM-dd, its
 * video_url and its video_id. Other messages have the drawable and the tap cleared.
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
public class VideoMessageAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Context context;
    private OnVideoClickListener listener;

    public VideoMessageAdapter(Context context, MultiItemTypeSupport<Map<String, Object>> multiItemSupport) {
        super(context, null, multiItemSupport);
        this.context = context;
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, final int position) {
        //门锁消息
        if (multiItemSupport.getItemType(position, item) == 2) {
            holder.setText(R.id.tv_time, DateUtils.formatDate((String) item.get("create_time"), "HH:mm"));
            holder.setText(R.id.tv_msg, (String) item.get("msg"));
            //结尾增加按钮
            if (8 == (int) item.get("type") || 10 == (int) item.get("type") || 11 == (int) item.get("type")) {
                holder.setDrawableRight(R.id.tv_msg, context.getDrawable(R.drawable.right_btn));
                holder.setOnClickListener(R.id.tv_msg, v -> {
                    if (listener != null) {
                        // video_id unboxes into the int parameter, so a tap on a row with no
                        // video_id throws NullPointerException.
                        listener.onVideoClick(DateUtils.formatDate((String) item.get("create_time"), "yyyy-MM-dd"),(String)item.get("video_url"),(Integer) item.get("video_id"));
                    }
                });
            } else {
                holder.clearDrawables(R.id.tv_msg);
                holder.setOnClickListener(R.id.tv_msg, null);
            }
            //消息头部时间
        } else if (multiItemSupport.getItemType(position, item) == 1) {
            // Headers show only the month and day of create_time.
            holder.setText(R.id.tv_head, DateUtils.formatDate((String) item.get("create_time"), "MM月dd日"));
        }
    }

    public interface OnVideoClickListener {
        void onVideoClick(String time,String url,int id);
    }

    public void setListener(OnVideoClickListener listener) {
        this.listener = listener;
    }
}
