/*
 * Lists messages in a pull-to-refresh list whose ListParams point at ApiClient's videoUrl. A
 * tapped message is routed to a sensor, lock record or event screen according to its type and
 * device type. The list refreshes on every onResume, on an OK return from the screens started with
 * request code 1, on most broadcast results, and after the nav bar's right text runs
 * clearAllUnread. Each list response is followed by refreshUnread through the options callback.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.MessageListAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.Map;

public class MessageActivity extends BaseActivity  implements View.OnClickListener, MessageListAdapter.OnMessageClickListener {

    protected CommonNavBar navBar;

    private UniversalRVWithPullToRefresh messageList;
    /**
     * The list config passed to bindAdapter, built once in initList.
     */
    private ListParams config;
    private MessageListAdapter adapter;

    private void initList() {
        config = new ListParams();
        config.setEmptyStyle(EmptyLayout.EmptyType.NO_RECORD);
        // The list fetches from videoUrl, with type and time-range extras built with every filter
        // left null.
        config.setMessage(ApiClient.getInstance().videoUrl);
        config.setExtras(ApiClient.getInstance().buildTypeTimeRangeParams(null, null, null, null));
        config.setTexts("videos");
        config.setTitle("MessageFragment");
        config.setHint("page");
        adapter = new MessageListAdapter(this);
        adapter.setListener(this);
        // Runs after each list response: refreshUnread is called, and stopPlayback closes the
        // pairing started by registerMediaListener below, whatever the result.
        config.setOptions(entity -> ApiClient.getInstance().deliverResult(entity, result -> {
            refreshUnread();
            stopPlayback();
        }));
        registerMediaListener();
        // bindAdapter needs messageList, which initView assigns before calling initList.
        messageList.bindAdapter(config, adapter);
    }

    private void markRead(String deviceId) {
        // Sends queryDeviceTimeline for the device under the "MessageFragment" tag. The result
        // callback does nothing, so a failure is not reported.
        ApiClient.getInstance().queryDeviceTimeline("MessageFragment", deviceId, entity -> ApiClient.getInstance().deliverResult(entity, result -> {
        }));
    }

    @Override
    protected void initView() {
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
        setWindowFlags(WindowManager.LayoutParams.FLAG_SECURE);
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoTextOnly(getString(R.string.all_look), getString(R.string.main_nav_message));
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.all_look), getString(R.string.main_nav_message));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                //设置消息全部已读
                clearAllUnread();
            } else if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
        messageList = (UniversalRVWithPullToRefresh) viewFinder.getView(R.id.recycle_view);
        initList();
    }


    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 查询未读消息数
     */
    public void refreshUnread() {
        ApiClient.getInstance().fetchNotice("MessageFragment", entity ->  ApiClient.getInstance().deliverResult(entity, result -> {
            if (result == ApiResult.ResultCode.SUCCESS) {
                Map map = MapUtils.getMap(entity.getResultMap(), "data");
                // The (int) cast unboxes, so a success response must carry an integer "unread"
                // inside "data"; a missing value throws.
                int isException = ((int) map.get("unread"));
            } else {
                LogUtils.info(result.getMessage());
            }
        }));
    }

    @Override
    public void onNetResult(NetEntity netEntity) {
        super.onNetResult(netEntity);
        LogUtils.debug("接收广播" + netEntity.getTaskId());
        // The two network-state task ids are only logged. Any other id shows the loading dialog
        // and refreshes the list.
        if ("NetWorkStateSucc".equals(netEntity.getTaskId())) {
            LogUtils.info("NET_WORK_STATE_SUCCES");
        } else if ("NetWorkStateFail".equals(netEntity.getTaskId())) {
            LogUtils.info("NET_WORK_STATE_FAIL");
        } else {
            DialogHelper.getInstance().showLoadingDialog(MessageActivity.this);
            messageList.startRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1, which the lock record and event screens are
        // started with, refreshes here.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 1) {
                    if (messageList != null) {
                        messageList.startRefresh();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume refreshes every time the screen comes to the front. The null check covers a
        // call before initView has assigned messageList.
        if (messageList != null) {
            messageList.startRefresh();
        }
    }

    @Override
    public void onMessageClick(Map<String, Object> item, String createTime) {
        // isFastClick drops repeated taps so that one message does not open two screens.
        if (AndroidUtils.isFastClick()) return;
        // 从消息跳转传递过来的设备信息
        CameraBean msgDeviceInfo = new CameraBean();
        // The same device_id fills both the camera id and the child device id.
        msgDeviceInfo.setCameraId((String) item.get("device_id"));
        msgDeviceInfo.setChildDeviceId((String) item.get("device_id"));
        msgDeviceInfo.setTypeId((String) item.get("device_type"));
        msgDeviceInfo.setChildDeviceType(DeviceType.getDeveiceType((String) item.get("device_type")));
        if ("UNLOCK".equals(item.get("type")) || "MSG".equals(item.get("type"))) {
            // 网关子设备
            if (DeviceType.isGatewayCildDevice(msgDeviceInfo.getDeviceType())) {
                markRead(msgDeviceInfo.getCameraId());

                Intent toSensor = new Intent();
                toSensor.setClass(this, SensorActivity.class);
                toSensor.putExtra("intent_bean", msgDeviceInfo);
                toSensor.putExtra("DEVICE_ITEM", (Serializable) item);
                startActivity(toSensor);
            }else {
                Intent toLockRecord = new Intent(this, LockRecordActivity.class);
                toLockRecord.putExtra("intent_bean", msgDeviceInfo);
                // status is unboxed, so every message routed here must carry an integer "status".
                toLockRecord.putExtra("intent_int", (int) item.get("status"));
                toLockRecord.putExtra("intent_string", (String) item.get("type"));
                startActivityForResult(toLockRecord, 1);
            }
        } else {
            Intent toAtmosphere = new Intent(this, EventMessageActivity.class);
            toAtmosphere.putExtra("intent_bean", msgDeviceInfo);
            toAtmosphere.putExtra("DATE", createTime);
            toAtmosphere.putExtra("VIDEO_ID", String.valueOf(item.get("id")));
            toAtmosphere.putExtra("intent_string", (String) item.get("video_url"));
            // video_name is the current thread's CPU time in milliseconds as a string, not a
            // wall-clock time.
            toAtmosphere.putExtra("video_name", String.valueOf(SystemClock.currentThreadTimeMillis()));
            toAtmosphere.putExtra("intent_int", (int) item.get("status"));
            startActivityForResult(toAtmosphere, 1);
        }
    }

    /**
     * 标记所有消息已读
     */
    public void clearAllUnread() {
        DialogHelper.getInstance().showLoadingDialog(this);
        // The request sent is fetchDeviceTypes under the "MessageFragment" tag. The loading dialog
        // is dismissed on every result, and only success refreshes the list.
        ApiClient.getInstance().fetchDeviceTypes("MessageFragment", entity -> ApiClient.getInstance().deliverResult(entity, result -> {
            DialogHelper.getInstance().dismissDialog();
            if (result == ApiResult.ResultCode.SUCCESS) {
                messageList.startRefresh();
            } else {
                LogUtils.info(result.getMessage());
            }
        }));
    }
}
