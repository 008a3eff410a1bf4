/*
 * Lists devices for picking a live-stream camera, each row with an icon and a name, and marks at
 * most one row as chosen. A tap stores the row's position in selectedPosition and redraws the
 * whole list, so the old mark disappears. It then passes the tapped view and item to the listener.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

/**
 * Describe:选择直播设备
 */
public class CameraSelectAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Activity activity;
    /**
     * -1 means nothing is chosen, so no row shows the mark until the first tap.
     */
    private int selectedPosition = -1; // 声明全局变量
    private OnItemSelectListener listener;

    public CameraSelectAdapter(Activity activity) {
        super(activity, R.layout.selector_live_camera_item);
        this.activity = activity;
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, final int position) {
        String deviceName = MapUtils.getString(item, "device_name");
        ImageView checkBox = (ImageView) holder.getView(R.id.cb_iv);
        if (selectedPosition == position) { // 如果当前条目是被选中的条目
            checkBox.setVisibility(View.VISIBLE); // 设置ImageView为选中状态
        } else {
            checkBox.setVisibility(View.GONE); // 设置ImageView为未选中状态
        }
        String icon = MapUtils.getString(item, "icon");

        // The icon comes from the item's icon field as an image address.
        ImageLoader.loadTransparentImage((ImageView) holder.getView(R.id.iv_icon),icon);
        holder.setText(R.id.tv_device_name, deviceName);
        holder.setOnClickListener(R.id.selector_item, v -> {
            // This position was captured when the row was bound; the full redraw rebinds every row
            // with its current position.
            selectedPosition = position; // 更新选中的位置
            notifyDataSetChanged(); // 通知适配器数据已更改
            if (listener != null) {
                listener.onItemSelected(v,item);
            }
        });
    }

    public interface OnItemSelectListener {
        void onItemSelected(View v, Map<String, Object> item);
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }
}
