/*
 * Creates or edits a timed on or off task for a gateway child device. initParams reads the device
 * bean and the optional ITEM map of an existing task from the intent, along with BUTTON_KEY and
 * ACTION_TIMING. initData fills the form from ITEM, and initView sets the titles and the
 * preselected key. The day check boxes and the repeat switch are kept in step through
 * checkedDayCount and selectedDaysBuilder. Saving reads the picked time and the checked days. It
 * sends an add command when ITEM is absent or empty and a change command for the task's id
 * otherwise, and a SUCCESS result closes the screen with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.VoiceAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.dialog.BottomTimeDialog;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 定时开关添加项
 */

public class AddTimingActivity extends BaseActivity implements VoiceAdapter.OnVoiceListener, EntryView.SwitchListener, BottomTimeDialog.OnTimeSelectedListener {

    private CommonNavBar navBar;
    private CameraBean deviceBean;
    private int actionTiming;
    /**
     * Number of checked day boxes. It starts at 7, the count when all seven are checked, and is
     * rebuilt when a task is loaded or the repeat switch changes.
     */
    private int checkedDayCount = 7;
    /**
     * Last picked time as zero-padded "HH:mm". saveTiming reads the time entry's text rather than
     * this field.
     */
    private String time = "00:00";
    /**
     * While the repeat switch is closed, this holds the indices of the days that were checked when
     * it closed, such as "1,3,", so that reopening can restore them.
     */
    private StringBuilder selectedDaysBuilder;
    /**
     * The index order is also the day number sent to the device: Sunday is 0, Monday is 1, and so
     * on up to Saturday at 6.
     */
    int[] dayCheckBoxIds = new int[]{
            R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday,
            R.id.cb_wednesday, R.id.cb_thursday, R.id.cb_friday,
            R.id.cb_saturday
    };

    private String buttonKey;
    private String subName = "";
    /**
     * Zero-based key index. saveTiming sends it as "switch_" followed by the index plus one, so
     * "0" means switch_1.
     */
    private String selectedSubId = "0";
    /**
     * Raw map of the task being edited. A null or empty map means a new task is being added.
     */
    private Map itemMap;

    /**
     * registerMediaListener runs before the request and stopPlayback runs in its result callback,
     * so the two bracket the round trip, the same way as in updateTiming.
     */
    private void createTimingWithSwitch(String deviceType, List<String> repeatDays, String executeTime, String switchButton, String actionMode) {
        registerMediaListener();
        String command = CommandBuilder.addGatewayTimeTask(deviceBean.getChildDeviceId(),deviceType, repeatDays, executeTime, switchButton, actionMode);
        ApiClient.getInstance().uploadDeviceData(AddAlarmClockActivity. class.getSimpleName(), deviceBean.getCameraId(), command, (entity) -> {
            ApiClient.getInstance().deliverResult(entity, (resultCode) -> {
                stopPlayback();
                // Only a SUCCESS result closes the screen, with RESULT_OK so the caller can
                // reload. Any other result shows its message and keeps the form open for another
                // try.
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
    }

    private void updateTiming(String timingId, List<String> repeatDays, String executeTime) {
        registerMediaListener();
        // The change command carries only these three keys, so editing a task changes its days and
        // time while keeping its key and its on or off action.
        String[] keys = {"id", "repeat", "execute_time"};
        String command = CommandBuilder.changeGatewayTimeTask(keys, timingId, repeatDays, executeTime);
        ApiClient.getInstance().uploadDeviceData(AddAlarmClockActivity. class.getSimpleName(), deviceBean.getCameraId(), command, (entity) -> {
            ApiClient.getInstance().deliverResult(entity, (resultCode) -> {
                stopPlayback();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
    }

    private void saveTiming() {
        // The time comes from the entry's text, which holds the sel_tips prompt until a time is
        // picked. Both that prompt and empty text are rejected.
        String executeTime = ((EntryView) viewFinder.getView(R.id.ev_add_time)).getRightText();
        if (StringChecks.isEmptyOrNullString(executeTime) || executeTime.contains(getString(R.string.sel_tips))) {
            showToastRes(R.string.begin_time_tips);
            return;
        }
        // selectedSubId becomes null if the selector result lacks "sub_id". TextUtils.isEmpty
        // catches null as well as "".
        if (TextUtils.isEmpty(selectedSubId)) {
            showToastRes(R.string.selector_button);
            return;
        }
        // Each checked box adds its index as text, so Monday and Friday give ["1", "5"]. With the
        // repeat switch closed, all boxes are cleared and the list is empty.
        List<String> repeatDays = new ArrayList<>();
        for (int i = 0; i < dayCheckBoxIds.length; i++) {
            if (((CheckBox) viewFinder.getView(dayCheckBoxIds[i])).isChecked()) {
                repeatDays.add(String.valueOf(i));
            }
        }
        if (null == itemMap || itemMap.isEmpty()) {
            // Example: selectedSubId "2" gives "switch_3".
            String switchName = "switch_" + (Integer.parseInt(selectedSubId)+1);
            String status = "1";
            // The picked "HH:mm" gets ":00" seconds, so "07:30" is sent as "07:30:00".
            // actionTiming is passed as text.
            createTimingWithSwitch(status, repeatDays, executeTime + ":00", switchName,String.valueOf(actionTiming));
        } else {
            boolean isOpen = ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).isSwitchOpen();
            updateTiming((String) itemMap.get("id"), repeatDays, executeTime + ":00");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_timing;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initParams() {
        super.initParams();
        selectedDaysBuilder = new StringBuilder();
        deviceBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        String sensorId = getIntent().getStringExtra("intent_sensor_id");
        buttonKey = getIntent().getStringExtra("BUTTON_KEY");
        itemMap = (Map) getIntent().getSerializableExtra("ITEM");
        actionTiming = getIntent().getIntExtra("ACTION_TIMING", 0);
    }

    @Override
    public void onTimeSelected(String timeTag, int hour, int minute) {
        // Pads single digits, so hour 7 and minute 5 become "07:05". This is the same "HH:mm" form
        // that initData shows and saveTiming extends with seconds.
        String hourStr = hour < 10 ? "0" + hour : "" + hour;
        String minuteStr = minute < 10 ? "0" + minute : "" + minute;
        time = hourStr + ":" + minuteStr;
        ((EntryView) viewFinder.getView(R.id.ev_add_time)).setRightText(time);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed result changes nothing.
        if(resultCode != RESULT_OK){
            return;
        }
        if(intent != null){
            // Request 100 only shows the returned nickname. The USER_ID it reads is not kept.
            if(requestCode == 100){
                int userId = intent.getIntExtra("USER_ID", 0);
                String nickName = intent.getStringExtra("NICK_NAME");
                ((EntryView) viewFinder.getView(R.id.ev_members)).setRightText(nickName);
              }else if(requestCode == 200){
                // Request 200 is the key selector started in onClick. Its sub_id replaces the key
                // index that saveTiming sends, and its sub_name becomes the row's label.
                subName = intent.getStringExtra("sub_name");
                selectedSubId = intent.getStringExtra("sub_id");
                ((EntryView) viewFinder.getView(R.id.ev_button)).setRightText(subName);
            }
        }
    }

    @Override
    protected void initData() {
        // Nothing is prefilled when a new task is being added.
        if (null == itemMap || itemMap.isEmpty()) return;
        String executeTime = (String) itemMap.get("execute_time");
        // Stored as "HH:mm:ss"; shown as the picker's "HH:mm", to which saveTiming adds ":00".
        ((EntryView) viewFinder.getView(R.id.ev_add_time)).setRightText(executeTime.substring(0, 5));

        // All boxes are cleared first, so only the stored days end up checked.
        for (int dayId : dayCheckBoxIds) {
            ((CheckBox) viewFinder.getView(dayId)).setChecked(false);
        }

        List repeat = MapUtils.getList(itemMap, "repeat");
        if (!repeat.isEmpty()) {
            // The count is rebuilt from the stored days, so onDayChecked's later increments and
            // decrements start from the real number.
            checkedDayCount = 0;
            ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setSwitchIsOpen(true);
            for (int i = 0; i < repeat.size(); i++) {
                String day = (String) repeat.get(i);
                // A one-character entry is the day index itself. A longer entry uses the text
                // after its first character as the index. An index outside 0 to 6 throws
                // ArrayIndexOutOfBoundsException.
                if (day.length() == 1 && dayCheckBoxIds.length != 0){
                    ((CheckBox) viewFinder.getView(dayCheckBoxIds[Integer.valueOf(day)])).setChecked(true);
                    checkedDayCount++;
                } else if(1 < day.length() && dayCheckBoxIds.length != 0) {
                    ((CheckBox) viewFinder.getView(dayCheckBoxIds[Integer.valueOf(day.substring(1))])).setChecked(true);
                    checkedDayCount++;
                }
            }
        }else{
            ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setSwitchIsOpen(false);
        }
    }
    @Override
    protected void initView() {
        // The key row stays visible only for child device types GK2, GK3 and GSK4 and is hidden
        // for every other type.
        if(deviceBean.getChildDeviceType().equals(DeviceType.GK2) || deviceBean.getChildDeviceType().equals(DeviceType.GK3) || deviceBean.getChildDeviceType().equals(DeviceType.GSK4)){
        }else{
            viewFinder.setVisible(R.id.ev_button, false);
        }
        ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setListener(this);
        viewFinder.setOnClickListener(R.id.ev_button,this);
        navBar =(CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        // An actionTiming of 1 titles the screen as an on timer, and any other value titles it as
        // an off timer. The same test picks the time row's label below.
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name),getString( 1 == actionTiming ? R.string.time_open:R.string.time_close));
        navBar.setOnNavBarClick((position)->{
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                saveTiming();
            }
        });
        ((EntryView) viewFinder.getView(R.id.ev_add_time)).setLeftText(getString(1 == actionTiming ? R.string.open_time:R.string.close_time));
        viewFinder.setOnClickListener(R.id.ev_add_time, this);
        ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setSwitchIsOpen(true);
        for (int dayId : dayCheckBoxIds) {
            // A click listener fires after the box has toggled, so isChecked already reports the
            // new state.
            viewFinder.getView(dayId).setOnClickListener((v) -> onDayChecked((CheckBox) v, ((CheckBox) v).isChecked()));
        }
        // BUTTON_KEY values switch_1 to switch_4 preselect key indices 0 to 3. Any other value
        // leaves the label unset and selectedSubId at "0".
        if (null != buttonKey && !TextUtils.isEmpty(buttonKey)) {
            switch (buttonKey) {
                case "switch_1":
                    ((EntryView) viewFinder.getView(R.id.ev_button)).setRightText("按键1");
                    selectedSubId = "0";
                    break;
                case "switch_2":
                    ((EntryView) viewFinder.getView(R.id.ev_button)).setRightText("按键2");
                    selectedSubId = "1";
                    break;
                case "switch_3":
                    ((EntryView) viewFinder.getView(R.id.ev_button)).setRightText("按键3");
                    selectedSubId="2";
                    break;
                case "switch_4":
                    ((EntryView) viewFinder.getView(R.id.ev_button)).setRightText("按键4");
                    selectedSubId="3";
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
         if (id == R.id.ev_add_time) {
            // A new dialog is created on each tap, and its selection arrives in onTimeSelected.
            BottomTimeDialog mBottomDialog = new BottomTimeDialog(this, "0");
            mBottomDialog.show();
            mBottomDialog.setListener(this);
        }else if(id == R.id.ev_button){
             Intent intent = new Intent(this, SelectorBottonActivity.class);
             intent.putExtra("intent_string", deviceBean.getChildDeviceId());
             // The current key index is passed so the selector can mark it. The result comes back
             // as request 200.
             intent.putExtra("username", selectedSubId);
             startActivityForResult(intent, 200);

        }
    }

    public void onDayChecked(CompoundButton buttonView, boolean isChecked) {
         // Day taps count only while repeat is open. Otherwise the tap is undone and a tip asks
         // the user to open repeat first.
         if (((EntryView) viewFinder.getView(R.id.ev_add_repeat)).isSwitchOpen()) {
             if (isChecked) {
                 checkedDayCount++;
             } else {
                 checkedDayCount--;
             }
             // Reaching 0 closes the repeat switch, so unchecking the last day turns repeat off.
             // Reaching 7 keeps it open.
             if (7 == checkedDayCount) {
                 ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setSwitchIsOpen(true);
             } else if (0 == checkedDayCount) {
                 ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setSwitchIsOpen(false);
             }
        } else {
            buttonView.setChecked(false);
            showToast(getString(R.string.open_repeat_tips));
        }
    }

    @Override
    public void onChanged(View v, boolean isOpen) {
         ((EntryView) v).setSwitchIsOpen(isOpen);
        if (!isOpen) {
            checkedDayCount = 0;
            // The buffer is emptied before recording, so days remembered from an earlier close do
            // not mix in.
            selectedDaysBuilder.setLength(0);
            for (int i = 0; i < dayCheckBoxIds.length; i++) {
                if (((CheckBox) viewFinder.getView(dayCheckBoxIds[i])).isChecked()) {
                    // Example: with Monday and Wednesday checked, the buffer becomes "1,3,".
                    selectedDaysBuilder.append(i);
                    selectedDaysBuilder.append(",");
                }
            }
            for (int dayId : dayCheckBoxIds) {
                ((CheckBox) viewFinder.getView(dayId)).setChecked(false);
            }
            return;
        }
        checkedDayCount = 7;
        // With nothing remembered, all seven days are checked. Otherwise only the remembered ones
        // are checked again.
        if (selectedDaysBuilder.toString().length() == 0) {
            for (int dayId : dayCheckBoxIds) {
                 ((CheckBox) viewFinder.getView(dayId)).setChecked(true);
            }
        } else {
            // split drops the trailing empty piece, so "1,3," yields ["1", "3"], and those values
            // index dayCheckBoxIds directly.
            String[] dayArray = selectedDaysBuilder.toString().split(",");
            for (String day : dayArray) {
                ((CheckBox) viewFinder.getView(dayCheckBoxIds[Integer.valueOf(day).intValue()])).setChecked(true);
            }
        }
    }
}
