/*
 * Shows the white-user list for a device passed as a serializable CameraBean under "intent_bean".
 * It reuses the voice message layout, adapter and list request. The list is bound once from
 * initData. The right nav button opens AddWhiteUserActivity with request code 100, and only a
 * RESULT_OK reply with that code triggers a refresh. Row taps do nothing.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.adapter.VoiceMessageAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.Map;

public class WhiteUserActivity extends BaseActivity implements VoiceMessageAdapter.OnVoiceItemClickListener {

    private String tag = WhiteUserActivity.class.getName();
    private CameraBean deviceBean;
    private CommonNavBar navBar;
    private UniversalRVWithPullToRefresh listView;
    private VoiceMessageAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_message;
    }

    @Override
    protected void initIntent() {
        super.initIntent();
        // Uses the "intent_bean" key, unlike the voice message screen. A missing extra makes
        // loadList and the add button fail on deviceBean.
        deviceBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn, getString(R.string.white_user));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                // Both the back arrow and the system back key report RESULT_OK to the caller.
                setResult(RESULT_OK);
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                // Request code 100 must match the check in onActivityResult for the list to
                // refresh.
                startActivityForResult(new Intent(this, AddWhiteUserActivity.class).putExtra("intent_bean", deviceBean), 100);
            }
        });

        listView = (UniversalRVWithPullToRefresh) viewFinder.getView(R.id.recycle_list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved face (RESULT_OK from the add screen) reloads the list.
        if (requestCode == 100 && resultCode == RESULT_OK) listView.startRefresh();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void initData() {
        // Bound once when the screen is set up; a saved face refreshes it (onActivityResult).
        loadList();
    }

    @Override
    public void onItemClick(Map<String, Object> map, int position) {

    }


    /**
     * Builds the same request as the voice message list, but with the generic empty view. I9MAX or
     * I10M devices ask for type 2, OD for 1 and all others for 0; for example, an I10M device
     * sends buildTypeParams(cameraId, 2).
     */
    private void loadList() {
        registerMediaListener();
        ListParams listParams = new ListParams();
        listParams.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);

        listParams.setMessage(ApiClient.getInstance().voiceListApi);
        int messageType;
        if (DeviceType.isI9MAX(deviceBean.getDeviceType()) || DeviceType.isI10MSeries(deviceBean.getDeviceType())) {
            messageType = 2;
        } else if (DeviceType.OD == deviceBean.getDeviceType()) {
            messageType = 1;
        } else {
            messageType = 0;
        }
        listParams.setExtras(ApiClient.getInstance().buildTypeParams(deviceBean.getCameraId(), messageType));
        listParams.setTexts("data");
        adapter = new VoiceMessageAdapter(this, deviceBean.getCameraId(), deviceBean.getDeviceType());
        adapter.setClickListener(this);
        listParams.setTitle(tag);
        listParams.setHint("page");
        // Each result only stops playback. Unlike the voice message screen, no copy of the rows is
        // kept, which matches the empty onItemClick.
        listParams.setOptions(entity -> {
            stopPlayback();
        });
        listView.bindAdapter(listParams, adapter);
    }

}
