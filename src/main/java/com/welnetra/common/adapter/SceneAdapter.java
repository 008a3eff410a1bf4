/*
 * Lists scenes by name and forwards two kinds of taps to an OnSceneClickListener: a tap on the row
 * and a tap on its more icon. Each passes the bean and the position captured at bind time.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.bean.SceneBean;

public class SceneAdapter extends UniversalRecyclerAdapter<SceneBean> {

    private OnSceneClickListener listener;

    public SceneAdapter(Context context) {
        super(context, R.layout.popup_scene_rv_item_view);
    }

    @Override
    protected void convert(ItemViewHolder holder, SceneBean item, int position) {
        holder.setText(R.id.scene_name,item.getSceneName());
        // The listener is read when tapped, so setListener can come after binding; with no
        // listener set, taps do nothing.
        holder.itemView.setOnClickListener(v->{
            if (listener != null)
                listener.onItemClick(v,item,position);
        });
        holder.getView(R.id.iv_more).setOnClickListener(v->{
            if (listener != null)
                listener.onMoreClick(v,item,position);
        });
    }


    // 情景点击事件
    public interface OnSceneClickListener{
        void onItemClick(View view,SceneBean sceneMap, int position);

        void onMoreClick(View view,SceneBean sceneMap, int position);
    }

    public void setListener(OnSceneClickListener listener) {
        this.listener = listener;
    }
}
