/*
 * Binds each device map to an add_task_item row with its icon and name. A tap on the row's
 * add_item view opens AddSubconditionActivity with that device's id, type, icon and name. The
 * condition list given at construction is attached to every such launch under the conditionlist
 * key, so the next screen receives the current conditions along with the chosen device.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.AddSubconditionActivity;
import com.welnetra.common.util.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class AddConditionDeviceAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {
    private Activity activity;
    /**
     * Never read or changed by the adapter; it is only handed on to the next screen with each
     * launch.
     */
    private final ArrayList<Map<String, Object>> conditionList;

    public AddConditionDeviceAdapter(Activity context, ArrayList<Map<String, Object>> childList) {
        super(context, R.layout.add_task_item);
        this.activity = context;
        this.conditionList = childList;

    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> device, int position) {
        // Read once per bind into locals that the click lambda captures, so each launch carries
        // the values of the row that was tapped.
        String deviceId = MapUtils.getString(device, "device_id");
        String deviceType = MapUtils.getString(device, "device_type");
        String iconUrl = MapUtils.getString(device, "icon");
        ImageView imageView = holder.getView(R.id.iv_icon);
        ImageLoader.loadNewsImage(imageView, iconUrl);
        String deviceName = MapUtils.getString(device, "device_name");
        holder.setText(R.id.tv_device_name, deviceName);

        holder.setOnClickListener(R.id.add_item, v -> {
            // 跳转到添加条件界面
            Intent intent = new Intent(context, AddSubconditionActivity.class);
            intent.putExtra("device_id", deviceId);
            intent.putExtra("device_type", deviceType);
            intent.putExtra("icon", iconUrl);
            intent.putExtra("device_name", deviceName);
            intent.putExtra("conditionlist", conditionList);
            activity.startActivity(intent);

        });
    }
}
