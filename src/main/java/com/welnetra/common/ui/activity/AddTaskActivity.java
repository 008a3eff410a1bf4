/*
 * Lets the user choose the next action for a smart scene: a device task from the list loaded from
 * taskListUrl, or a delay. The device rows and their handling sit in AddTaskDeviceAdapter, which
 * receives addTask. The delay row opens DelayTimeDialog, whose onTimeSelected callback turns the
 * chosen hours and minutes into total minutes and returns them as the activity result. addTask
 * names the flow that started this screen and picks the class set on that result intent.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.AddTaskDeviceAdapter;
import com.welnetra.common.dialog.DelayTimeDialog;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

/**
 * 智能场景-选择添加执行任务
 */
public class AddTaskActivity extends BaseActivity implements DelayTimeDialog.OnDelayTimeSelectedListener {

    private static final String tag = AddTaskActivity.class.getName();

    private UniversalRecycleView taskList;

    /**
     * addTask is compared with "addTimer", "addOneKey", "addCondition" and "smart"; deviceId is
     * echoed back with a delay result.
     */
    private String  deviceId, addTask;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_task;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        addTask = getIntent().getStringExtra("addTask");
        deviceId = getIntent().getStringExtra("device_id");

    }

    @Override
    protected void initViews() {
        initNavBar();
        taskList = (UniversalRecycleView) viewFinder.getView(R.id.task_list);
        // The activity's own onClick handles only this delay row.
        viewFinder.getView(R.id.ev_delay).setOnClickListener(this);

    }

    @Override
    protected void initData() {
        DialogHelper.getInstance().showLoadingDialog(this);
        final ListParams params = new ListParams();
        params.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        params.setMessage(ApiClient.getInstance().taskListUrl);
        // The task list is requested with the type value "0" and this device id.
        params.setExtras(ApiClient.getInstance().buildTypeDeviceParams("0", deviceId));
        params.setTexts("data");
        final AddTaskDeviceAdapter taskAdapter = new AddTaskDeviceAdapter(this, addTask);
        params.setTitle(tag);
        params.setShowFooter(false);
        params.setOptions(netEntity -> {
            DialogHelper.getInstance().dismissDialog();
        });
        taskList.load(params, taskAdapter);
    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.add_task));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }

    /**
     * With any addTask value other than the four checked, no class is set and the result carries
     * only the extras.
     */
    private void returnDelayResult(int delay, int hour, int minute) {
        final Intent intent = new Intent();
        if (addTask.equals("addTimer")) {
            intent.setClass(this, AddTimeTaskActivity.class);
        } else if (addTask.equals("addOneKey")) {
            intent.setClass(this, OneClickExecutionActivity.class);
        } else if (addTask.equals("addCondition")) {
            intent.setClass(this, IntelligentLinkageActivity.class);
        } else if (addTask.equals("smart")) {
            intent.setClass(this,SceneSwitchTaskActivity.class);
        }
        intent.putExtra("delay", delay);
        // The hour is stored under the key "minute" and the minute under "second", next to the
        // total in "delay".
        intent.putExtra("minute", hour);
        intent.putExtra("second", minute);
        intent.putExtra("device_id", deviceId);
        // The result goes back to the caller with RESULT_OK and this screen closes.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTimeSelected(String value, int hour, int minute) {
        int delay;
        // Example: 1 hour and 30 minutes give 1 * 60 + 30 = 90.
        delay = hour * 60 + minute;
        returnDelayResult(delay, hour, minute);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ev_delay) {
            // The listener is attached right after show, and onTimeSelected runs only when the
            // user picks a value.
            final DelayTimeDialog fragment = new DelayTimeDialog(this, "0");
            fragment.show();
            fragment.setListener(this);
        }
    }
}
