/*
 * Shows cameras as a selectable list, each with its name, its device type icon and a tick that
 * shows whether it is selected. The selected flag lives in each CameraBean, so a tap flips it and
 * redraws the list, and callers read the selection from the beans themselves.
 */
package com.welnetra.common.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraBean;

public class SceneCameraAdapter extends UniversalRecyclerAdapter<CameraBean> {

    public SceneCameraAdapter(Context context) {
        super(context, R.layout.scene_camera_item_view);
    }

    @Override
    protected void convert(ItemViewHolder holder, CameraBean cameraBean, int pos) {
        holder.setText(R.id.device_name, cameraBean.getCameraName());
        holder.setImageRes(R.id.DeviceType_ItemImage, cameraBean.getDeviceType().getListIcon());
        if (cameraBean.isSelected()) {
            holder.setImageRes(R.id.iv_device_select, R.drawable.equipment_icon_select);
        } else {
            holder.setImageRes(R.id.iv_device_select, R.drawable.equipment_icon_unselected);
        }
        // Redrawing the whole list after the flip makes every row rebind and show the new tick
        // image.
        holder.itemView.setOnClickListener(v -> {
            cameraBean.setSelected(!cameraBean.isSelected());
            notifyDataSetChanged();
        });
    }
}
