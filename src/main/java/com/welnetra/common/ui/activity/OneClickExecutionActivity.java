/*
 * Edits a one-click scene (its name, icon index, quick flag and an ordered list of steps) and
 * saves it through ApiClient.saveScene. Each step is held twice, as a display map in taskAdapter
 * and as a JSON string in taskJsonList at the same index, so every add, replace and remove touches
 * both lists. Steps come from the "edit" bundle when an existing scene is opened, from
 * AddTaskActivity results (delay steps), from onNewIntent (device commands) and from the delay
 * dialog, which rewrites a chosen step. saveScene receives taskJsonList; the adapter maps serve
 * display and the checks in saveTask.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.TaskItemAdapter;
import com.welnetra.common.bean.ListBean;
import com.welnetra.common.dialog.DelayTimeDialog;
import com.welnetra.common.base.ItemClickListener;
import com.welnetra.common.util.IconResources;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneClickExecutionActivity extends BaseActivity implements EntryView.SwitchListener, ItemClickListener, DelayTimeDialog.OnDelayTimeSelectedListener {

    private static final String TAG = OneClickExecutionActivity.class.getName();
    private RecyclerView taskList;
    private ImageView iconView;
    private EditText nameEdit;
    /**
     * taskCount holds the server's "cnt" value that onChanged checks; currentTaskJson is the last
     * command JSON built in onNewIntent; quickFlag stays null until the edit bundle or the switch
     * sets it.
     */
    private String editName, quickFlag, taskCount, currentTaskJson;
    /**
     * One JSONObject shared by every buildCommandJson call, so each call overwrites the same keys
     * before toString produces a new string.
     */
    private JSONObject commandJson = new JSONObject();
    private int[] iconResIds = IconResources.icons;
    /**
     * Index-aligned with taskAdapter.getItems(); this list is what saveScene receives.
     */
    private ArrayList<String> taskJsonList = new ArrayList<>();
    private ArrayList<Integer> tempDelays = new ArrayList<>();
    private ArrayList<String> deviceIds = new ArrayList<>();
    /**
     * taskId stays empty for a new scene; iconIndex is the chosen position in IconResources.icons
     * as a string, "0" until one is picked.
     */
    private String taskId = "", iconIndex = "0";
    private boolean isEdit = false;
    private TaskItemAdapter taskAdapter;
    private int initialIcon = -1;
    /**
     * Adapter position of the step whose delay dialog is open; onTimeSelected writes back to this
     * index.
     */
    private int selectedPosition;

    /**
     * Builds a delay-only step, e.g. (90, "3") gives {"delay":90,"sub_id":"3"} and (90, "") gives
     * {"delay":90}; a JSON error yields "{}".
     */
    private String buildDelayJson(int delaySeconds, String subId) {
        JSONObject json = new JSONObject();
        try {
            json.put("delay", delaySeconds);
            if (!TextUtils.isEmpty(subId)) {
                json.put("sub_id", subId);
            }
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
    }

    /**
     * Fills the shared commandJson with one device command; sub_id and delay are written as
     * strings.
     */
    private String buildCommandJson(String deviceId, String command, String subId, String delay) {
        try {
            commandJson.put("device_id", deviceId);
            commandJson.put("sub_id", subId);
            commandJson.put("command", command);
            // A null, empty or "0" delay removes the key, so a step without a delay doesn't keep
            // one from the previous call.
            if (!TextUtils.isEmpty(delay) && !delay.equals("0")) {
                commandJson.put("delay", delay);
            } else {
                commandJson.remove("delay");
            }
            return commandJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
    }

    /**
     * Reads the "cnt" count from fetchOnlineTasks; taskCount stays null until a successful reply,
     * and onChanged skips its limit check while it is null.
     */
    private void loadTaskCount() {
        registerMediaListener();
        ApiClient.getInstance().fetchOnlineTasks(TAG, netEntity -> {
            ApiClient.getInstance().handleResult(netEntity, resultCode -> {
                stopPlayback();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    taskCount = MapUtils.getString(netEntity.getResultMap(), "cnt");
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        if (isEdit) {
            navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.edit_one_click_execution));
        } else {
            navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.add_one_click_execution));
        }
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT){
                saveTask();
            }
        });
    }

    private void saveTask() {
        String taskName = nameEdit.getText().toString().trim();
        // Checks run in order: a name, then a step (currentTaskJson for a new scene, a non-empty
        // list when editing), then at least one step with a device_id.
        if (TextUtils.isEmpty(taskName)){
            showToast("请先添加智能名称！");
            return;
        }

        // currentTaskJson is set only in onNewIntent, so delay steps from AddTaskActivity alone
        // don't pass this check for a new scene.
        if (!isEdit && TextUtils.isEmpty(currentTaskJson)){
            showToast("请先添加智能任务！");
            return;
        }
        if (isEdit && taskAdapter.getItems().size() == 0){
            showToast("请先添加智能任务！");
            return;
        }

        // Delay steps carry no "device_id" and are skipped; deviceIds is only tested for being
        // non-empty below.
        for (int i = 0; i < taskAdapter.getItems().size(); i++) {
            String deviceId = (String) ((Map) taskAdapter.getItems().get(i)).get("device_id");
            if (!TextUtils.isEmpty(deviceId)){
                deviceIds.add(deviceId);
            }
        }

        if (deviceIds.size() == 0){
            showToast("请先添加智能任务！");
            return;
        }

        registerMediaListener();

        // Success closes the editor; any other result code only shows its message and keeps the
        // edits.
        ApiClient.getInstance().saveScene("MyFragment", taskId, taskName, taskJsonList, 0, iconIndex, quickFlag, 0,
                netEntity -> {
            ApiClient.getInstance().handleResult(netEntity, resultCode -> {
                stopPlayback();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    finish();
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
    }

    @Override
    protected void initData() {
        loadTaskCount();
    }

    @Override
    protected void initView() {
        initNavBar();

        ((EntryView) viewFinder.getView(R.id.ev_add_btn)).setListener(this);
        ((EntryView) viewFinder.getView(R.id.ev_add_btn)).setSwitchIsOpen(false);

        viewFinder.setOnClickListener(R.id.rl_icon, this);
        viewFinder.setOnClickListener(R.id.tv_add_task, this);

        iconView = (ImageView) viewFinder.getView(R.id.iv_icon);
        taskList = (RecyclerView) viewFinder.getView(R.id.recyclerview);

        nameEdit = (EditText) viewFinder.getView(R.id.et_name);
        if (!TextUtils.isEmpty(editName)){
            nameEdit.setText(editName);
        }

        // initialIcon is -1 unless an edit bundle set it; an index outside the icon array matches
        // nothing and leaves the image and iconIndex unchanged.
        if (initialIcon >= 0) {
            for (int i = 0; i < iconResIds.length; i++) {
                if (i == initialIcon){
                    iconView.setImageResource(iconResIds[i]);
                    iconIndex = initialIcon + "";
                }
            }
        }

        // "1" opens the switch; any other non-empty value closes it.
        if (!TextUtils.isEmpty(quickFlag)){
            if (quickFlag.equals("1")){
                ((EntryView) viewFinder.getView(R.id.ev_add_btn)).setSwitchIsOpen(true);
            }else {
                ((EntryView) viewFinder.getView(R.id.ev_add_btn)).setSwitchIsOpen(false);
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        taskList.setLayoutManager(layoutManager);
        // taskAdapter is created in initIntentData, which must have run before this line for the
        // list to get an adapter.
        taskList.setAdapter(taskAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_one_click_execution;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initIntentData() {
        super.initIntentData();
        // Created whether or not an edit bundle exists, so a new scene starts with an empty list.
        taskAdapter = new TaskItemAdapter(this, "addTask");
        taskAdapter.setListener(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("edit");
        if (bundle != null){
            isEdit = bundle.getBoolean("isEdit");
            taskAdapter.onSwitchChanged(isEdit);
            taskId = bundle.getString("id");
            editName = bundle.getString("name");
            quickFlag = bundle.getString("quick");
            // getInt yields 0 when "icon" is absent, so such a bundle selects the first icon.
            initialIcon = bundle.getInt("icon");

            // The "editMap" extra must be a ListBean; each of its maps becomes one command JSON,
            // so both lists start aligned.
            ListBean taskListBean = (ListBean) bundle.get("editMap");
            ArrayList<Map<String, Object>> tempTaskList = taskListBean.getList();
            if (tempTaskList != null && tempTaskList.size() > 0){
                taskAdapter.addAll(tempTaskList);
                for (int i = 0; i < tempTaskList.size(); i++) {
                    String deviceId = (String) tempTaskList.get(i).get("device_id");
                    String command = (String) tempTaskList.get(i).get("command");
                    // sub_id must be an Integer in every map, as unboxing fails on a missing
                    // value; a missing delay becomes 0, which buildCommandJson drops.
                    int subId = (int) tempTaskList.get(i).get("sub_id");
                    int delay =  (tempTaskList.get(i).get("delay") != null) ? (int) tempTaskList.get(i).get("delay") : 0;
                    String json = buildCommandJson(deviceId, command, subId + "", String.valueOf(delay));
                    taskJsonList.add(json);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_icon){
            // Request code 1000 returns an icon position and 1001 a delay step; onActivityResult
            // handles both.
            startActivityForResult(new Intent(this, IconActivity.class), 1000);
        }else if (v.getId() == R.id.tv_add_task){
            Intent intent = new Intent(this, AddTaskActivity.class);
            intent.putExtra("addTask", "addOneKey");
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            if (requestCode == 1000){
                // A missing "position" gives -1, which matches no icon and changes nothing.
                int position = data.getIntExtra("position", -1);
                for (int i = 0; i < iconResIds.length; i++) {
                    if (i == position){
                        iconView.setImageResource(iconResIds[i]);
                        iconIndex = position + "";
                    }
                }
            }else if (requestCode == 1001){
                Map<String, Object> dataMapAdd = new HashMap<>();
                int delay = data.getIntExtra("delay", -1);
                int second = data.getIntExtra("second", -1);
                int minute = data.getIntExtra("minute", -1);
                // Only a positive delay adds a step: the map gets delay, minute and second, and
                // taskJsonList gets a delay JSON without sub_id, e.g. 75 gives {"delay":75}.
                if (delay > 0){
                    dataMapAdd.put("delay", delay);
                    dataMapAdd.put("minute", minute);
                    dataMapAdd.put("second", second);
                    tempDelays.clear();
                    tempDelays.add(delay);
                    taskAdapter.add(dataMapAdd);

                    if (tempDelays.size() > 0){
                        String json = buildDelayJson(delay, "");
                        taskJsonList.add(json);
                        tempDelays.clear();
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the "addTask" bundle from getIntent(), not from the intent argument.
        Intent mIntent = getIntent();
        Bundle bundle = mIntent.getBundleExtra("addTask");
        if (bundle != null){
            String deviceType = bundle.getString("device_type");
            String smartId = bundle.getString("direction_id");
            String brief = bundle.getString("brief");
            String command = bundle.getString("command");
            String icon = bundle.getString("icon");
            String deviceId = bundle.getString("device_id");
            String deviceName = bundle.getString("device_name");
            String subId = bundle.getString("sub_id");
            String position = bundle.getString("position");
            boolean isEdit = bundle.getBoolean("edit");

            HashMap<String, Object> map = new HashMap<>();
            map.put("device_type", deviceType);
            map.put("direction_id", smartId);
            map.put("brief", brief);
            map.put("command", command);
            map.put("icon", icon);
            map.put("device_id", deviceId);
            map.put("device_name", deviceName);

            // No delay is passed, so the command JSON carries none; the display map gets no
            // "sub_id", which decides the branch taken in onTimeSelected.
            currentTaskJson = buildCommandJson(deviceId, command, subId, null);
            // With "edit" and a position, the step at that index is updated in place in both
            // lists; the position string must parse to an index inside the list.
            if (isEdit && position != null){
                Map<String, Object> mapItem = (Map) taskAdapter.getItems().get(Integer.parseInt(position));
                if (brief != null){
                    mapItem.put("brief", brief);
                }
                taskAdapter.notifyItemChanged(Integer.parseInt(position), brief);
                taskJsonList.set(Integer.parseInt(position), currentTaskJson);
            }else {
                // Otherwise the device step is appended to both lists.
                taskAdapter.add(map);
                taskJsonList.add(currentTaskJson);
            }
        }
    }

    @Override
    public void onChanged(View view, boolean isChecked) {
        if (view.getId() == R.id.ev_add_btn){
            if (!isEdit){
                // The limit applies only to new scenes; at exactly 5 the switch and quickFlag stay
                // unchanged.
                if (taskCount != null &&  Integer.parseInt(taskCount) == 5){
                    showToast("首页快捷按钮最多可以添加5个！");
                    return;
                }
            }
            ((EntryView) viewFinder.getView(R.id.ev_add_btn)).setSwitchIsOpen(isChecked);
            // quickFlag goes to saveScene as "1" or "0".
            if (isChecked){
                quickFlag = "1";
            }else {
                quickFlag = "0";
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onItemClick(View view, int position) {
        if (view.getId() == R.id.iv_delete) {
            taskAdapter.remove(position);
            // Removed from both lists at the same index so later positions stay aligned.
            taskJsonList.remove(position);
        } else if (view.getId() == R.id.ll_add_task) {
            DelayTimeDialog delayTimeDialog = new DelayTimeDialog(this, "0");
            delayTimeDialog.show();
            delayTimeDialog.setListener(OneClickExecutionActivity.this);
            // onTimeSelected reads this position when a time is picked.
            selectedPosition = position;
        }
    }

    @Override
    public void onTimeSelected(String type, int minutes, int seconds) {
        // Total seconds, e.g. 2 minutes and 5 seconds gives 125.
        int totalDelay = minutes * 60 + seconds;
        Map<String, Object> dataMap = (Map) taskAdapter.getItems().get(selectedPosition);
        // A zero total leaves the map's delay fields as they were, but the JSON below is still
        // replaced.
        if (totalDelay > 0) {
           dataMap.put("delay", totalDelay);
           dataMap.put("minute", minutes);
           dataMap.put("second", seconds);
        }
        taskAdapter.notifyItemChanged(selectedPosition, totalDelay);
        taskAdapter.notifyItemChanged(selectedPosition, minutes);
        taskAdapter.notifyItemChanged(selectedPosition, seconds);

        // The step's JSON becomes delay-only; maps loaded from the edit bundle have a sub_id and
        // keep it, e.g. 125 with sub_id 2 gives {"delay":125,"sub_id":"2"}.
        if (dataMap.get("sub_id") != null){
            String json = buildDelayJson(totalDelay, (int) dataMap.get("sub_id") + "");
            taskJsonList.set(selectedPosition, json);
        }else {
            String json = buildDelayJson(totalDelay, "");
            taskJsonList.set(selectedPosition, json);
        }
    }
}
