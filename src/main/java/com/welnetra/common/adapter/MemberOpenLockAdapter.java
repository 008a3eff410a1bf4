/*
 * Lists unlock entries grouped by their type field, where a group is a run of adjacent items with
 * equal type. The first row of the list and the first row of each later group show the divider
 * line; later group heads also get a 10dp top margin, and rows inside a group get neither. An
 * entry with an empty type_id shows an add button that forwards to onAddClick. Any other entry
 * forwards a tap anywhere on the row to onItemClick.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.norbenia.projectframe.util.ScreenUtils;

import java.util.Map;

public class MemberOpenLockAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private OnOpenLockItemListener listener;
    /**
     * Type of the row bound just before.
     */
    private String lastType;

    public MemberOpenLockAdapter(Context context) {
        super(context, R.layout.member_open_lock_item);
    }

    public void setListener(OnOpenLockItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(ItemViewHolder holder, final Map<String, Object> item, final int position) {
        holder.setText(R.id.tv_open_style, (String) item.get("name"));
        // the first item of a new type group gets extra space above it
        if (position != 0
                && !getItems().get(position - 1).get("type").equals(item.get("type"))) {
            // A group start is found by comparing with the previous item in the list, not the row
            // bound before, so it holds when rows bind out of order while scrolling up; that
            // previous item's type must not be null.
            applyTopMargin(holder);
            holder.setVisible(R.id.v_line, true);
        } else if(position==0){
            // Margins are reset on the other paths because holders are recycled, and a holder last
            // used for a group head would otherwise keep its 10dp gap.
            clearTopMargin(holder);
            holder.setVisible(R.id.v_line, true);
        } else {
            clearTopMargin(holder);
            holder.setVisible(R.id.v_line, false);

        }

        lastType = (String) item.get("type");

        // An entry counts as not yet set up when type_id is null or an empty string.
        if (TextUtils.isEmpty((String) item.get("type_id"))) {
            holder.setVisible(R.id.tv_add, true);
            holder.setOnClickListener(R.id.tv_add, v -> {
                if (listener != null)
                    listener.onAddClick(item);

            });
        } else {
            holder.setVisible(R.id.tv_add, false);
            holder.setOnClickListener(R.id.rl_layout, v ->{
                if (listener != null)
                    listener.onItemClick(item);
            });

        }
    }

    private void applyTopMargin(ItemViewHolder holder) {
        RelativeLayout layout = holder.getView(R.id.rl_layout);
        // The cast assumes rl_layout is the item's root view, whose layout params the RecyclerView
        // assigns.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) layout.getLayoutParams();
        lp.topMargin = ScreenUtils.dp2px(context, 10.0F);
        layout.setLayoutParams(lp);
    }

    private void clearTopMargin(ItemViewHolder holder) {
        RelativeLayout layout = holder.getView(R.id.rl_layout);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) layout.getLayoutParams();
        lp.topMargin = 0;
        layout.setLayoutParams(lp);
    }


    public interface OnOpenLockItemListener {
        void onItemClick(Map<String, Object> item);

        void onAddClick(Map<String, Object> item);
    }
}
