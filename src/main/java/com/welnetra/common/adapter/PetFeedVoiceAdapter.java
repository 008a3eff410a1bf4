/*
 * Lists selectable alert sounds for a feeder and marks one row as chosen. Once selectedPosition is
 * set, the check mark follows it; until then it comes from each item's "selected" flag. Whatever
 * row convert marks is written back as the selected position and item, so later binds agree with
 * it. Tapping the mark uploads the sound's URL as the device's voice_url and moves the selection
 * on success. A long press confirms and then removes the sound. The context must be a
 * BaseActivity: its media listener is registered before each request and its playback is stopped
 * when the reply arrives.
 */
package com.welnetra.common.adapter;

import android.content.Context;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.ui.activity.BaseActivity;

import java.util.Map;

public class PetFeedVoiceAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private BaseActivity activity;
    /**
     * Index of the selected row for this adapter instance. -1 means
     * no choice yet, and convert then falls back to the items' "selected" flags.
     */
    private int selectedPosition = -1;
    /**
     * The map currently marked as chosen; its "selected" flag is reset to 0 when another sound is
     * picked.
     */
    private Map<String, Object> selectedItem;
    private OnVoiceActionListener voiceActionListener;

    public interface OnVoiceActionListener {
        void onVoiceItemClick(Map<String, Object> voiceItem, int position);

        void onSelectionChanged(boolean isSelected);
    }

    public PetFeedVoiceAdapter(Context context) {
        super(context, R.layout.pet_feed_voice);
        // Casting any other kind of Context throws ClassCastException here.
        activity = (BaseActivity) context;
    }

    /**
     * 删除声音
     */
    private void deleteVoice(int voiceId, int position) {
        activity.registerMediaListener();
        // The request carries the sound's id from the row; on SUCCESS the row at its bound
        // position is removed.
        ApiClient.getInstance().playMusic("PetFeedVoiceActivity", voiceId, result -> {
            activity.stopPlayback();
            ApiClient.getInstance().deliverResult(result, code -> {
                if (code == ApiResult.ResultCode.SUCCESS) {
                    remove(position);
                    // If the removed row was the selected one, the listener gets true and
                    // selectedPosition is left unchanged. Otherwise the selection resets to -1 and
                    // convert finds it again from the flags. For example, with row 2 selected,
                    // deleting row 0 gives -1, and the row flagged 1 is then marked at its new
                    // index 1.
                    if (position == selectedPosition && voiceActionListener != null) {
                        voiceActionListener.onSelectionChanged(true);
                    } else {
                        selectedPosition = -1;
                    }
                    notifyDataSetChanged();
                } else {
                    activity.showToast(code.getMessage());
                }
            });
        });
    }

    /**
     * 选择提示音
     */
    private void selectVoice(int position, String deviceId, String url, Map<String, Object> item) {
        activity.registerMediaListener();
        // The payload is built from the voice_url key and this sound's URL.
        String json = CommandBuilder.setSimpleField("voice_url", url);
        ApiClient.getInstance().uploadDeviceData("PetFeedVoiceActivity", deviceId, json, result -> {
            activity.stopPlayback();
            ApiClient.getInstance().deliverResult(result, code -> {
                if (code == ApiResult.ResultCode.SUCCESS) {
                    // Once selectedPosition is set, convert matches on it ahead of the "selected"
                    // flags. The previously selected item's flag is cleared.
                    if (selectedItem != null) {
                        selectedItem.put("selected", 0);
                    }
                    selectedPosition = position;
                    selectedItem = item;
                    item.put("selected", 1);
                    if (voiceActionListener != null) {
                        // The listener gets false after a new choice, and true only when the
                        // selected sound has been deleted.
                        voiceActionListener.onSelectionChanged(false);
                    }
                    notifyDataSetChanged();
                } else {
                    ToastUtils.show(code.getMessage());
                }
            });
        });
    }

    public void setVoiceActionListener(OnVoiceActionListener listener) {
        voiceActionListener = listener;
    }

    /**
     * Passing -1 hands the choice back to the items' "selected" flags; every row is redrawn.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
        LogUtils.d("喂食：生成View");
        holder.setText(R.id.tv_name, (String) item.get("name"));
        LogUtils.d("喂食机提示音当前position=" + position + ", mIsSelectedPosition=" + selectedPosition + ", isSelected=" + item.get("selected"));

        // The flag is read only while selectedPosition is -1, and then it must be an Integer,
        // since a missing flag throws on unboxing. The first flagged row found sets
        // selectedPosition, so a later row also flagged 1 shows gray.
        if ((-1 == selectedPosition && 1 == (int) item.get("selected")) || selectedPosition == position) {
            holder.setImageRes(R.id.iv_is_selected, R.drawable.equipment_icon_select);
            selectedPosition = position;
            selectedItem = item;
        } else {
            holder.setImageRes(R.id.iv_is_selected, R.drawable.equipment_icon_gray);
        }

        holder.setOnClickListener(R.id.iv_is_selected, v -> {
            // position is the one captured at bind time and is saved as the new selection on
            // success.
            selectVoice(position, (String) item.get("device_id"), (String) item.get("url"), item);
        });
        holder.setOnClickListener(R.id.rl_item, v -> {
            if (voiceActionListener != null) {
                voiceActionListener.onVoiceItemClick(item, position);
            }
        });
        holder.setOnLongClickListener(R.id.rl_item, v -> {
            DialogHelper.getInstance().showConfirmMessage(activity, activity.getString(R.string.voice_tips_sure),
                    activity.getString(R.string.setting_sign_out_cancel),
                    activity.getString(R.string.setting_sign_out_sure),
                    false, code -> {
                        if (code == DialogHelper.ButtonType.RIGHT) {
                            // The sound id must be stored as an Integer for this cast.
                            deleteVoice((int) item.get("id"), position);
                        }
                    });
            return true;
        });
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
