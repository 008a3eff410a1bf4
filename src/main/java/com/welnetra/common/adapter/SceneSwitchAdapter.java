/*
 * Lists switch actions by their brief text and passes the tapped row's map and bind-time position
 * to an OnSwitchItemClickListener.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;

import java.util.Map;

public class SceneSwitchAdapter extends UniversalRecyclerAdapter<Map<String,Object>> {
    private OnSwitchItemClickListener listener;
    public SceneSwitchAdapter(Context context) {
        super(context, R.layout.scene_switch_item_view);
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
        // The brief value is cast to String, so it must be a string or absent.
        holder.setText(R.id.tv_name,(String) item.get("brief"));
        // Read at tap time; with no listener set, taps do nothing.
        holder.getItemView().setOnClickListener(v->{
            if (listener != null)
                listener.onSwitchClick(item,position);
        });
    }

    public interface OnSwitchItemClickListener{
        void onSwitchClick(Map<String,Object> item,int pos);
    }

    public void setListener(OnSwitchItemClickListener listener) {
        this.listener = listener;
    }
}
