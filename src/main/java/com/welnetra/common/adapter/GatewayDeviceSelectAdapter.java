/*
 * Shows device types as a single-choice list: each row gets the type's name and a check mark
 * visible only on the selected position. The selection starts at 0, so the first row is
 * pre-selected. Tapping a row moves the selection and redraws every row, and callers read the
 * choice through getSelectedPosition.
 */
package com.welnetra.common.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;

import java.util.Map;

public class GatewayDeviceSelectAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private int selectedPosition = 0;

    public GatewayDeviceSelectAdapter(Context context) {
        super(context, R.layout.item_gateway_device_select);
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
        DeviceType deviceType = DeviceType.getDeveiceType((String) item.get("device_type"));
        // An unknown type string gives null, and the row's name is then left unset.
        if (deviceType != null) {
            holder.setTextRes(R.id.tv_device_name, deviceType.getDeviceName());
        }
        holder.setVisible(R.id.iv_select_image, selectedPosition == position);
        holder.setOnClickListener(R.id.alarm_close_lay, v -> {
            selectedPosition = position;
            notifyDataSetChanged();
        });
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

}
