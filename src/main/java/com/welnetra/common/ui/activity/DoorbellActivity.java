/*
 * Shows doorbell notifications for the device passed as "intent_bean". The header shows the user's
 * nickname, mobile number and profile image from frameManager. Below it is a pull-to-refresh list
 * of doorbell records and the current reminder setting. initList configures the list once with the
 * doorbell record API and a query for this device. loadRemindState runs on every onResume, so a
 * change made in RemindActivity shows on return. Both the nav back icon and the system back set
 * RESULT_OK before closing.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.DoorbellNotifyAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.Map;

public class DoorbellActivity extends BaseActivity {

    private CameraBean cameraBean;

    /**
     * The class name, used as the request tag for both the list and the reminder query.
     */
    private String tag = DoorbellActivity.class.getName();

    private DoorbellNotifyAdapter adapter;
    private ListParams listConfig;
    private UniversalRVWithPullToRefresh recycleList;
    private CommonNavBar navBar;
    /**
     * The last bell_push value read by loadRemindState and passed on to RemindActivity. It stays
     * null until the first query succeeds.
     */
    private String bellPushValue;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_doorbell;
    }

    @Override
    protected void initViews() {
        //初始化导航条
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, null, getString(R.string.doorbell_notify));
        navBar.setOnNavBarClick(btn -> {
            if (btn == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                setResult(RESULT_OK);
                finish();
            }
        });

        viewFinder.setOnClickListener(R.id.rl_remind, this);
        // Toggling the switch sends nothing. It only reflects the state that loadRemindState
        // loads.
        viewFinder.setOnCheckedChangeListener(R.id.switch_view, (buttonView, isChecked) -> {

        });
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        cameraBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    protected void initData() {
        viewFinder.setText(R.id.tv_name, ProjectContext.frameManager.getString("nickname"));
        viewFinder.setText(R.id.tv_mobile, ProjectContext.frameManager.getString("mobile"));
        String image = ProjectContext.frameManager.getString("profile");
        // The profile image loads only when the stored value is neither empty nor a null string.
        if (!StringChecks.isEmptyOrNullString(image)) {
            ImageLoader.loadImage((ImageView) viewFinder.getView(R.id.iv_image), image);
        }
        //初始化数据列表
        initList();
    }

    /**
     * 初始化列表数据
     */
    private void initList() {
        // Paired with the stopPlayback call in the options callback, which runs when a list
        // response arrives.
        registerMediaListener();
        recycleList = (UniversalRVWithPullToRefresh) viewFinder.getView(R.id.recycle_list);
        listConfig = new ListParams();
        listConfig.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        ApiClient apiClient = ApiClient.getInstance();
        listConfig.setMessage(apiClient.doorbellRecordApi);
        Map<String, Object> param = apiClient.buildSensorQuery(cameraBean.getCameraId(), null);
        listConfig.setExtras(param);
        listConfig.setTexts("data");
        adapter = new DoorbellNotifyAdapter(this, cameraBean.getCameraId());
        listConfig.setTitle(tag);
        listConfig.setShowFooter(false);
        listConfig.setOptions(entity -> {
            stopPlayback();
        });
        recycleList.bindAdapter(listConfig, adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_remind) {
            Intent intent = new Intent(this, RemindActivity.class);
            intent.putExtra("bell_push", bellPushValue);
            intent.putExtra("intent_bean",cameraBean.getCameraId());
            // Uses request code 1000, but no result handler exists here; the onResume reload picks
            // up any change.
            startActivityForResult(intent,1000);
        }
    }

    /**
     * 查询门铃提醒设置
     */
    public void loadRemindState() {
        ApiClient.getInstance().queryDeviceSetting(tag, cameraBean.getCameraId(),
                entity -> ApiClient.getInstance().deliverResult(entity, resultCode -> {
                    stopPlayback();
                    if (ApiResult.ResultCode.SUCCESS == resultCode) {
                        Map<String, Object> resultMap = entity.getResultMap();
                        bellPushValue = MapUtils.getString(resultMap, "bell_push");
                        // bell_push must be numeric text. The switch is on only for 1. "0" shows
                        // no reminder, "1" shows message reminders, and any other value, such as
                        // "2", shows phone reminders with the switch off.
                        viewFinder.setChecked(R.id.switch_view, 1 == Integer.valueOf(bellPushValue));
                        if (bellPushValue.equals("0")) {
                            viewFinder.setText(R.id.tv_remind,getString(R.string.not_remind));
                        } else if (bellPushValue.equals("1")) {
                            viewFinder.setText(R.id.tv_remind,getString(R.string.receive_message_reminder));
                        } else {
                            viewFinder.setText(R.id.tv_remind,getString(R.string.receive_phone_reminder));
                        }
                    } else {
                        showToast(resultCode.getMessage());
                    }
                }));
    }


    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadRemindState();
    }
}
