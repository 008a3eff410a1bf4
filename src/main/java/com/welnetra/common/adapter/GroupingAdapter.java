/*
 * Lists device groups from maps that carry a name, a device count and a "sub_devices" list. A tap
 * on a group appends the "mac_id" of every sub-device to selectedMacs, which the adapter holds. A
 * long press is passed, with the row position, to the item listener.
 */
package com.welnetra.common.adapter;

import android.content.Context;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.base.ItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设备分组列表
 */
public class GroupingAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private ItemClickListener itemListener;
    /**
     * Only ever appended to here, so tapping the same group twice adds its MAC ids twice.
     */
    private ArrayList selectedMacs = new ArrayList();

    public GroupingAdapter(Context context) {
        super(context, R.layout.item_grouping_management);
        notifyDataSetChanged();
    }

    @Override
    protected void convert(ItemViewHolder holder, final Map<String, Object> itemData, int position) {

        String groupName = MapUtils.getString(itemData, "group_name");
        String deviceNum = MapUtils.getString(itemData, "device_count");
        String deviceId = MapUtils.getString(itemData, "group_id");
        String deviceIcon = MapUtils.getString(itemData, "icon");
        // The list is captured by the tap handler, so a tap uses the sub-devices bound at that
        // time; a null list makes the tap throw NullPointerException.
        final List<Map<String, Object>> subDevices = MapUtils.getList(itemData, "sub_devices");
        holder.setText(R.id.tv_location, groupName);
        // The count string is shown with the suffix 台设备, so "3" displays as "3台设备".
        holder.setText(R.id.tv_device_num, deviceNum + "台设备");

        //设置监听事件
        holder.setOnClickListener(R.id.rl_device, v -> {
            for (int i = 0; i < subDevices.size(); i++) {
                String macId = (String) subDevices.get(i).get("mac_id");
                selectedMacs.add(macId);
            }
        });

        //长按侦听
        holder.setOnLongClickListener(R.id.rl_device, v -> {
            if (null != itemListener) {
                // The position is read when the long press happens rather than when the row was
                // bound.
                itemListener.onItemLongClick(v, holder.getPosition());
            }
            // The long press is consumed, so the tap handler above does not also run on release.
            return true;
        });
    }


    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }
}
