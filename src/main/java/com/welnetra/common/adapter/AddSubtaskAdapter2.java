/*
 * Lists pickable subtask rows, one per map, each showing its "brief" text. Tapping a row packs
 * that row's device_type, direction_id, brief and command into one Bundle, together with the icon,
 * ids, device, position and edit flag given to the constructor. It then starts the task screen
 * chosen by the action string and finishes the picker, so the target screen receives the bundle
 * under "addTask".
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.AddTimeTaskActivity;
import com.welnetra.common.ui.activity.IntelligentLinkageActivity;
import com.welnetra.common.ui.activity.OneClickExecutionActivity;
import com.welnetra.common.ui.activity.SceneSwitchTaskActivity;
import com.welnetra.common.util.ClickThrottle;

import java.util.Map;

public class AddSubtaskAdapter2 extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Activity activity;
    private String icon;
    private String deviceId;
    private String action;
    private String deviceName;
    private int position;
    private Boolean edit;
    private String id;
    private String subId;
    /**
     * One Bundle is shared by all rows. Each click rewrites every key before sending, so a tap on
     * another row replaces all of the previous row's values.
     */
    private Bundle extras = new Bundle();
    public AddSubtaskAdapter2(Activity activity, String icon, String deviceId, String action, String deviceName, Boolean edit, int position, String id, String subId) {
        super(activity, R.layout.add_subtask_item);
        this.activity = activity;
        this.icon = icon;
        this.deviceId = deviceId;
        this.action = action;
        this.deviceName = deviceName;
        this.edit = edit;
        this.position = position;
        this.id = id;
        this.subId = subId;
    }

    @Override
    protected void convert(ItemViewHolder holder, final Map<String, Object> item, final int position) {

        String deviceType = MapUtils.getString(item, "device_type");
        String direction_id = MapUtils.getString(item, "direction_id");
        final String brief = MapUtils.getString(item, "brief");
        final String command = MapUtils.getString(item, "command");
        holder.setText(R.id.tv_device_name, brief);

        holder.setOnClickListener(R.id.add_item, view -> {
            // The tap is ignored when ClickThrottle reports it within its 800 ms interval, which
            // keeps a double tap from launching the task screen twice.
            if (ClickThrottle.isWithinInterval(800)) {
                return;
            }
            extras.putString("device_type", deviceType);
            extras.putString("direction_id", direction_id);
            extras.putString("brief", brief);
            extras.putString("command", command);
            extras.putString("icon", icon);
            extras.putString("id", id);
            extras.putString("sub_id", subId);
            extras.putString("device_id", deviceId);
            extras.putString("device_name", deviceName);
            // This is the constructor's position, not the row index that the lambda's parameter
            // shadows. It is sent as a string, so 3 becomes "3".
            extras.putString("position", this.position + "");
            extras.putBoolean("edit", edit);
            Intent intent = new Intent();
            // Here action must be non-null, because equals is called on it. Only the "smart" check
            // compares the other way round.
            if (action.equals("addTimer")) {
                intent.setClass(context, AddTimeTaskActivity.class);
            } else if (action.equals("addOneKey")) {
                intent.setClass(context, OneClickExecutionActivity.class);
            } else if (action.equals("addCondition")) {
                intent.setClass(context, IntelligentLinkageActivity.class);
            } else if ("smart".equals(action)) {
                intent.setClass(context, SceneSwitchTaskActivity.class);
            }
            intent.putExtra("addTask", extras);
            // Back to the waiting task screen (its onNewIntent), closing the pickers above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            // The picker finishes right after starting the target, so it closes once it has handed
            // the bundle off.
            activity.finish();
        });

    }


}
