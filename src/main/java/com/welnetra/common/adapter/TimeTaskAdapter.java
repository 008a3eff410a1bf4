/*
 * Lists timed tasks with a name, device names and a push switch. Tapping a row opens
 * AddTimeTaskActivity in edit mode, with the task's fields packed into a Bundle under "edit".
 * Tapping the switch sends its new state through setSwitchById. A long press goes to the
 * ItemClickListener when one is set.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.base.ItemClickListener;
import com.welnetra.common.bean.ListBean;
import com.welnetra.common.ui.activity.AddTimeTaskActivity;
import com.welnetra.common.util.DialogHelper;

import java.util.ArrayList;
import java.util.Map;

public class TimeTaskAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Activity activity;
    private ItemClickListener listener;
    /**
     * One Bundle and one ListBean serve every row. Each tap overwrites their keys before starting
     * the activity, so they carry only the last tapped task.
     */
    private Bundle extras = new Bundle();
    private ListBean taskInfo = new ListBean();

    public TimeTaskAdapter(Activity context) {
        super(context, R.layout.add_time_task_item);
        this.activity = context;
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> data, int position) {
        // "directions" must hold an ArrayList; it becomes the ListBean's list that is sent as
        // "editMap".
        ArrayList zigbeeModes = (ArrayList) data.get("directions");
        String Id = MapUtils.getString(data, "id");
        String name = MapUtils.getString(data, "name");
        String device_names = MapUtils.getString(data, "device_names");
        String trigger_time = MapUtils.getString(data, "trigger_time");
        String cycle = MapUtils.getString(data, "cycle");
        String repeat = MapUtils.getString(data, "repeat");

        //通知开关
        String switchState = MapUtils.getString(data, "switch");
        // "0" shows the switch off; any other string shows it on.
        if (switchState.equals("0")) {
            ((Switch) holder.getView(R.id.notifi_switch)).setChecked(false);
        } else {
            ((Switch) holder.getView(R.id.notifi_switch)).setChecked(true);
        }
        holder.setText(R.id.tv_name_mode, name);

        holder.setText(R.id.tv_device_name, device_names);
        //跳转到修改页面
        holder.setOnClickListener(R.id.task_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values were captured at bind time, so a change to the row's map after
                // binding is not seen until the row is rebound.
                taskInfo.setList(zigbeeModes);
                extras.putBoolean("isEdit", true);
                extras.putString("id", Id);
                extras.putString("name", name);
                extras.putString("trigger_time", trigger_time);
                extras.putString("cycle", cycle);
                extras.putString("repeat", repeat);
                extras.putSerializable("editMap", taskInfo);
                Intent intent = new Intent(activity, AddTimeTaskActivity.class);
                // All fields travel as one Bundle extra named "edit", with "isEdit" set to true.
                intent.putExtra("edit", extras);
                activity.startActivity(intent);
            }
        });

//        信息推送开关
        holder.setOnClickListener(R.id.notifi_switch, v -> {
            // The switch has already toggled when this runs, so the new state is sent. The server
            // message is shown whatever the outcome; a success is kept in the row's data, and a
            // refusal rebinds the row from it.
            boolean checked = ((Switch) holder.getView(R.id.notifi_switch)).isChecked();
            DialogHelper.getInstance().showLoadingDialog(activity);
            // The state is sent as "1" or "0" together with the task's "id".
            ApiClient.getInstance().setSwitchById("MyFragment",
                    checked ? "1" : "0",
                    Id,
                    entity -> {
                        ApiClient.getInstance().handleResult(entity, resultCode -> {
                            DialogHelper.getInstance().dismissDialog();
                            ToastUtils.show(resultCode.getMessage());
                            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                                data.put("switch", checked ? "1" : "0");
                            } else {
                                // The map still holds the old state, so rebinding sets the switch
                                // back to it.
                                notifyDataSetChanged();
                            }
                        });
                    });
        });

        holder.setOnLongClickListener(R.id.task_item, v -> {
            if (listener != null) {
                // The position is read at long-press time, not bind time. Returning true consumes
                // the press, so releasing it does not also fire the tap handler.
                listener.onItemLongClick(v, holder.getPosition());
            }
            // Without a listener the press is not consumed.
            return listener != null;
        });


    }

    /**
     * Takes effect for presses after this call, since the long-press lambda reads the field only
     * when pressed.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
