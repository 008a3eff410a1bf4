/*
 * Lists the user's live sessions with title, formatted start time and cover, and handles stopping
 * or resuming them. The switch icon asks for confirmation, then stops the live. Tapping a row
 * whose live_type is "1" offers either to stop it and start a new one or to reopen it in
 * TXLiveRoomActivity; other rows open LiveRoomActivity directly. Stopping sends two independent
 * requests with the same device id: one takes the live's commodities down, the other ends the
 * stream. Only the end-stream result decides whether to refresh the owning activity's list or move
 * on to StartLiveActivity.
 */
package com.selvomex.live.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.ClickThrottle;
import com.welnetra.common.util.DateUtil;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.PopAnimations;
import com.selvomex.live.R;
import com.selvomex.live.activity.LiveRoomActivity;
import com.selvomex.live.activity.MyLiveActivity;
import com.selvomex.live.activity.StartLiveActivity;
import com.selvomex.live.activity.TXLiveRoomActivity;

import java.util.Map;

/**
 * 我的预定列表
 *
 */
public class MyLiveAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private MyLiveActivity activity;

    public MyLiveAdapter(MyLiveActivity activity) {
        super(activity, R.layout.adapter_my_live_item);
        this.activity = activity;
    }

    public void setListener(final MyLiveListener listener) {

    }

    public interface MyLiveListener {

    }

    /**
     * outClick is handed to the dialog helper unchanged. Only the right-hand confirm button stops
     * the live, followed by a list refresh rather than a new live.
     */
    public void showStopDialog(boolean outClick, final String deviceId) {
        DialogHelper.getInstance().showConfirmMessage(activity, activity.getResources().getString(R.string.close_live),
                activity.getResources().getString(R.string.setting_sign_out_cancel), activity.getResources().getString(R.string.setting_sign_out_sure), outClick,
                new DialogHelper.ClickCallback() {
                    @Override
                    public void onClick(DialogHelper.ButtonType buttonType) {
                        if (buttonType == DialogHelper.ButtonType.RIGHT) {
                            //关闭直播
                            if (ClickThrottle.isWithinInterval(800)) {
                                return;
                            }
                            stopLive(deviceId, false);
                        }
                    }
                });
    }

    /**
     * comeLive chooses what follows a successful end: true opens StartLiveActivity with live_type
     * 1, false refreshes the activity's list. The two requests below are sent back to back without
     * waiting for each other, and each callback calls dismissDialog on the shared loading dialog.
     */
    public void stopLive(String device_id, final boolean comeLive) {

        // A null or empty device id returns before any dialog is shown or request is sent.
        if (TextUtils.isEmpty(device_id)) return;
        DialogHelper.getInstance().showLoadingDialog(activity);

        // 下架直播商品
        ApiClient.getInstance().updateCommodities("stopLive", device_id, null,
                entity -> {
                    ApiClient.getInstance().deliverResult(entity,
                            resultCode -> {
                                DialogHelper.getInstance().dismissDialog();
                                switch (resultCode) {
                                    case SUCCESS:

                                        break;
                                    case FAIL:

                                        break;
                                }
                            });
                });

        // 关播
        ApiClient.getInstance().endLiveStream("stopLive", device_id,
                entity -> {
                    ApiClient.getInstance().deliverResult(entity,
                            resultCode -> {
                                DialogHelper.getInstance().dismissDialog();
                                switch (resultCode) {
                                    case SUCCESS:

                                        // Starting a new live or refreshing only happens once the
                                        // end-stream call reports SUCCESS.
                                        if (comeLive) {
                                            Intent intent = new Intent(activity, StartLiveActivity.class);
                                            intent.putExtra("live_type", 1);
                                            activity.startActivity(intent);
                                        } else {
                                            activity.recycleView.startRefresh();
                                        }
                                        break;
                                    // A FAIL result toasts a retry message; other result codes
                                    // only dismiss the dialog.
                                    case FAIL:
                                        ToastUtils.showToast(activity, "请求失败请重试");
                                        break;
                                }
                            });
                });
    }

    /**
     * The left button (cancel label) stops the current live and then continues to
     * StartLiveActivity. The right button (recover label) reopens the room in TXLiveRoomActivity
     * with the item's fields as extras. Each button is throttled to 500 ms.
     */
    public void showManageDialog(boolean outClick, final Map<String, Object> item) {
        DialogHelper.getInstance().showConfirmMessage(activity, activity.getResources().getString(R.string.mobile_manage_living),
                activity.getResources().getString(R.string.mobile_manage_cancel), activity.getResources().getString(R.string.mobile_manage_recover), outClick,
                new DialogHelper.ClickCallback() {
                    @Override
                    public void onClick(DialogHelper.ButtonType buttonType) {

                        String device_id = MapUtils.getString(item, "device_id");

                        if (buttonType == DialogHelper.ButtonType.LEFT) {
                            if (ClickThrottle.isWithinInterval(500)) return;
                            stopLive(device_id, true);
                        }
                        if (buttonType == DialogHelper.ButtonType.RIGHT) {
                            if (ClickThrottle.isWithinInterval(500)) return;

                            Intent intent = new Intent(activity, TXLiveRoomActivity.class);
                            PopAnimations.putLiveExtras(intent, item);
                            activity.startActivity(intent);


                        }
                    }
                });
    }

    @Override
    protected void convert(ItemViewHolder viewHolder, final Map<String, Object> entity, final int position) {
        viewHolder.setText(R.id.tv_name, (String) entity.get("title"));
        String begin_time = MapUtils.getString(entity, "begin_time");
        // begin_time is read as a string and passed to DateUtil.formatSeconds for display.
        viewHolder.setText(R.id.tv_time, DateUtil.formatSeconds(begin_time));

        ImageLoader.loadTransparentImage((ImageView) viewHolder.getView(R.id.iv_icon_live), (String) entity.get("image"));

        // The switch icon itself is not throttled; throttling applies only when the dialog's
        // confirm button is pressed.
        viewHolder.setOnClickListener(R.id.iv_switch, v -> {
            showStopDialog(false, MapUtils.getString(entity, "device_id"));
        });
        viewHolder.setOnClickListener(R.id.liveLayout, v -> {
            if (ClickThrottle.isWithinInterval(800)) return;
            // Only a live_type of exactly "1" goes through the manage dialog; any other value
            // opens the viewer room directly.
            if (MapUtils.getString(entity, "live_type").equals("1")) {
                showManageDialog(false, entity);
            } else {
                Intent intent = new Intent(activity, LiveRoomActivity.class);
                PopAnimations.putLiveExtras(intent, entity);
                activity.startActivity(intent);
            }
        });


    }

}
