/*
 * Lists a device's timed tasks, with the action, the execution time, the enable switch and the
 * repeat days. A long press asks for confirmation and then sends a delete command for the task.
 * The switch sends the new on/off state, and a row tap hands the task to the
 * OnPlanItemClickListener. The map is updated or the row removed only after the server reports
 * success, so the list follows the server's state.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Switch;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.util.DialogHelper;

import java.util.Map;

public class TimingPlanAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {


    private Activity activity;
    private String deviceId;
    private OnPlanItemClickListener clickListener;
    /**
     * Day names from R.array.week, indexed by the day numbers in "repeat".
     */
    private String[] weekArr;

    public TimingPlanAdapter(Activity context, String deviceId) {
        super(context, R.layout.rv_go_home_plan_item_view);
        this.activity = context;
        this.deviceId = deviceId;
        this.weekArr = context.getResources().getStringArray(R.array.week);
    }

    /**
     * Receives the tapped task map and its current layout position.
     */
    public interface OnPlanItemClickListener {
        void onItemClick(Map<String, Object> tempContent, int position);

    }

    /**
     * Builds a SET_GATEWAY_DEL_TIME_TASK command holding the task id and uploads it for this
     * device. The row is removed only when the result is SUCCESS; otherwise the message is
     * toasted.
     */
    private void deleteTimingPlan(Map<String, Object> map) {
        String ordersJson = CommandBuilder.buildSingleField("SET_GATEWAY_DEL_TIME_TASK", "id", map.get("id"));
        ApiClient.getInstance().uploadDeviceData("TimingActivity", deviceId, ordersJson, result ->
                ApiClient.getInstance().deliverResult(result, apiResult -> {
                    if (apiResult == ApiResult.ResultCode.SUCCESS) {
                        removeItem(map);
                    } else {
                        ToastUtils.show(apiResult.getMessage());
                    }
                }));
    }

    public void setClickListener(OnPlanItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> map, int pos) {
        Map<String, String> todoMap = MapUtils.getMap(map, "todo");
        // For each entry with a non-empty value the status text is set again, so the last such
        // entry wins. "1" shows the open text and any other value shows the close text.
        if (!todoMap.isEmpty()) {
            for (Map.Entry<String, String> m : todoMap.entrySet()) {
                String key = m.getKey();
                String todo = todoMap.get(key);
                if (!TextUtils.isEmpty(todo)) {
                    holder.setText(R.id.tv_status, "1".equals(todo) ? context.getString(R.string.open_switch) : context.getString(R.string.close_switch));
                }
            }
        }
        holder.setText(R.id.user_name, MapUtils.getString(map, "execute_time"));
        holder.setImageRes(R.id.iv_type, R.drawable.mes_icon_voice);

        // The "switch" value must be a numeric string, or the cast and valueOf throw; 1 means
        // enabled and anything else shows the switch off.
        int switch_enable = (int) Integer.valueOf((String) map.get("switch"));
        if (1 == switch_enable) {
            holder.setChecked(R.id.switch_open, true);
        } else {
            holder.setChecked(R.id.switch_open, false);
        }
        String repeat = MapUtils.getString(map, "repeat");
        // An empty "repeat" means the task runs once.
        if (!repeat.isEmpty()) {
            // strip the surrounding brackets of the day list
            repeat = repeat.substring(1, repeat.length() - 1);
            // These checks look at single characters in the list, so "0,6" counts as the weekend
            // and "1,2,3,4,5" counts as work days.
            if (repeat.contains("0") && repeat.contains("6") && !repeat.contains("1") && !repeat.contains("2") && !repeat.contains("3")
                    && !repeat.contains("4") && !repeat.contains("5")) {
                holder.setText(R.id.voice_date, context.getString(R.string.weekend));
            } else if (repeat.contains("1") && repeat.contains("2") && repeat.contains("3") && repeat.contains("4") && repeat.contains("5")
                    && !repeat.contains("0") && !repeat.contains("6")) {
                holder.setText(R.id.voice_date, context.getString(R.string.work_day));
            } else {
                // Otherwise each day is mapped to a name; for "1, 3" the parts are "1" and " 3",
                // and the longer part loses its first character to give index 3.
                String[] days = repeat.split(",");
                StringBuilder stringBuilder = new StringBuilder();
                for (String day : days) {
                    if (StringChecks.isEmptyOrNullString(day)) {
                        continue;
                    }
                    if (day.length() == 1) {
                        stringBuilder.append(weekArr[Integer.valueOf(day)]);
                        stringBuilder.append(" ");
                    } else {
                        stringBuilder.append(weekArr[Integer.valueOf(day.substring(1))]);
                        stringBuilder.append(" ");
                    }
                }

                holder.setText(R.id.voice_date, stringBuilder.toString());
            }
        } else {
            holder.setText(R.id.voice_date, context.getString(R.string.execute_once));
        }


        holder.setOnLongClickListener(R.id.voiceLayout, v -> {
            DialogHelper.getInstance().showConfirmMessage(activity,
                    (activity).getString(R.string.timing_plan_del_tips),
                    (activity).getString(R.string.setting_sign_out_cancel),
                    (activity).getString(R.string.setting_sign_out_sure),
                    Boolean.FALSE, buttonType -> {
                        // Only the right-hand (confirm) button deletes; any other button just
                        // closes the dialog.
                        if (buttonType == DialogHelper.ButtonType.RIGHT)
                            deleteTimingPlan(map);
                    });
            return true;
        });

        holder.getView(R.id.voiceLayout).setOnClickListener(v -> {
            if (null != clickListener) {
                // The layout position is read when tapped rather than the pos from binding, so it
                // stays right after rows are removed.
                clickListener.onItemClick(map, holder.getLayoutPosition());
            }
        });

        holder.setOnClickListener(R.id.switch_open, v -> {
            // By the time this click runs the Switch already shows its new state, which is what is
            // sent.
            String switchValue = ((Switch) v).isChecked() ? "1" : "0";
            String ordersJson = CommandBuilder.changeGatewayTimeTask(new String[]{"id", "switch"}, map.get("id"), switchValue);
            ApiClient.getInstance().uploadDeviceData("TimingActivity", deviceId, ordersJson, result ->
                    ApiClient.getInstance().deliverResult(result, apiResult -> {
                        if (apiResult != ApiResult.ResultCode.SUCCESS) {
                            // revert the switch when the request fails
                            ((Switch) holder.getView(R.id.switch_open)).setChecked(!((Switch) v).isChecked());
                            ToastUtils.show(apiResult.getMessage());
                            return;
                        }
                        // Stored only on success, so a later rebind shows the state the server
                        // accepted.
                        map.put("switch", switchValue);
                    }));
        });
    }

}
