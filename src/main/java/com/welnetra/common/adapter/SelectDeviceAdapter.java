/*
 * Lists devices with a check box for choosing members of the group named by setGroupName. After
 * each change the chosen "mac_id" values are reported to the hosting context. When setSelectedIds
 * supplies a comma-separated list, those devices start checked. Devices in another group get an
 * unselectable box, and tapping them only shows a notice. Both setters only store values, so they
 * must run before rows bind or be followed by a refresh.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SelectDeviceAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Context mContext;
    private final OnSelectionChangeListener listener;
    private String groupName;
    /**
     * Chosen mac ids in the order they were chosen; the same list object is passed to every
     * listener call.
     */
    private ArrayList selectedMacs = new ArrayList();
    private String selectedIds;
    /**
     * Ids from selectedIds already put into selectedMacs, so rebinding a row does not add it
     * again.
     */
    private final List<String> appliedIds = new ArrayList<>();

    public SelectDeviceAdapter(Context context) {
        super(context, R.layout.item_select_device);
        this.mContext = context;
        notifyDataSetChanged();
        // The context must implement OnSelectionChangeListener, or this cast throws during
        // construction.
        listener = (OnSelectionChangeListener) this.mContext;
    }


    public interface OnSelectionChangeListener {
        void onSelectionChanged(ArrayList selectedMacs);
    }


    private void toggleSelection(ItemViewHolder holder, String macId, CheckBox alarm_cb_iv) {
        // The box's state before the tap decides the action: checked means uncheck and remove,
        // unchecked means check and append.
        if (alarm_cb_iv.isChecked()) {
            holder.setChecked(R.id.cb_iv, false);
            selectedMacs.remove(macId);
            listener.onSelectionChanged(selectedMacs);
        } else {
            holder.setChecked(R.id.cb_iv, true);
            selectedMacs.add(macId);
            listener.onSelectionChanged(selectedMacs);
        }
    }


    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> map, int i) {
        String name = MapUtils.getString(map, "name");
        String macId = MapUtils.getString(map, "mac_id");
        String inGroup = MapUtils.getString(map, "in_group");
        // This local group name shadows the field; this.groupName is the group being edited.
        String groupName = MapUtils.getString(map, "group_name");
        CheckBox alarm_cb_iv = (CheckBox) holder.getView(R.id.cb_iv);
        CheckBox alarm_cb_unselect = (CheckBox) holder.getView(R.id.cb_unselect);
        holder.setText(R.id.tv_device_name, name);
        if (!TextUtils.isEmpty(selectedIds)) {
            // The list is split on commas, so "A1,B2" is matched as "A1" and "B2". It is split
            // again at each bind.
            List<String> selectedIdList = Arrays.asList(selectedIds.split(","));
            if (selectedIdList.contains(macId)) {
                if (!appliedIds.contains(macId)) {
                    appliedIds.add(macId);
                    selectedMacs.add(macId);
                    listener.onSelectionChanged(selectedMacs);
                }
                holder.setChecked(R.id.cb_iv, selectedMacs.contains(macId));
                alarm_cb_iv.setVisibility(View.VISIBLE);
                alarm_cb_unselect.setVisibility(View.INVISIBLE);
            } else {
                // A device that was not preselected but belongs to the edited group is shown
                // checked. One whose "in_group" is "1" for any other group gets the unselectable
                // box.
                if (!TextUtils.isEmpty(this.groupName) && groupName.equals(this.groupName)) {
                    holder.setChecked(R.id.cb_iv, true);
                    alarm_cb_iv.setVisibility(View.VISIBLE);
                    alarm_cb_unselect.setVisibility(View.INVISIBLE);
                } else {
                    if (inGroup.equals("1")) {
                        alarm_cb_iv.setVisibility(View.INVISIBLE);
                        alarm_cb_unselect.setVisibility(View.VISIBLE);
                    } else {
                        holder.setChecked(R.id.cb_iv, selectedMacs.contains(macId));
                        alarm_cb_iv.setVisibility(View.VISIBLE);
                        alarm_cb_unselect.setVisibility(View.INVISIBLE);
                    }
                }
            }


            holder.setOnClickListener(R.id.alarm_close_lay, view -> {
                // A device in a group can be toggled only when a group name is set and matches its
                // own. With no group name set, any device can be toggled.
                if (inGroup.equals("1") && !TextUtils.isEmpty(this.groupName)) {
                    if (!this.groupName.equals(groupName)) {//已经属于其他分组
                        ToastUtils.show(mContext.getString(R.string.device_unselected));
                        return;
                    } else {
                        toggleSelection(holder, macId, alarm_cb_iv);
                    }
                } else {
                    toggleSelection(holder, macId, alarm_cb_iv);
                }
            });

        } else {
            // With no preselected ids, a device of the edited group is shown unchecked. The click
            // handler below refuses any device whose "in_group" is "1", whether it is in this
            // group or not.
            if (groupName.equals(this.groupName) && inGroup.equals("1")) {
                holder.setChecked(R.id.cb_iv, false);
                alarm_cb_iv.setVisibility(View.VISIBLE);
                alarm_cb_unselect.setVisibility(View.INVISIBLE);
            } else if (inGroup.equals("1") && !groupName.equals(this.groupName)) {
                alarm_cb_iv.setVisibility(View.INVISIBLE);
                alarm_cb_unselect.setVisibility(View.VISIBLE);
            } else {
                holder.setChecked(R.id.cb_iv, selectedMacs.contains(macId));
                alarm_cb_iv.setVisibility(View.VISIBLE);
                alarm_cb_unselect.setVisibility(View.INVISIBLE);
            }
            holder.setOnClickListener(R.id.alarm_close_lay, view -> {
                if (inGroup.equals("1")) {
                    //已经属于其他分组
                    ToastUtils.show(mContext.getString(R.string.device_unselected));
                } else {
                    toggleSelection(holder, macId, alarm_cb_iv);
                }
            });
        }
    }


    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }


    public void setSelectedIds(String selectedIds) {
        this.selectedIds = selectedIds;
    }
}
