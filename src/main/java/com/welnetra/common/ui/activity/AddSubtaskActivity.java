/*
 * Shows the tasks available for one device type so the user can pick one for a scene. The values
 * read in readIntentExtras go unchanged to AddSubtaskAdapter2, which renders the rows fetched from
 * subtaskListUrl for deviceType. The activity only shows a loading dialog until the request
 * answers and offers a back button.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.AddSubtaskAdapter2;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

public class AddSubtaskActivity extends BaseActivity {

    private static final String tag = AddSubtaskActivity.class.getName();

    private UniversalRecycleView taskList;

    private String deviceType,id,icon,deviceName,deviceId,addTask,subId;

    private int position;

    /**
     * Boxed, but never null once read, since getBooleanExtra returns the primitive default false
     * when the extra is missing.
     */
    private Boolean edit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_subtask;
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
        deviceType = getIntent().getStringExtra("device_type");
        icon = getIntent().getStringExtra("icon");
        deviceId = getIntent().getStringExtra("device_id");
        addTask = getIntent().getStringExtra("addTask");
        deviceName = getIntent().getStringExtra("device_name");
        id = getIntent().getStringExtra("id");
        subId = getIntent().getStringExtra("sub_id");
        // Defaults to 0 when the caller passes no position.
        position = getIntent().getIntExtra("position", 0);
        edit = getIntent().getBooleanExtra("edit",false);

    }

    @Override
    protected void initViews() {
        initNavBar();
        taskList = (UniversalRecycleView) viewFinder.getView(R.id.task_list);

    }

    @Override
    protected void initData() {
        loadTasks();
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

    private void loadTasks() {
        // The dialog is shown before the request and closed in the options callback once the
        // response arrives.
        DialogHelper.getInstance().showLoadingDialog(this);
        final ListParams params = new ListParams();
        params.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        params.setMessage(ApiClient.getInstance().subtaskListUrl);
        params.setExtras(ApiClient.getInstance().buildDeviceTypeParams(deviceType));
        params.setTexts("data");
        // Arguments are positional and must match the AddSubtaskAdapter2 constructor's order.
        final AddSubtaskAdapter2 subtaskAdapter = new AddSubtaskAdapter2(this,  icon, deviceId, addTask, deviceName, edit, position, id, subId);
        params.setTitle(tag);
        params.setShowFooter(false);
        params.setOptions(netEntity -> {
            DialogHelper.getInstance().dismissDialog();
        });
        taskList.load(params, subtaskAdapter);
    }

    @Override
    public void onClick(View view) {

    }
}
