/*
 * Shows a pull-to-refresh list of family members for one camera, which is passed in as a
 * CameraBean under "intent_string", with the query built from the camera id. Two entries lead on
 * from here: one opens a QR code scan screen in share mode, the other opens AddFamilyActivity with
 * the same bean. The list reloads on every onResume and again when an "accessInvite" network task
 * reports back, so changes made in the screens opened from here show up on return.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.bean.NetEntity;
import com.welnetra.common.R;
import com.welnetra.common.adapter.FamilyMemberAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

public class FamilyListActivity extends BaseActivity {

    public static final String TAG = FamilyListActivity.class.getName();
    private CommonNavBar navBar;

    private CameraBean deviceInfo;
    private UniversalRVWithPullToRefresh recyclerView;

    @Override
    protected void initData() {
        // Needs initView to have run first, because recyclerView, used at the end of this method,
        // is only assigned there.
        deviceInfo = (CameraBean) getIntent().getSerializableExtra("intent_string");
        if (null == deviceInfo) finish();
        ListParams params = new ListParams();
        params.setEmptyStyle(EmptyLayout.EmptyType.NO_RECORD);
        params.setMessage(ApiClient.getInstance().emptyMessage);
        // Only the camera id filters the query; the sensor slot is passed as null.
        params.setExtras(ApiClient.getInstance().buildSensorQuery(deviceInfo.getCameraId(), null));
        params.setTexts("data");
        FamilyMemberAdapter adapter = new FamilyMemberAdapter(this, deviceInfo.getCameraId(), deviceInfo.getDeviceType());
        adapter.onTextChanged(deviceInfo.getStationId());
        params.setTitle(TAG);
        params.setShowFooter(false);
        params.setOptions(entity -> {

        });
        recyclerView.bindAdapter(params, adapter);
    }

    @Override
    protected void initView() {
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "",
                getString(R.string.DeviceInfoActivity_text_up_03));
        viewFinder.setClickListener(R.id.ev_qrcode, this);
        viewFinder.setClickListener(R.id.ev_user_id, this);
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                // Reports RESULT_OK to the caller when the back icon closes the screen; other nav
                // bar positions are ignored.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        recyclerView = viewFinder.getView(R.id.recycleView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_share_list;
    }

    @Override
    protected void initWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    @Override
    public void onNetResult(NetEntity entity) {
        super.onNetResult(entity);
        if ("accessInvite".equals(entity.getTaskId())) {
            // Only the "accessInvite" task triggers a reload here; other results are left to the
            // base class.
            registerMediaListener();
            recyclerView.startRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.ev_qrcode) {
            Intent intent = new Intent(this, DeviceScanCodeActivity.class);
            intent.putExtra("intent_string", "SHARE");
            intent.putExtra("intent_device_Id", deviceInfo.getCameraId());
            startActivity(intent);
        } else if (vId == R.id.ev_user_id) {
            Intent intent = new Intent(this, AddFamilyActivity.class);
            intent.putExtra("intent_string", deviceInfo);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, which is how members added in
        // AddFamilyActivity reach this list, since that screen is started without a request code.
        recyclerView.startRefresh();
    }
}
