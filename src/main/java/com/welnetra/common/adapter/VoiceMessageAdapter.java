/*
 * Lists a device's voice, video or text messages with a type icon, a title, a switch and, for most
 * device types, the trigger time and repeat days. For an I9MAX device the date row is hidden and
 * the nickname is shown in its place. A long press confirms and then deletes the message. The
 * switch sends an update with the new on/off value, and a row tap goes to the
 * OnVoiceItemClickListener. The map changes only after the server reports success.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.widget.Switch;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.util.DialogHelper;

import java.util.Map;

public class VoiceMessageAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {


    private Activity activity;
    private String deviceId;
    private OnVoiceItemClickListener clickListener;
    private DeviceType deviceType;
    /**
     * Day names from R.array.week, indexed by the day numbers in "cycle".
     */
    private String[] weekArr;

    public VoiceMessageAdapter(Activity context, String deviceId, DeviceType deviceType) {
        super(context, R.layout.adapter_voice);
        this.activity = context;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.weekArr = context.getResources().getStringArray(R.array.week);
    }

    /**
     * Receives the tapped message map and its current layout position.
     */
    public interface OnVoiceItemClickListener {
        void onItemClick(Map<String, Object> tempContent, int position);

    }

    /**
     * Sends the message id and the device id through queryDeviceItem; on SUCCESS the row's map is
     * removed from the adapter, and otherwise the message is toasted.
     */
    private void deleteVoiceMessage(Map<String, Object> map) {
        ApiClient.getInstance().queryDeviceItem("VoiceMessageActivity", MapUtils.getString(map, "id"),
                deviceId, result ->
                        ApiClient.getInstance().deliverResult(result, apiResult -> {
                            if (apiResult == ApiResult.ResultCode.SUCCESS) {
                                removeItem(map);
                            } else {
                                ToastUtils.show(apiResult.getMessage());
                            }
                        }));
    }

    public void setClickListener(OnVoiceItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> map, int pos) {
        holder.setText(R.id.voice_content, MapUtils.getString(map, "title"));
        // "msg_type" must be numeric; 1 shows the voice icon, 2 the video icon, and any other
        // number the text icon.
        if (1 == Integer.valueOf(MapUtils.getString(map, "msg_type"))) {
            holder.setImageRes(R.id.iv_type, R.drawable.mes_icon_voice);
        } else if (2 == Integer.valueOf(MapUtils.getString(map, "msg_type"))) {
            holder.setImageRes(R.id.iv_type, R.drawable.mes_icon_video);
        } else {
            holder.setImageRes(R.id.iv_type, R.drawable.mes_icon_text);
        }
        if ("1".equals(MapUtils.getString(map, "switch"))) {
            ((Switch) holder.getView(R.id.switch_open)).setChecked(true);
        } else {
            ((Switch) holder.getView(R.id.switch_open)).setChecked(false);
        }
        // On an I9MAX device the time slot shows the nickname and the date row is hidden.
        if (DeviceType.isI9MAX(deviceType)) {
            holder.setVisible(R.id.voice_date, false);
            holder.setText(R.id.voice_time, MapUtils.getString(map, "nickname"));
        } else {
            holder.setVisible(R.id.voice_date, true);
            holder.setText(R.id.voice_time, MapUtils.getString(map, "trigger_time"));
            String cycle = MapUtils.getString(map, "cycle");
            if (!cycle.isEmpty()) {
                // strip the surrounding brackets of the day list
                cycle = cycle.substring(1, cycle.length() - 1);
                // Checked first because a full week would otherwise fall through to the day-by-day
                // list; for example "[0,1,2,3,4,5,6]" becomes "0,1,2,3,4,5,6" and shows every_day.
                if (cycle.contains("0") && cycle.contains("1") && cycle.contains("2") && cycle.contains("3")
                        && cycle.contains("4") && cycle.contains("5") && cycle.contains("6")) {
                    holder.setText(R.id.voice_date, context.getString(R.string.every_day));
                } else if (cycle.contains("0") && cycle.contains("6") && !cycle.contains("1") && !cycle.contains("2") && !cycle.contains("3")
                        && !cycle.contains("4") && !cycle.contains("5")) {
                    holder.setText(R.id.voice_date, context.getString(R.string.weekend));
                } else if (cycle.contains("1") && cycle.contains("2") && cycle.contains("3") && cycle.contains("4") && cycle.contains("5")
                        && !cycle.contains("0") && !cycle.contains("6")) {
                    holder.setText(R.id.voice_date, context.getString(R.string.work_day));
                } else {
                    // The day-by-day path mirrors TimingPlanAdapter: a part longer than one
                    // character, such as " 4", drops its first character to give index 4.
                    String[] days = cycle.split(",");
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
            }

        }

        holder.setOnLongClickListener(R.id.voiceLayout, v -> {
            DialogHelper.getInstance().showConfirmMessage(activity,
                    (activity).getString(R.string.voice_delete),
                    (activity).getString(R.string.setting_sign_out_cancel),
                    (activity).getString(R.string.setting_sign_out_sure),
                    Boolean.FALSE, buttonType -> {
                        // Only the confirm button deletes; the dialog is built with Boolean.FALSE,
                        // as in the timed task list.
                        if (buttonType == DialogHelper.ButtonType.RIGHT)
                            deleteVoiceMessage(map);
                    });
            return true;
        });

        holder.getView(R.id.voiceLayout).setOnClickListener(v -> {
            if (null != clickListener) {
                clickListener.onItemClick(map, holder.getLayoutPosition());
            }
        });

        // Sends the id, device, lock user, the switch's new state as 1 or 0 and the message type;
        // the other fields are passed as null or empty strings.
        holder.setOnClickListener(R.id.switch_open, v -> {
            ApiClient.getInstance().updateTimedPush("VoiceMessageActivity", Integer.valueOf(MapUtils.getString(map, "id")),
                    deviceId, MapUtils.getString(map, "lock_user_id"),
                    null, null, null, null, null,
                    ((Switch) v).isChecked() ? 1 : 0, Integer.valueOf(MapUtils.getString(map, "msg_type")),
                    null, "", "",
                    result -> ApiClient.getInstance().deliverResult(result, apiResult -> {
                        if (apiResult != ApiResult.ResultCode.SUCCESS) {
                            // revert the switch when the request fails
                            ((Switch) holder.getView(R.id.switch_open)).setChecked(!((Switch) v).isChecked());
                            ToastUtils.show(apiResult.getMessage());
                        } else {
                            // On success the new state is written back as "1" or "0" so later
                            // rebinds keep it.
                            map.put("switch", ((Switch) v).isChecked() ? "1" : "0");
                        }
                    }));
        });
    }

}
