/*
 * Lets the user choose one of four notification modes for a camera, numbered 0 to 3 in the order
 * of the four entries. The starting mode comes from the "PRI_PUSH" extra and is shown by the
 * entry's right image. Each tap sends the chosen mode to the server, and only a successful reply
 * moves the mark and updates notifyType. Leaving by the nav bar back icon or the system back key
 * returns the current mode as "MOVE_SELECTED" with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

/**
 * 移动提醒
 */
public class MoveDetectActivity extends BaseActivity {

    private String TAG = MoveDetectActivity.class.getName();
    private CommonNavBar navBar;
    /**
     * Holds the initial extra or the last mode the server accepted. This value, not the last
     * tapped entry, is what gets returned.
     */
    private int notifyType;
    private CameraBean cameraBean;

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_no_notify) {
            selectNotifyType(v, 0);
        } else if (i == R.id.tv_move_notify) {
            selectNotifyType(v, 1);
        } else if (i == R.id.tv_stay_notify) {
            selectNotifyType(v, 2);
        } else if (i == R.id.tv_long_time_stay_notify) {
            selectNotifyType(v, 3);
        }
    }

    /**
     * The tapped view is kept for the callback. After SUCCESS all four marks are cleared first and
     * then only that view is marked, so one entry stays marked. A failed request leaves notifyType
     * and the marks unchanged and shows the message.
     */
    private void selectNotifyType(View v, final int noticeType) {
        registerMediaListener();
        ApiClient.getInstance().setPrivacyPush(TAG, cameraBean.getCameraId(), noticeType, (entity) ->{
            stopPlayback();
            ApiClient.getInstance().handleResult(entity, (code) -> {
                if (code == ApiResult.ResultCode.SUCCESS) {
                    notifyType = noticeType;

                    ((EntryView) viewFinder.getView(R.id.tv_no_notify)).setRightImageVisible(false);
                    ((EntryView) viewFinder.getView(R.id.tv_move_notify)).setRightImageVisible(false);
                    ((EntryView) viewFinder.getView(R.id.tv_stay_notify)).setRightImageVisible(false);
                    ((EntryView) viewFinder.getView(R.id.tv_long_time_stay_notify)).setRightImageVisible(false);

                    ((EntryView) v).setRightImageVisible(true);
                } else {
                    showToast(code.getMessage());
                }
            });
        });
    }

    @Override
    protected void initData() {

        // Marks the entry for the current mode. A value outside 0 to 3 leaves no entry marked.
        if (notifyType == 0) {
            ((EntryView) viewFinder.getView(R.id.tv_no_notify)).setRightImageVisible(true);
        } else if (1 == notifyType) {
            ((EntryView) viewFinder.getView(R.id.tv_move_notify)).setRightImageVisible(true);
        } else if (2 == notifyType) {
            ((EntryView) viewFinder.getView(R.id.tv_stay_notify)).setRightImageVisible(true);
        } else if (3 == notifyType) {
            ((EntryView) viewFinder.getView(R.id.tv_long_time_stay_notify)).setRightImageVisible(true);
        }
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, null, MoveDetectActivity.this.getString(R.string.msg_notify));
        navBar.setOnNavBarClick((pos) -> {
            if (pos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                Intent intent = new Intent();
                intent.putExtra("MOVE_SELECTED",notifyType);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });

        viewFinder.setOnClickListener(R.id.tv_no_notify, this);
        viewFinder.setOnClickListener(R.id.tv_move_notify, this);
        viewFinder.setOnClickListener(R.id.tv_stay_notify, this);
        viewFinder.setOnClickListener(R.id.tv_long_time_stay_notify, this);

        ((EntryView) viewFinder.getView(R.id.tv_no_notify)).setRightImageVisible(false);
        ((EntryView) viewFinder.getView(R.id.tv_move_notify)).setRightImageVisible(false);
        ((EntryView) viewFinder.getView(R.id.tv_stay_notify)).setRightImageVisible(false);
        ((EntryView) viewFinder.getView(R.id.tv_long_time_stay_notify)).setRightImageVisible(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_move_detect;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void readIntent() {
        super.readIntent();
        // selectNotifyType reads cameraBean's id, so the "intent_bean" extra must be present
        // before any tap. A missing "PRI_PUSH" defaults to 0, which selects the first entry.
        cameraBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        notifyType = getIntent().getIntExtra("PRI_PUSH",0);
    }

    /**
     * Gives the same result as the nav bar back icon, so both ways out report the mode.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("MOVE_SELECTED",notifyType);
        setResult(Activity.RESULT_OK,intent);
        super.onBackPressed();
    }
}
