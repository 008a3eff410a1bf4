/*
 * Lists a feeder's feeding plans; each row is a map with id, trigger_time, weight, switch and
 * play_url. The interactive flag, fixed at construction, picks which server calls the row's switch
 * and long-press delete use. Interactive rows send a numeric trigger status, and the others send a
 * voice flag together with the play URL. Every reply passes through deliverResult. On SUCCESS a
 * deleted row is removed and the optional data-changed listener runs; on failure the message is
 * toasted and a toggled switch is put back. Row taps go to the optional item-click listener.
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

import java.util.Map;

public class PetFeedPlanAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {
    private Activity activity;
    private String deviceId;

    /**
     * This flag also picks the delete-confirmation text, so one adapter instance never mixes the
     * two kinds of plan.
     */
    private final boolean interactive;

    public interface OnItemClickListener {
        void onItemClick(Map<String, Object> value, int index);
    }

    public PetFeedPlanAdapter(Activity activity, String deviceId, boolean interactive) {
        super(activity, R.layout.pet_feed_plan_item_view);
        this.activity = activity;
        this.deviceId = deviceId;
        this.interactive = interactive;
    }

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    public void setDataChangedListener(OnDataChangedListener listener) {
        this.dataChangedListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Both listeners may stay null, and every call site checks for null before using them.
     */
    private OnDataChangedListener dataChangedListener;
    private OnItemClickListener itemClickListener;

    /**
     * 删除计划
     */
    private void deletePlan(Map<String, Object> item){
        // The plan id is read with an Integer cast, so it must be stored as an Integer; a missing
        // id throws when unboxed.
        ApiClient.getInstance().deleteSchedule("PetFeedPlanActivity", deviceId, (Integer) item.get("id"),
                apiResult -> {
                    ApiClient.getInstance().deliverResult(apiResult, resultCode -> {
                        if(resultCode == ApiResult.ResultCode.SUCCESS){
                            removeItem(item);
                            if (dataChangedListener != null){
                                dataChangedListener.onDataChanged();
                            }
                        }else {
                            ToastUtils.show(resultCode.getMessage());
                        }
                    });
                });
    }
    private void deleteInteractivePlan(Map<String, Object> item){
        // This call sends only the plan id, with no device id; its reply is handled exactly as in
        // deletePlan.
        ApiClient.getInstance().fetchItemById("PetFeedPlanActivity", (Integer) item.get("id"),
                apiResult -> {
                    ApiClient.getInstance().deliverResult(apiResult, resultCode -> {
                        if(resultCode == ApiResult.ResultCode.SUCCESS){
                            removeItem(item);
                            if (dataChangedListener != null){
                                dataChangedListener.onDataChanged();
                            }
                        }else {
                            ToastUtils.show(resultCode.getMessage());
                        }
                    });
                });
    }

    /**
     * 更新互动模式
     */
    private void toggleInteractive(ItemViewHolder holder, Switch switch_open, int status, Map<String, Object> item) {
        // The loading dialog is shown before the request and dismissed first in the callback,
        // whatever the result.
        DialogHelper.getInstance().showLoadingDialog(activity);
        // The plan's current time and weight are sent along with the new status. The weight goes
        // through String.valueOf, so a missing weight is sent as the text "null".
        ApiClient.getInstance().updateTrigger("PetFeedPlanActivity", (Integer) item.get("id"), deviceId,
                (String)item.get("trigger_time"), String.valueOf(item.get("weight")), status,
                result -> {
                    DialogHelper.getInstance().dismissDialog();
                    ApiClient.getInstance().deliverResult(result, code -> {
                        // The switch already shows the new state when this runs, so on failure it
                        // is set to the opposite of the tapped switch. For example, turning it on
                        // sends status 1, and a failed reply sets it back to off.
                        if(code != ApiResult.ResultCode.SUCCESS){
                            ((Switch) holder.getView(R.id.switch_open)).setChecked( !switch_open.isChecked());
                            ToastUtils.show(code.getMessage());
                        }
                    });
                });
    }
    /**
     * 更新提示音
     */
    private void toggleVoice(ItemViewHolder holder,Switch switch_open, String voiceOpen ,Map<String, Object> item) {
        DialogHelper.getInstance().showLoadingDialog(activity);
        ApiClient.getInstance().updateAlarm("PetFeedPlanActivity", (Integer) item.get("id"), deviceId,
                (String)item.get("trigger_time"), String.valueOf(item.get("weight")),
                voiceOpen, (String) item.get("play_url"),
                result -> {
                    DialogHelper.getInstance().dismissDialog();
                    ApiClient.getInstance().deliverResult(result, code -> {
                        // On success the switch is set to its own current state, so it keeps the
                        // user's choice.
                        if(code == ApiResult.ResultCode.SUCCESS){
                            ((Switch) holder.getView(R.id.switch_open)).setChecked(switch_open.isChecked());
                        }else {
                            ((Switch) holder.getView(R.id.switch_open)).setChecked( !switch_open.isChecked());
                            ToastUtils.show(code.getMessage());
                        }
                    });
                });
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
        // Only the string "1" turns the switch on; any other value, or a missing one, shows it
        // off.
        if("1".equals(MapUtils.getString(item, "switch"))) {
            ((Switch) holder.getView(R.id.switch_open)).setChecked(true);
        } else {
            ((Switch) holder.getView(R.id.switch_open)).setChecked(false);
        }
        holder.setText(R.id.feed_time, MapUtils.getString(item, "trigger_time"));
        // The weight is followed by the num_unit string, so a weight of 10 shows as 10 plus that
        // unit.
        holder.setText(R.id.feed_sum, MapUtils.getString(item, "weight") + activity.getString(R.string.num_unit));
        holder.getView(R.id.feedPlanLayout).setOnClickListener(v -> {
            if (itemClickListener != null){
                // The layout position is read when the click happens, not when the row was bound.
                itemClickListener.onItemClick(item, holder.getLayoutPosition());
            }
        });

        holder.setOnClickListener(R.id.switch_open, v -> {
            if (interactive){
                // A Switch has already toggled by the time its click listener runs, so isChecked
                // gives the new state. On maps to 1 or "1", and off maps to 0 or "0".
                toggleInteractive(holder, (Switch) v, ((Switch)v).isChecked() ? 1:0, item);
            }else {
                toggleVoice(holder, (Switch) v, ((Switch)v).isChecked() ? "1":"0", item);
            }
        });

        holder.setOnLongClickListener(R.id.feedPlanLayout, v -> {
            DialogHelper.getInstance().showConfirmMessage(activity,activity.getString(interactive ? R.string.feed_interactive_delete : R.string.feed_plan_delete),
                    activity.getString(R.string.setting_sign_out_cancel),
                    activity.getString(R.string.setting_sign_out_sure),
                    false, code -> {
                        // Only the right-hand button deletes, and interactive picks which server
                        // call removes the plan.
                        if (code == DialogHelper.ButtonType.RIGHT) {
                            if (interactive){
                                deleteInteractivePlan(item);
                            }else {
                                deletePlan(item);
                            }
                        }
                    });
            return true;
        });
    }
}
