/*
 * Builds a lock password in two steps. First it collects the begin and end bounds through pickers:
 * a date followed by a time of day for type 0, or only a time of day for type 2. onClick records
 * which bound is being picked, and onTimeSelected stores the picked value in beginTime or endTime.
 * submit then checks the password, both bounds, their order and the weekdays, in that order. It
 * sends createSchedule and, on success, opens the result screen and finishes with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.norbenia.projectframe.ApiResult;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.dialog.BottomTimeDialog;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Adds a lock password from TempPasswordActivity's menu. "intent_bean" is the lock's id and
 * "ACTION_TYPE" the kind: 0 a temporary password valid between two dates for a number of uses
 * (ValidSumActivity, 4 = unlimited), 2 a cycle password valid between two times of day on the
 * checked weekdays. On success the password is shown by TemporaryPasswordActivity with the same
 * ACTION_TYPE, the validity and the count or cycle it reads.
 */
public class AddTempPassActivity extends BaseActivity implements BottomTimeDialog.OnTimeSelectedListener {

    private static final String TAG = "AddTempPassActivity";
    /**
     * Request code for ValidSumActivity; onActivityResult reads the count only for this code.
     */
    private static final int REQUEST_SUM = 1;

    /**
     * The index is the weekday number sent in "cycle": 0 is Sunday and 6 is Saturday.
     */
    private final int[] weekCheckBoxIds = new int[]{R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday,
            R.id.cb_thursday, R.id.cb_friday, R.id.cb_saturday};

    private String deviceId;
    private int actionType;
    /** 4 means unlimited, as ValidSumActivity returns it. */
    private int validSum = 4;
    private String beginTime, endTime;
    /**
     * Set by onClick before any picker opens; onTimeSelected reads it to decide whether the picked
     * value becomes beginTime or endTime.
     */
    private boolean selectingStart;
    /** Date picked for the bound being chosen (type 0), completed by the time dialog. */
    private String pickedDate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_temp_pass;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        // Pans the window when the keyboard opens instead of resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        deviceId = getIntent().getStringExtra("intent_bean");
        // A missing extra gives 0, and every type other than 2 takes the dated path with a use
        // count.
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name),
                getString(actionType == 2 ? R.string.title_r_password : R.string.add_temporary_password));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                submit();
            }
        });
        // Cycle mode hides the use-count row and shows the weekday row; the dated mode does the
        // opposite.
        boolean cycleMode = actionType == 2;
        viewFinder.setVisible(R.id.ev_valid_sum, !cycleMode);
        viewFinder.setVisible(R.id.ll_week, cycleMode);
        viewFinder.<EntryView>getView(R.id.ev_valid_sum).setRightText(getString(R.string.unlimited));
        viewFinder.<EntryView>getView(R.id.ev_start_time).setRightText(getString(R.string.Please_select_start_time));
        viewFinder.<EntryView>getView(R.id.ev_end_time).setRightText(getString(R.string.Please_select_end_time));
        viewFinder.setOnClickListener(R.id.ev_start_time, this);
        viewFinder.setOnClickListener(R.id.ev_end_time, this);
        viewFinder.setOnClickListener(R.id.ev_valid_sum, this);
        if (cycleMode) {
            // All seven days start checked, so a cycle password runs every day unless days are
            // unchecked.
            for (int id : weekCheckBoxIds) {
                ((CheckBox) viewFinder.getView(id)).setChecked(true);
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ev_start_time || id == R.id.ev_end_time) {
            // Must be set before the dialogs open, because the time callback has no other way to
            // know which bound it fills.
            selectingStart = id == R.id.ev_start_time;
            if (actionType == 2) {
                showTimeDialog();
            } else {
                // Date first, then the time of day on that date.
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(this, (view, year, month, day) -> {
                    // DatePickerDialog gives a zero-based month, hence month + 1; month 2 and day
                    // 5 become "-03-05" with zero padding.
                    pickedDate = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
                    showTimeDialog();
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        } else if (id == R.id.ev_valid_sum) {
            startActivityForResult(new Intent(this, ValidSumActivity.class), REQUEST_SUM);
        }
    }

    private void showTimeDialog() {
        // The listener is attached right after show; each picked time comes back through
        // onTimeSelected.
        BottomTimeDialog dialog = new BottomTimeDialog(this, "0");
        dialog.show();
        dialog.setListener(this);
    }

    @Override
    public void onTimeSelected(String tag, int hour, int minute) {
        // Zero-padded, so hour 9 and minute 5 give "09:05".
        String time = String.format(Locale.US, "%02d:%02d", hour, minute);
        if (actionType != 2) {
            // Type 0 prefixes the date from the picker, giving the "yyyy-MM-dd HH:mm" form that
            // isBefore parses for that type.
            time = pickedDate + " " + time;
        }
        if (selectingStart) {
            beginTime = time;
            viewFinder.<EntryView>getView(R.id.ev_start_time).setRightText(time);
        } else {
            endTime = time;
            viewFinder.<EntryView>getView(R.id.ev_end_time).setRightText(time);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SUM && resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra falls back to 4, which is shown as unlimited.
            validSum = data.getIntExtra("SUM", 4);
            viewFinder.<EntryView>getView(R.id.ev_valid_sum).setRightText(
                    validSum == 4 ? getString(R.string.unlimited) : String.valueOf(validSum));
        }
    }

    /**
     * Both formats ("HH:mm" and "yyyy-MM-dd HH:mm") compare correctly as text once zero-padded,
     * but they are parsed so that a malformed value is refused too.
     */
    private boolean isBefore(String begin, String end) {
        // Picks the same pattern that onTimeSelected builds for this type. A value that does not
        // parse returns false, so submit refuses it.
        SimpleDateFormat format = new SimpleDateFormat(actionType == 2 ? "HH:mm" : "yyyy-MM-dd HH:mm", Locale.US);
        try {
            // Uses strict before, so equal bounds are refused. In cycle mode "23:00" to "01:00" is
            // also refused, because both times fall on the same parsed day.
            return format.parse(begin).before(format.parse(end));
        } catch (ParseException e) {
            return false;
        }
    }

    private void submit() {
        String user = viewFinder.getText(R.id.et_user_name_input).toString().trim();
        String pwd = viewFinder.getText(R.id.et_pass_input).toString().trim();
        if (StringChecks.isEmptyOrNullString(pwd)) {
            showToastRes(R.string.pwd_null);
            return;
        }
        // After trimming, the password must be 6 to 10 digits: "12345" and "12a456" are refused,
        // while "123456" passes.
        if (!pwd.matches("\\d{6,10}")) {
            showToastRes(R.string.lock_pwd_format_tips);
            return;
        }
        if (StringChecks.isEmptyOrNullString(beginTime)) {
            showToastRes(R.string.begin_time_tips);
            return;
        }
        if (StringChecks.isEmptyOrNullString(endTime)) {
            showToastRes(R.string.end_time_tips);
            return;
        }
        // Runs only after both bounds are known to be non-empty, so isBefore never gets null.
        if (!isBefore(beginTime, endTime)) {
            showToastRes(R.string.plan_time_tips);
            return;
        }
        List<String> cycle = null;
        if (actionType == 2) {
            cycle = new ArrayList<>();
            // The loop index is the weekday number; if only Sunday and Saturday are checked, the
            // list is ["0", "6"].
            for (int i = 0; i < weekCheckBoxIds.length; i++) {
                if (((CheckBox) viewFinder.getView(weekCheckBoxIds[i])).isChecked()) {
                    cycle.add(String.valueOf(i));
                }
            }
            if (cycle.isEmpty()) {
                showToastRes(R.string.select_week_day);
                return;
            }
        }
        // A final copy is needed because the request lambda captures it. It stays null for type 0.
        final List<String> days = cycle;
        registerMediaListener();
        // type 2 sends the cycle and no use count; type 0 sends the count and no cycle.
        ApiClient.getInstance().createSchedule(TAG, deviceId, pwd, beginTime, endTime, days, actionType, validSum, user, entity -> {
            ApiClient.getInstance().deliverResult(entity, resultCode -> {
                stopPlayback();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    Intent intent = new Intent(this, TemporaryPasswordActivity.class);
                    intent.putExtra("pwd", pwd);
                    intent.putExtra("user", user);
                    // The two bounds are joined with " — " into one line for the result screen.
                    intent.putExtra("time_str", beginTime + " — " + endTime);
                    intent.putExtra("ACTION_TYPE", actionType);
                    intent.putExtra("sum", validSum);
                    // Same bracketed form as the server's "cycle", e.g. "[0, 6]".
                    intent.putExtra("cycle", days == null ? "" : days.toString());
                    startActivity(intent);
                    // Set before finish so the calling screen receives RESULT_OK when it resumes.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On failure the screen stays open with the form unchanged, so the user can
                    // correct it and save again.
                    showToast(resultCode.getMessage());
                }
            });
        });
    }
}
