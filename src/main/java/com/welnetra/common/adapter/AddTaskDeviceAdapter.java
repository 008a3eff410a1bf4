/*
 * Binds each device map to an add_task_item row with its icon and name. A tap on the add_item view
 * opens AddSubtaskActivity with the device's type, icon, name and id, plus the addTask value given
 * at construction.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.AddSubtaskActivity;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

public class AddTaskDeviceAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {


    private Activity activity;
    /**
     * Passed through unchanged as the addTask extra on every launch; nothing in the adapter reads
     * or interprets it.
     */
    private String addTask;

    public AddTaskDeviceAdapter(Activity context, String addTask) {
        super(context, R.layout.add_task_item);
        this.activity = context;
        this.addTask = addTask;
    }


    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
        String deviceName = MapUtils.getString(item, "device_name");
        String deviceType = MapUtils.getString(item, "device_type");
        String deviceId = MapUtils.getString(item, "device_id");
        String icon = MapUtils.getString(item, "icon");
        ImageView imageView = holder.getView(R.id.iv_icon);
        ImageLoader.loadNewsImage(imageView, icon);
        holder.setText(R.id.tv_device_name, deviceName);
        // A new listener is set on each bind, so a recycled row always launches with the values
        // captured from the item it now shows.
        holder.setOnClickListener(R.id.add_item, v -> {
            Intent intent = new Intent(context, AddSubtaskActivity.class);
            intent.putExtra("device_type", deviceType);
            intent.putExtra("icon", icon);
            intent.putExtra("device_name", deviceName);
            intent.putExtra("device_id", deviceId);
            intent.putExtra("addTask", addTask);
            activity.startActivity(intent);

        });
    }
}
