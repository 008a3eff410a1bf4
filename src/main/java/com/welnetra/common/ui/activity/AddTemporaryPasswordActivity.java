/*
 * Collects a user name and a password, turns the password into a time-bound code through the
 * native lock library using the chosen start time, and registers that code with the server.
 * initView seeds startTime with the current moment, the picker in showTimePicker replaces it, and
 * onClick reads it in whole seconds for both the code and the request. On a successful response
 * the activity hands the code, the user and a start–end text to TemporaryPasswordActivity and
 * closes itself.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.galsania.locklib.smartlock.SmartLockNative;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DateUtil;
import com.welnetra.common.util.DeviceInfoUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AddTemporaryPasswordActivity extends BaseActivity {
    /**
     * Also passed to ApiClient as the request tag.
     */
    private static final String TAG = AddTemporaryPasswordActivity.class.getName();

    /**
     * Start of validity in epoch milliseconds. getTimeRangeText adds ten minutes to it each time
     * it runs, so the request must read it before that call.
     */
    private long startTime;
    private String timeText;
    /**
     * Raw "intent_bean" extra, passed unchanged as the first data argument of registerDevice.
     */
    private String intentBean;

    /**
     * Builds "date  start — end" for the next screen, where end is ten minutes after start. It
     * adds those minutes to startTime itself, so a second call would shift the range again.
     * Example: a start of 14:05:37 gives "…  14:05:00 — 14:15:00", because the pattern forces the
     * seconds to zero.
     */
    private String getTimeRangeText() {
        Date startDate = new Date(startTime);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd ");
        // When the reported zone id is anything but Asia/Shanghai, the date is pinned to GMT+08:00
        // so it matches the time-of-day part.
        if (!"Asia/Shanghai".equals(DeviceInfoUtil.getTimeZoneId())) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        }
        String start = dateFormat.format(startDate);
        start += "  " + formatTimeOfDay(startTime);
        startTime += 10 * 60 * 1000;
        start += " — " + formatTimeOfDay(startTime);
        return start;
    }

    /**
     * Formats only hour and minute, with literal seconds "00", under the same UTC+8 rule as
     * getTimeRangeText.
     */
    private String formatTimeOfDay(long timestamp) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:00");
        if (!"Asia/Shanghai".equals(DeviceInfoUtil.getTimeZoneId())) {
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        }
        return timeFormat.format(new Date(timestamp));
    }

    /**
     * Display text for a picked date, formatted in the device's default zone.
     */
    private String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(date);
    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, null, getString(R.string.add_temporary_password));
        navBar.setOnNavBarClick((navBarPosition) -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                onSaveClick();
            }
        });
    }

    private void onSaveClick() {

    }

    /**
     * Opens a year-to-minute picker. A selection updates the entry text and startTime the same way
     * initView does.
     */
    private void showTimePicker() {
        TimePickerBuilder pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                timeText = formatDateTime(date);
                EntryView evEmpowerTime = (EntryView) viewFinder.getView(R.id.ev_empower_time);
                evEmpowerTime.setRightText(timeText);
                // 非上海时区时按设备时区换算
                if ("Asia/Shanghai".equals(DeviceInfoUtil.getTimeZoneId())) {
                    startTime = date.getTime();
                } else {
                    startTime = DateUtil.toTimestampInZone(date.getTime(), DeviceInfoUtil.getTimeZoneName());
                }
            }
        });
        pvTime.M(Color.BLACK);
        pvTime.L(Color.BLACK);
        pvTime.setType(TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN);
        pvTime.build().show();
    }

    @Override
    protected void initView() {
        intentBean = getIntent().getStringExtra("intent_bean");
        initNavBar();
        // The shown text uses the default zone and drops the seconds, while startTime below keeps
        // the exact millisecond.
        timeText = new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(System.currentTimeMillis());
        EntryView evEmpowerTime = (EntryView) viewFinder.getView(R.id.ev_empower_time);
        evEmpowerTime.setRightText(timeText);

        if ("Asia/Shanghai".equals(DeviceInfoUtil.getTimeZoneId())) {
            startTime = System.currentTimeMillis();
        } else {
            startTime = DateUtil.toTimestampInZone(System.currentTimeMillis(), DeviceInfoUtil.getTimeZoneName());
        }


        // Both clicks are handled in onClick below.
        viewFinder.setOnClickListener(R.id.ev_empower_time, this);
        viewFinder.setOnClickListener(R.id.tv_complete, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_temporary_password;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initListener() {

    }

    /**
     * Sends the already encoded code with the time in whole seconds as a string, e.g. 90500 ms
     * becomes "90". registerMediaListener is paired with stopPlayback once any result arrives,
     * success or not.
     */
    public void submitPassword(final String pass, final long timestamp, final String user) {
        registerMediaListener();
        ApiClient.getInstance().registerDevice(TAG, intentBean, pass, (timestamp / 1000) + "", user, (entity) -> {
            ApiClient.getInstance().parseResult(entity, (resultCode) -> {
                stopPlayback();
                if (resultCode == ResultCode.SUCCESS) {
                    //添加临时密码
                    Intent intent = new Intent(this, TemporaryPasswordActivity.class);
                    intent.putExtra("pwd", pass);
                    // getTimeRangeText runs here, after the request, so its ten-minute shift of
                    // startTime never reaches the server.
                    intent.putExtra("time_str", getTimeRangeText());
                    intent.putExtra("user", user);
                    intent.putExtra("ACTION_TYPE", 3);
                    startActivity(intent);
                    finish();
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Checks the password first and the start time second. Either failure stops before
        // anything is encoded or sent.
        if (id == R.id.tv_complete) {
            String user = viewFinder.getText(R.id.et_user_name_input).toString().trim();
            String pwd = viewFinder.getText(R.id.et_pass_input).toString();
            // The length is taken from the untrimmed input and passed to the native call along
            // with the text.
            int length = pwd.length();
            if (PhoneUtils.isEmpty(pwd)) {
                ToastUtils.show(getResources().getString(R.string.pwd_null));
                return;
            }
            if (startTime == 0) {
                ToastUtils.show("请先选择起始时间");
                return;
            }
            //加密密码
            long time = startTime / 1000;
            LogUtils.log(TAG, "time: " + time);
            String psd_input = SmartLockNative.SmartLock_CRYPTkey(pwd, length, time);
            // Left-pads the result with zeros to ten characters, e.g. "12345678" becomes
            // "0012345678". A result of ten or more characters is left as it is, since len is then
            // zero or negative.
            int len = 10 - psd_input.length();
            for (int i = 0; i < len; i++) {
                psd_input = "0" + psd_input;
            }
            //添加 临时密码
            submitPassword(psd_input, startTime, user);
        } else if (id == R.id.ev_empower_time) {
            // The keyboard is hidden first so it doesn't cover the picker.
            AndroidUtils.hideSoftInput(this);
            showTimePicker();
        }
    }
}
