/*
 * Lets the user turn an automatic alarm sound for one camera on or off and pick one of two sound
 * URLs. The current URL arrives in the "ALARM_URL" extra, and an empty or null URL means the sound
 * is off. The switch and the picker sheet both go through saveAlarmVoice, which sends a
 * "stay_voice" field to the device and changes alarmUrl and the rows only after a SUCCESS result.
 * Leaving by the nav back button or the system back key returns the current alarmUrl with
 * RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.dialog.BottomSheetSlideDialog;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public class AutoAlarmActivity extends BaseActivity implements EntryView.SwitchListener {
    @Override
    protected void initData() {
        // The switch state and the visibility of the sound row both follow whether alarmUrl is
        // empty.
        EntryView alatm = (EntryView) viewFinder.getView(R.id.auto_alarm);
        alatm.setSwitchIsOpen(!StringChecks.isEmptyOrNullString(alarmUrl));
        viewFinder.setVisible(R.id.auto_alarm_voice, !StringChecks.isEmptyOrNullString(alarmUrl));
        EntryView alarmVoice = (EntryView) viewFinder.getView(R.id.auto_alarm_voice);
        // The dog-voice label appears only for the exact URL offered by tv_item_2; any other
        // non-empty value is labelled as alarm music.
        alarmVoice.setRightText(getString("http://media.alerts.example/voices/dog.mp3".equals(alarmUrl) ? R.string.dog_voice : R.string.alarm_music));
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, null, getString(R.string.timing_auto_alarm));
        navBar.setOnNavBarClick(new CommonNavBar.OnNavBarClick() {
            @Override
            public void onClickResult(CommonNavBar.NavBarPosition position) {
                if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                    Intent intent = new Intent();
                    intent.putExtra("ALARM_URL", alarmUrl);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        EntryView alatm = (EntryView) viewFinder.getView(R.id.auto_alarm);
        alatm.setListener(this);
        // Tapping the sound row opens the bottom sheet, which initSheetDialog must build before
        // any click arrives.
        viewFinder.setOnClickListener(R.id.auto_alarm_voice, this);
        initSheetDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auto_alarm;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private BottomSheetSlideDialog sheetDialog;
    private CommonNavBar navBar;
    private CameraBean cameraBean;
    /**
     * The last value the device accepted, or the one passed in by the caller; empty or null means
     * no alarm sound.
     */
    private String alarmUrl;

    @Override
    protected void initIntentData() {
        super.initIntentData();
        cameraBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        alarmUrl = getIntent().getStringExtra("ALARM_URL");
    }

    /**
     * Returns the same result as the nav back button, so the caller gets alarmUrl whichever way
     * the user leaves.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("ALARM_URL", alarmUrl);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.auto_alarm_voice) {
            sheetDialog.show();
        } else if (v.getId() == R.id.tv_item_1) {
            sheetDialog.dismiss();
            // A null view tells saveAlarmVoice that the call came from the sheet, so only the
            // sound label is updated.
            saveAlarmVoice(null, "stay_voice", "http://media.alerts.example/voices/alarm.mp3");
        } else if (v.getId() == R.id.tv_item_2) {
            sheetDialog.dismiss();
            saveAlarmVoice(null, "stay_voice", "http://media.alerts.example/voices/dog.mp3");
        }
    }

    @Override
    public void onChanged(View v, boolean isOpen) {
        // Turning on with no stored URL falls back to the same URL as tv_item_1. This assignment
        // happens before the upload, so it stays even when the device rejects the change.
        if (StringChecks.isEmptyOrNullString(alarmUrl)) {
            alarmUrl = "http://media.alerts.example/voices/alarm.mp3";
        }
        // Turning off sends an empty string, which the success branch treats as "off".
        saveAlarmVoice(v, "stay_voice", isOpen ? alarmUrl : "");
    }

    /**
     * 设置报警提示音
     */
    private void saveAlarmVoice(View v, final String field, final String value) {

        // Shows the loading dialog; stopPlayback in the response callback closes it as soon as any
        // reply arrives.
        registerMediaListener();
        String cmd = CommandBuilder.setSimpleField(field, value);
        // The upload is asynchronous, so v and value are captured from this call and used when the
        // reply comes.
        ApiClient.getInstance().uploadDeviceData("PowerModeActivity", cameraBean.getCameraId(), cmd, entity -> {
            stopPlayback();
            ApiClient.getInstance().checkResult(entity, new ApiClient.OnCodeExecListener() {
                @Override
                public void onExec(ApiResult.ResultCode resultCode) {
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        // A null v means the call came from a sheet item, so only the stored URL
                        // and the sound label change.
                        if (v == null) {
                            alarmUrl = value;
                            EntryView alarmVoice = (EntryView) viewFinder.getView(R.id.auto_alarm_voice);
                            alarmVoice.setRightText(getString("http://media.alerts.example/voices/dog.mp3".equals(value) ? R.string.dog_voice : R.string.alarm_music));
                        } else {
                            // Otherwise v is the EntryView that was switched. Its switch, its
                            // arrow and the sound row all follow whether the accepted value is
                            // empty.
                            alarmUrl = value;
                            EntryView alarm = (EntryView) v;
                            alarm.setSwitchIsOpen(!StringChecks.isEmptyOrNullString(value));
                            alarm.setRightArrowVisible(!StringChecks.isEmptyOrNullString(value));
                            viewFinder.setVisible(R.id.auto_alarm_voice, !StringChecks.isEmptyOrNullString(value));
                        }
                    } else {
                        // On any result other than SUCCESS, the stored URL and the rows are left
                        // as they were and the result's message is shown.
                        showToast(resultCode.getMessage());
                    }
                }
            });
        });
    }

    private void initSheetDialog() {
        // Takes one third of the screen width, in integer pixels, as both width and height; a
        // 1080-pixel-wide screen gives a 360 by 360 sheet.
        int width = ScreenUtils.getScreenWidth(this) / 3 * 1;
        int height = width;
        sheetDialog = new BottomSheetSlideDialog(this, width, height);
        sheetDialog.setContentView(R.layout.sheet_dialog_base_layout);
        sheetDialog.setContainerColor(R.id.root_view, R.color.transparent);
        sheetDialog.findViewById(R.id.tv_item_1).setOnClickListener(this);
        sheetDialog.findViewById(R.id.tv_item_2).setOnClickListener(this);
        // Cancel only closes the sheet and sends nothing to the device.
        sheetDialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> sheetDialog.dismiss());
    }
}
