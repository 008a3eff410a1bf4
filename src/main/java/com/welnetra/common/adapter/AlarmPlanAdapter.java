/*
 * Shows each alarm plan of a camera as a row with its time span and weekdays, and deletes a plan
 * after a long press and a confirmation. convert reads start_time and end_time as minutes since
 * midnight and maps weekdays through the alarm_plan string array. It then wires a confirm dialog
 * whose right button calls removePlan. removePlan asks ApiClient to delete the plan for model's
 * camera and, on success, has the host reload its plans, so the adapter must be created by an
 * AlarmPlanActivity.
 */
package com.welnetra.common.adapter;

import android.app.Activity;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.ui.activity.AlarmPlanActivity;
import com.welnetra.common.util.DialogHelper;

import java.util.Map;

public class AlarmPlanAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {
    private Activity activity;
    /**
     * Camera whose id goes with every delete request.
     */
    private CameraBean model;

    public AlarmPlanAdapter(Activity activity, CameraBean model) {
        super(activity, R.layout.alarm_paln_item);
        this.activity = activity;
        this.model = model;
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {

        // Both times must be integer strings; a value that doesn't parse throws
        // NumberFormatException and stops the bind.
        Integer startTime = Integer.valueOf(MapUtils.getString(item, "start_time"));
        Integer endTime = Integer.valueOf(MapUtils.getString(item, "end_time"));
        String weekdaysString = MapUtils.getString(item, "weekdays");

        // "weekdays" is a comma-separated list of indexes into the alarm_plan array. For "0,2",
        // entries 0 and 2 are shown with a space between them. Each index must be within the array.
        String[] weekdays = weekdaysString.split(",");

        StringBuffer week = new StringBuffer();
        for (String weekday : weekdays) {
            String[] weekStrings = activity.getResources().getStringArray(R.array.alarm_plan);
            if (week.length() > 0) week.append(" ");
            week.append(weekStrings[Integer.valueOf(weekday)]);
        }

        // Minutes split into hours and minutes: a start of 90 and an end of 1305 show as
        // 01:30-21:45.
        holder.setText(R.id.plan_time, String.format("%02d:%02d", startTime / 60, startTime % 60) +
                "-" + String.format("%02d:%02d", endTime / 60, endTime % 60));
        holder.setText(R.id.plan_week, week.toString());
        // Only the dialog's right button deletes; returning false leaves the long press
        // unconsumed.
        holder.setOnLongClickListener(R.id.plan_item, view -> {
            DialogHelper.getInstance().showConfirmMessage(activity, activity.getString(R.string.plan_del_tv),
                    activity.getString(R.string.setting_sign_out_cancel), activity.getString(R.string.setting_sign_out_sure),
                    false, buttonType -> {
                        if (buttonType == DialogHelper.ButtonType.RIGHT) {
                            removePlan(item);
                        }
                    });
            return false;
        });
        holder.setOnClickListener(R.id.plan_item, view -> {

        });

    }

    /** Deletes the plan on the server; on success the screen loads its plans again, else the server's message shows. */
    private void removePlan(Map<String, Object> item) {
        // The plan is picked out by the camera id and the row's id field; the result code reaches
        // the lambda through deliverResult.
        ApiClient.getInstance().deleteAlarmPlan(AlarmPlanAdapter.class.getName(), model.getCameraId(), MapUtils.getString(item, "id"),
                entity -> ApiClient.getInstance().deliverResult(entity, code -> {
                    if (code == ApiResult.ResultCode.SUCCESS) {
                        ((AlarmPlanActivity) activity).reloadPlans();
                    } else {
                        ToastUtils.show(code.getMessage());
                    }
                }));
    }
}
