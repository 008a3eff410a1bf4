/*
 * Shows the members of one device, passed as a CameraBean under "intent_bean", in a
 * pull-to-refresh list filtered by the camera id and an optional sensor id. Each finished list
 * load sets userType: an empty list means the next member added is an admin, otherwise a base
 * user. Tapping add either opens AddMemberActivity as admin at once or, once members exist, shows
 * a bottom sheet to pick the type. Member taps and adds start with request code 100, and an OK
 * result for that code reloads the list.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.welnetra.common.R;
import com.welnetra.common.adapter.MemberListAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.dialog.BottomSheetSlideDialog;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.Map;

public class FamilyMemberActivity extends BaseActivity implements MemberListAdapter.OnMemberClickListener {

    public static final String TAG = FamilyMemberActivity.class.getName();
    private CommonNavBar navBar;

    private CameraBean deviceInfo;
    private boolean isSelectMode;
    private UniversalRVWithPullToRefresh recyclerView;
    private BottomSheetSlideDialog sheetDialog;
    // type of the member to add: 0 admin, 1 base user
    private int userType;

    private void initDialog() {
        // Makes a square sheet one third of the screen wide, dividing first, so a 1080 px screen
        // gives 1080 / 3 * 1 = 360 by 360.
        int width = ScreenUtils.getScreenWidth(this) / 3 * 1;
        int height = width;
        sheetDialog = new BottomSheetSlideDialog(this, width, height);
        sheetDialog.setContentView(R.layout.sheet_dialog_base_layout);
        sheetDialog.setContainerColor(R.id.root_view, R.color.transparent);
        ((TextView) sheetDialog.findViewById(R.id.tv_item_1)).setText(getString(R.string.admin_user));
        ((TextView) sheetDialog.findViewById(R.id.tv_item_2)).setText(getString(R.string.base_user));
        // Both choices go through onClick, which opens AddMemberActivity with the picked type.
        sheetDialog.findViewById(R.id.tv_item_1).setOnClickListener(this);
        sheetDialog.findViewById(R.id.tv_item_2).setOnClickListener(this);
        sheetDialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> sheetDialog.dismiss());
    }

    @Override
    protected void initData() {
        // initView must already have run, since deviceInfo, used just below, and recyclerView are
        // both assigned there.
        String sensorId = getIntent().getStringExtra("intent_sensor_id");
        isSelectMode = getIntent().getBooleanExtra("IS_SELECT", false);

        // initView has already shown the add button for I10M series devices, and this hides it
        // again in select mode, so the order of the two methods matters.
        if (DeviceType.isI10MSeries(deviceInfo.getDeviceType())) {
            viewFinder.setVisible(R.id.tv_add_member, !isSelectMode);
        }
        // Defaults to 0 when the caller passes no lock user id; the adapter gets it along with the
        // select flag.
        int userId = getIntent().getIntExtra("LOCK_USER_ID", 0);
        if (null == deviceInfo)
            finish();

        ListParams params = new ListParams();
        params.setEmptyStyle(EmptyLayout.EmptyType.NO_RECORD);
        params.setMessage(ApiClient.getInstance().emptyLockMessage);
        params.setExtras(ApiClient.getInstance().buildSensorQuery(deviceInfo.getCameraId(), sensorId));
        params.setTexts("data");
        MemberListAdapter adapter = new MemberListAdapter(this, isSelectMode, userId);
        adapter.setListener(this);
        params.setTitle(TAG);
        params.setShowFooter(false);
        params.setOptions(entity -> {
            // Runs once per list load with the finished request; stopPlayback comes first, so it
            // happens whatever the outcome.
            stopPlayback();
            ApiClient.getInstance().deliverResult(entity, result -> {
                // userType only changes on a successful load; after a failed one it keeps its last
                // value.
                if (result == ApiResult.ResultCode.SUCCESS) {
                    // no members yet: the next one added is an admin
                    if (adapter.getItems().isEmpty()) {
                        userType = 0;
                    } else {
                        userType = 1;
                    }
                }
            });
        });
        // Registered before the list's request goes out, so its answer always finds it to release.
        registerMediaListener();
        recyclerView.setISFirstDeal(false);
        recyclerView.bindAdapter(params, adapter);
    }

    @Override
    protected void initView() {
        deviceInfo = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        navBar = viewFinder.getView(R.id.navBar);
        viewFinder.setClickListener(R.id.tv_add_member, this);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back,
                getString(R.string.log),
                getString(R.string.family_mem));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                Intent intent = new Intent(this, LockLogActivity.class);
                intent.putExtra("intent_bean", deviceInfo);
                startActivity(intent);
            }
        });
        recyclerView = viewFinder.getView(R.id.recycleView);
        // Only I10M series devices get the add button made visible here.
        if (DeviceType.isI10MSeries(deviceInfo.getDeviceType())) {
            viewFinder.setVisible(R.id.tv_add_member, true);
        }
        initDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_list;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    @Override
    public void onMemberClick(Map<String, Object> member) {
        Intent intent = new Intent();
        intent.putExtra("intent_bean", deviceInfo);
        // The row map is passed on as a Serializable extra under "ITEM", so the map the adapter
        // hands over must be serializable.
        intent.putExtra("ITEM", (Serializable) member);
        // I10M series members open the add screen for editing, while other devices open
        // MemberActivity with ACTION_TYPE 0. Both use code 100, so an OK result reloads the list.
        if (DeviceType.isI10MSeries(deviceInfo.getDeviceType())) {
            intent.setClass(this, AddMemberActivity.class);
            startActivityForResult(intent, 100);
        } else {
            intent.setClass(this, MemberActivity.class);
            intent.putExtra("ACTION_TYPE", 0);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onNetResult(NetEntity entity) {
        super.onNetResult(entity);
        if ("accessInvite".equals(entity.getTaskId())) {
            registerMediaListener();
            recyclerView.startRefresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancelled screen, leaves the list as it is.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 100) {
            recyclerView.startRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every branch starts from an intent already carrying the device bean.
        Intent intent = new Intent();
        intent.putExtra("intent_bean", deviceInfo);
        if (R.id.tv_add_member == id) {
            // Before the first load finishes, userType is still its default 0, so a tap here opens
            // the admin form straight away without the sheet.
            if (userType == 0) {
                //默认管理员
                intent.setClass(this, AddMemberActivity.class);
                intent.putExtra("ACTION_TYPE", userType);
                startActivityForResult(intent, 100);
                return;
            }
            sheetDialog.show();
        } else if (id == R.id.tv_item_1) {
            // The picked admin type goes only into this request; userType is left to the list load.
            intent.setClass(this, AddMemberActivity.class);
            intent.putExtra("ACTION_TYPE", 0);
            startActivityForResult(intent, 100);
        } else if (id == R.id.tv_item_2) {
            // Unlike the admin choice, picking a base user also records it in userType.
            userType = 1;
            intent.setClass(this, AddMemberActivity.class);
            intent.putExtra("ACTION_TYPE", userType);
            startActivityForResult(intent, 100);
        }
    }
}
