/*
 * Lists go-home plans, where each map carries a nickname, begin and end times, an on/off "switch"
 * and a "cycle" of weekday numbers. convert fills these in and wires three actions. A long press
 * asks for confirmation and then deletes the plan through deletePlan. A tap forwards the map and
 * position to the plan listener. Toggling the switch sends the new state to the server and flips
 * it back if the call fails.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.widget.Switch;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.StringChecks;

import java.util.Map;

public class GoHomePlanAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Activity activity;
    private PlanClickListener planClickListener;
    private String[] weekNames;

    public GoHomePlanAdapter(Activity activity) {
        super(activity, R.layout.rv_go_home_plan_item_view);
        this.activity = activity;
        // Loaded once and indexed by the day digits in "cycle", so entries 0 through 6 must exist;
        // the weekend test below treats 0 and 6 as the weekend.
        weekNames = activity.getResources().getStringArray(R.array.week);
    }

    @Override
    protected void convert(final ItemViewHolder holder, final Map<String, Object> itemData, int position) {
        holder.setText(R.id.user_name, MapUtils.getString(itemData, "nickname"));
        holder.setImageRes(R.id.iv_type, R.drawable.mes_icon_voice);
        holder.setText(R.id.voice_time, MapUtils.getString(itemData, "begin") + "-" + MapUtils.getString(itemData, "end"));

        // "switch" must be stored as an Integer, because a String or null value throws on this
        // cast.
        if (1 == (int) itemData.get("switch")) {
            holder.setChecked(R.id.switch_open, true);
        } else {
            holder.setChecked(R.id.switch_open, false);
        }

        String cycle = MapUtils.getString(itemData, "cycle");
        // The first and last characters are dropped, so "[1,3,5]" becomes "1,3,5". The tests below
        // are substring checks on that text.
        if (!cycle.isEmpty()) {
            String cycles = cycle.substring(1, cycle.length() - 1);
            // Exactly 0 and 6 gives the weekend label, and exactly 1 to 5 gives the work-day
            // label. For example, "0,6" shows weekend, while "0,1,6" falls through to listing the
            // days.
            if (cycles.contains("0") && cycles.contains("6") && !cycles.contains("1") && !cycles.contains("2") && !cycles.contains("3") && !cycles.contains("4") && !cycles.contains("5")) {
                holder.setText(R.id.voice_date, context.getString(R.string.weekend));
            } else if (cycles.contains("1") && cycles.contains("2") && cycles.contains("3") && cycles.contains("4") && cycles.contains("5") && !cycles.contains("0") && !cycles.contains("6")) {
                holder.setText(R.id.voice_date, context.getString(R.string.work_day));
            } else {
                // Each comma-separated piece names a day. A one-character piece is used as is, and
                // a longer one drops its first character, so "1, 3" yields "1" and "3" and shows
                // weekNames[1] and weekNames[3], each followed by a space.
                String dayName[] = cycles.split(",");
                StringBuilder sb = new StringBuilder();
                for (String day : dayName) {
                    if (!StringChecks.isEmptyOrNullString(day)) {
                        if (1 == day.length()) {
                            sb.append(weekNames[Integer.valueOf(day)]);
                            sb.append(" ");
                        } else {
                            sb.append(weekNames[Integer.valueOf(day.substring(1))]);
                            sb.append(" ");
                        }
                    }
                }
                holder.setText(R.id.voice_date, sb.toString());
            }
        }

        // Only the right-hand (confirm) button deletes. Returning true consumes the long press, so
        // the row's tap handler does not also fire.
        holder.setOnLongClickListener(R.id.voiceLayout, v -> {
            DialogHelper.getInstance().showConfirmMessage(activity, activity.getString(R.string.go_home_item_plan),
                    activity.getString(R.string.setting_sign_out_cancel), activity.getString(R.string.setting_sign_out_sure), false,
                    type -> {
                        if (type == DialogHelper.ButtonType.RIGHT) {
                            deletePlan(itemData);
                        }
                    });
            return true;
        });

        holder.getView(R.id.voiceLayout).setOnClickListener(v -> {
            if (planClickListener != null) {
                // The layout position is read at tap time, so it reflects rows removed after
                // binding.
                planClickListener.onPlanClick(itemData, holder.getLayoutPosition());
            }
        });

        // The switch has already toggled when the click fires, so isChecked is the new state:
        // checked sends 1 and unchecked sends 0. On failure, the switch is set to the opposite of
        // that state, restoring the old value, and the server message is shown.
        holder.setOnClickListener(R.id.switch_open, v -> ApiClient.getInstance().setSwitch("VoiceMessageActivity", MapUtils.getString(itemData, "id"),
                ((Switch) v).isChecked() ? 1 : 0, result -> ApiClient.getInstance().deliverResult(result, resultCode -> {
                    if (resultCode != ApiResult.ResultCode.SUCCESS) {
                        ((Switch) holder.getView(R.id.switch_open)).setChecked(!((Switch) v).isChecked());
                        ToastUtils.showToast(resultCode.getMessage());
                    }
                })));

    }

    /**
     * The row leaves the adapter only after the server reports SUCCESS; otherwise the message is
     * shown and the row stays.
     */
    private void deletePlan(final Map<String, Object> itemData) {
        ApiClient.getInstance().removeById("GoHomePlanActivity", MapUtils.getString(itemData, "id"), result ->
                ApiClient.getInstance().deliverResult(result, resultCode -> {
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        removeItem(itemData);
                    } else {
                        ToastUtils.showToast(resultCode.getMessage());
                    }
                }));
    }

    public void setPlanClickListener(PlanClickListener planClickListener) {
        this.planClickListener = planClickListener;
    }

    public interface PlanClickListener {
        void onPlanClick(Map<String, Object> planMap, int position);
    }
}
