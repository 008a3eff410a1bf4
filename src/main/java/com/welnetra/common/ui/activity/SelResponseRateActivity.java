/*
 * Screen for choosing a camera's motion-detection sensitivity from three rows: low = 1, middle =
 * 2, high = 3. initView reads the camera and the current level from the intent, wires the nav bar
 * and sets this activity as click listener for the rows. initData then marks the row for that
 * level. A tap marks its row at once and sends move_sensitive with the level string to the device;
 * success closes the screen, and failure shows a message while keeping the new mark.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public class SelResponseRateActivity extends BaseActivity {

    private CommonNavBar navBar;
    private CameraBean cameraInfo;
    /**
     * Read from "SENSITIVITYSTATUS" with default 0. A value of 0 or anything outside 1..3 matches
     * no case, so no row is marked.
     */
    private int sensitivity;

    @Override
    protected void initData() {
        // Every case calls updateRateViews with the other two rows to clear first and its own row
        // to mark last.
        switch (sensitivity) {
            case 1:
                // 低
                updateRateViews(R.id.ev_middle_rate, R.id.ev_high_rate,
                        R.id.ev_low_rate, R.drawable.equipment_icon_select);
                break;
            case 2:
                // 中
                updateRateViews(R.id.ev_low_rate, R.id.ev_high_rate,
                        R.id.ev_middle_rate, R.drawable.equipment_icon_select);
                break;
            case 3:
                // 高
                updateRateViews(R.id.ev_low_rate, R.id.ev_middle_rate,
                        R.id.ev_high_rate, R.drawable.equipment_icon_select);
                break;
        }
    }

    @Override
    protected void initView() {
        cameraInfo = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        sensitivity = getIntent().getIntExtra("SENSITIVITYSTATUS", 0);
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        // null right text: this screen has no nav-bar action besides back.
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, null,
                getString(R.string.detection_sensitivity_set));
        navBar.setOnNavBarClick((CommonNavBar.NavBarPosition position) -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
        // All three rows share this activity's onClick, which tells them apart by view id.
        viewFinder.setOnClickListener(R.id.ev_low_rate, this);
        viewFinder.setOnClickListener(R.id.ev_middle_rate, this);
        viewFinder.setOnClickListener(R.id.ev_high_rate, this);
    }

    @Override
    public void onClick(View v) {
        // The level sent to the device is the same number initData maps to the row: "1" low, "2"
        // middle, "3" high.
        if (R.id.ev_low_rate == v.getId()) {
            // 低
            updateRateViews(R.id.ev_middle_rate, R.id.ev_high_rate,
                    R.id.ev_low_rate, R.drawable.equipment_icon_select);
            saveSensitivity("1");
        } else if (R.id.ev_middle_rate == v.getId()) {
            // 中
            updateRateViews(R.id.ev_low_rate, R.id.ev_high_rate,
                    R.id.ev_middle_rate, R.drawable.equipment_icon_select);
            saveSensitivity("2");
        } else if (R.id.ev_high_rate == v.getId()) {
            // 高
            updateRateViews(R.id.ev_low_rate, R.id.ev_middle_rate,
                    R.id.ev_high_rate, R.drawable.equipment_icon_select);
            saveSensitivity("3");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sel_response_rate;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Hides the right image on the two unselected rows and sets selectImageId on the chosen one,
     * so exactly one row shows a mark.
     */
    private void updateRateViews(int unSelectId1, int unSelectId2, int selectId, int selectImageId) {
        EntryView rate1 = (EntryView) viewFinder.getView(unSelectId1);
        rate1.setRightImageVisible(false);
        EntryView rate2 = (EntryView) viewFinder.getView(unSelectId2);
        rate2.setRightImageVisible(false);
        EntryView rateSelect = (EntryView) viewFinder.getView(selectId);
        rateSelect.setRightImage(selectImageId);
    }

    /**
     * registerMediaListener is called before the request and stopPlayback when the response comes
     * back, before the result is checked, so both outcomes pass through it. Only SUCCESS closes
     * the screen.
     */
    private void saveSensitivity(String sensitivity) {
        registerMediaListener();
        // The command carries one field, move_sensitive, set to the level string.
        String command = CommandBuilder.setSimpleField("move_sensitive", sensitivity);
        ApiClient.getInstance().uploadDeviceData("SelResponseRateActivity", cameraInfo.getCameraId(),
                command, (NetEntity entity) -> {
            stopPlayback();
            ApiClient.getInstance().deliverResult(entity, (ApiResult.ResultCode resultCode) -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    finish();
                    return;
                }
                ToastUtils.show(resultCode.getMessage());
            });
        });
    }

}
