/*
 * Runs a message tab that shows event and video messages in a pull-to-refresh list and keeps the
 * host's bottom-nav unread dot in step with the server. initViews sets the secure window flag,
 * wires the nav bar's right text to markAllRead, and calls initList, which configures a
 * ListParams, shows loading and binds the list to a MessageListAdapter. Every list response calls
 * fetchUnreadCount and dismisses the loading view. The list refreshes on lazyLoad, when the tab is
 * shown again, on broadcast entities other than the two network-state ids, and when a detail
 * screen started with request code 1 returns RESULT_OK. The host activity is cast to HomeActivity
 * throughout, so the fragment must be hosted by one.
 */
package com.welnetra.common.ui.fragment;

import android.app.Activity;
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
import com.welnetra.common.ui.activity.EventMessageActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.LockRecordActivity;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.Map;

/**
 * 消息fragment
 */

public class MessageFragment extends BaseFragment implements View.OnClickListener, MessageListAdapter.OnMessageClickListener {

    /**
     * Built once in initList and handed to bindAdapter together with messageAdapter; it carries
     * the endpoint, request extras, response data key, tag and page key for the list widget.
     */
    private ListParams listConfig;

    protected CommonNavBar navBar;
    private MessageListAdapter messageAdapter;
    private UniversalRVWithPullToRefresh pullRefreshList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initViews() {
        // FLAG_SECURE is applied to the host window here and again in onHiddenChanged each time
        // the tab becomes visible.
        int flag = WindowManager.LayoutParams.FLAG_SECURE;
        if (getActivity() != null)
            ((HomeActivity) getActivity()).setWindowFlags(flag);
        navBar = (CommonNavBar) viewHolder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoTextOnly(getString(R.string.all_look), getString(R.string.main_nav_message));
        // Only a tap on the right text reacts, by marking every message read; other nav bar
        // positions are ignored.
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                markAllRead();
            }
        });
        pullRefreshList = (UniversalRVWithPullToRefresh) viewHolder.getView(R.id.recycle_view);
        initList();
    }

    @Override
    protected void initData() {
    }

    private void initList() {
        listConfig = new ListParams();
        listConfig.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        // The endpoint is videoUrl, and the extras come from buildTypeTimeRangeParams with all
        // four filters passed as null.
        listConfig.setMessage(ApiClient.getInstance().videoUrl);
        listConfig.setExtras(ApiClient.getInstance().buildTypeTimeRangeParams(null, null, null, null));
        listConfig.setTexts("videos"); //获取数据标识key
        listConfig.setTitle("MessageFragment");
        listConfig.setHint("page");
        messageAdapter = new MessageListAdapter(getActivity());
        messageAdapter.setListener(this);
        // Runs for each list response: whatever result code deliverResult reports, the unread
        // count is fetched again and the loading shown before binding is dismissed, so a failed
        // load still clears the loading view.
        listConfig.setOptions(netEntity -> {
            ApiClient.getInstance().deliverResult(netEntity, resultCode -> {
                fetchUnreadCount();
                dismissLoading();
            });
        });
        showLoading();
        pullRefreshList.bindAdapter(listConfig, messageAdapter);
    }

    @Override
    protected void lazyLoad() {
        // Skips the refresh when initViews has not yet created the list widget.
        if (pullRefreshList != null)
            pullRefreshList.startRefresh();
    }

    @Override
    public void onClick(View v) {
    }


    /**
     * 获取未读消息提示
     */
    public void fetchUnreadCount() {
        // Reads data.unread from a successful notice response and shows the bottom-nav dot when it
        // is non-zero, e.g. unread 3 shows the dot and 0 hides it; a detached fragment skips the
        // update, and failures are only logged.
        LogUtils.debug("MessageFragment消息页开始获取未读消息");
        ApiClient.getInstance().fetchNotice("MessageFragment", entity -> {
            ApiClient.getInstance().deliverResult(entity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    Map resultMap = MapUtils.getMap(entity.getResultMap(), "data");
                    // The value must arrive as an Integer, because it is cast straight to int.
                    int unread = (int) resultMap.get("unread");
                    if (getActivity() != null) {
                        if (unread == 0)
                            ((HomeActivity)getActivity()).bottomNavView.setVisDot(false);
                        else
                            ((HomeActivity)getActivity()).bottomNavView.setVisDot(true);
                    }
                } else {
                    LogUtils.error(resultCode.getMessage());
                }
            });
        });
    }

    /**
     * 所有消息已读
     */
    public void markAllRead() {
        DialogHelper.getInstance().showLoadingDialog(getActivity());
        // The loading dialog is closed before the result is checked, so it closes on failure too;
        // on success the list refreshes and the dot is cleared at once.
        ApiClient.getInstance().fetchDeviceTypes("MessageFragment", entity -> {
            ApiClient.getInstance().deliverResult(entity, resultCode -> {
                DialogHelper.getInstance().dismissDialog();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    pullRefreshList.startRefresh();
                    if (getActivity() != null)
                        ((HomeActivity)getActivity()).bottomNavView.setVisDot(false);
                } else {
                    LogUtils.error(resultCode.getMessage());
                }
            });
        });
    }

    @Override
    public void onNetEntity(NetEntity netEntity) {
        // The two network-state task ids are only logged and return early; any other task id shows
        // the loading dialog and refreshes the list.
        super.onNetEntity(netEntity);
        LogUtils.info("接收广播" + netEntity.getTaskId());
        if ("NetWorkStateSucc".equals(netEntity.getTaskId())) { // 网络连接成功
            LogUtils.error("NET_WORK_STATE_SUCCES");
            return;
        } else if ("NetWorkStateFail".equals(netEntity.getTaskId())) { // 网络连接失败
            LogUtils.error("NET_WORK_STATE_FAIL");
            return;
        }
        DialogHelper.getInstance().showLoadingDialog(getActivity());
        pullRefreshList.startRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results count, and request code 1 is the one onMessageClick uses for both
        // detail screens, so returning from either screen refreshes the list.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 1: {
                if (pullRefreshList != null)
                    pullRefreshList.startRefresh();
                break;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible the secure flag is reapplied and the list reloads.
        if (!hidden) {
            int flag = WindowManager.LayoutParams.FLAG_SECURE;
            if (getActivity() != null)
                ((HomeActivity) getActivity()).setWindowFlags(flag);
            if (pullRefreshList != null)
                pullRefreshList.startRefresh();
        }
    }

    @Override
    public void onMessageClick(Map<String, Object> map, String time) {
        // Repeated taps that isFastClick reports are dropped, so one tap opens one screen.
        if (AndroidUtils.isFastClick())
            return;
        // The device id and device type must be Strings in the row map, because they are cast
        // directly.
        CameraBean bean = new CameraBean();
        bean.setCameraId((String) map.get("device_id"));
        bean.setTypeId((String) map.get("device_type"));
        // Rows of type UNLOCK or MSG open LockRecordActivity with their status and type; every
        // other type opens EventMessageActivity with date, video id, video URL and status.
        // "status" must be an Integer in both branches.
        if ("UNLOCK".equals(map.get("type")) || "MSG".equals(map.get("type"))) {
            Intent intent = new Intent(getActivity(), LockRecordActivity.class);
            intent.putExtra("intent_bean", bean);
            intent.putExtra("intent_int", (int) map.get("status"));
            intent.putExtra("intent_string", (String) map.get("type"));
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(getActivity(), EventMessageActivity.class);
            intent.putExtra("intent_bean", bean);
            intent.putExtra("DATE", time);
            intent.putExtra("VIDEO_ID", String.valueOf(map.get("id")));
            intent.putExtra("intent_string", ((String) map.get("video_url")));
            // currentThreadTimeMillis is the CPU time of the calling thread in milliseconds, not
            // wall-clock time.
            intent.putExtra("video_name", String.valueOf(SystemClock.currentThreadTimeMillis()));
            intent.putExtra("intent_int", (int) map.get("status"));
            startActivityForResult(intent, 1);
        }
    }
}
