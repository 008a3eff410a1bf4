/*
 * Lists the conditions a device offers, one row per condition showing its brief text. Tapping a
 * row's add button rejects the choice with a toast if conditions already holds the same device_id
 * with the same condition. Otherwise it packs the device fields given to the constructor, together
 * with the row's type, brief and condition, into a Bundle. It then sends that Bundle to
 * IntelligentLinkageActivity and finishes this screen.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.IntelligentLinkageActivity;

import java.util.ArrayList;
import java.util.Map;

public class AddSubtaskAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {
    /**
     * The device_id/condition pairs already chosen, passed in from the previous screen and used
     * only for the duplicate check.
     */
    private final ArrayList<Map<String, Object>> conditions;
    private String icon;
    private String id;
    private String deviceName;
    private String deviceId;
    private String cndId;
    private String position;
    private Activity activity;
    /**
     * One Bundle serves every row and tap; each tap rewrites the same ten keys, so no value from
     * an earlier tap survives.
     */
    private Bundle bundle = new Bundle();
    private Boolean edit = false;

    public AddSubtaskAdapter(Activity context, String icon, String deviceId, String deviceName,
                             String extra, String cndId, String id, String position, boolean edit,
                             ArrayList<Map<String, Object>> conditions) {
        super(context, R.layout.add_subtask_item);
        this.activity = context;
        this.icon = icon;
        this.id = id;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.cndId = cndId;
        this.position = position;
        this.edit = edit;
        this.conditions = conditions;
    }

    @Override
    protected void convert(final ItemViewHolder holder, Map<String, Object> item, int pos) {
        final String device_type = MapUtils.getString(item, "device_type");
        final String brief = MapUtils.getString(item, "brief");
        final String condition = MapUtils.getString(item, "condition");
        holder.setText(R.id.tv_device_name, brief);
        holder.setOnClickListener(R.id.add_item, v -> {
            // Each entry in conditions must hold non-null device_id and condition strings, because
            // both are dereferenced before comparing.
            for (int i = 0; i < conditions.size(); i++) {
                String device_id = (String) conditions.get(i).get("device_id");
                String condition1 = (String) conditions.get(i).get("condition");
                // A match needs both the same device and the same condition; the same condition on
                // another device is allowed.
                if (device_id.equals(deviceId) && condition1.equals(condition)) {
                    ToastUtils.showToast("同一设备不能选择重复条件");
                    return;
                }
            }
            bundle.putString("icon", icon);
            bundle.putString("id", id);
            bundle.putString("device_type", device_type);
            bundle.putString("brief", brief);
            bundle.putString("condition", condition);
            bundle.putString("device_name", deviceName);
            bundle.putString("device_id", deviceId);
            bundle.putString("cnd_id", cndId);
            bundle.putString("position", position);
            bundle.putBoolean("edit", edit);
            Intent intent = new Intent(context, IntelligentLinkageActivity.class);
            intent.putExtra("AddSubcondition", bundle);
            // Back to the waiting linkage screen (its onNewIntent), closing the pickers above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.finish();
        });
    }
}
