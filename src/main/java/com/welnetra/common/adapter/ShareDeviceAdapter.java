/*
 * Lists devices that can be shared. Each row shows the device name, how many people it is shared
 * with and a small icon for its type. A tap opens FamilyListActivity for that device, passing a
 * CameraBean built from the row's device_id, device_name and device_type under the extra
 * intent_string.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.content.Intent;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.ui.activity.FamilyListActivity;

import java.util.Map;

public class ShareDeviceAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {
    private Context context;

    public ShareDeviceAdapter(Context context) {
        super(context, R.layout.rv_share_device_item_view);
        this.context = context;
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
        // Null or empty items leave the recycled row untouched.
        if (item == null || item.size() == 0) {
            return;
        }
        holder.setText(R.id.device_name, (String) item.get("device_name"));
        // The {s} in share_personal is replaced by share_cnt, so a count of 3 puts 3 in its place;
        // a missing count is printed as null.
        holder.setText(R.id.device_num, context.getString(R.string.share_personal).replace("{s}", "" + item.get("share_cnt")));
        // The small icon is looked up through DeviceType from the device_type string.
        DeviceType deviceType = DeviceType.getDeveiceType((String) item.get("device_type"));
        holder.setImageRes(R.id.iv_user_photo, deviceType.getListSmallIcon());

        holder.setOnClickListener(R.id.item_view, v -> {
            Intent intent = new Intent(context, FamilyListActivity.class);
            CameraBean cameraBean = new CameraBean();
            cameraBean.setCameraId((String) item.get("device_id"));
            cameraBean.setCameraName((String) item.get("device_name"));
            cameraBean.setTypeId((String) item.get("device_type"));
            intent.putExtra("intent_string", cameraBean);
            context.startActivity(intent);
        });

    }
}
