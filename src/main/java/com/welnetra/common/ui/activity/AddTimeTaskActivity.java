/*
 * Builds a timed scene from a name, a trigger time with weekday repeat, and an ordered list of
 * device commands and delays, then saves it through ApiClient. Each row exists twice at the same
 * index: as a map in the adapter for display and as a JSON string in taskList for the request.
 * Every add, replace and remove therefore touches both. Device rows come in through onNewIntent,
 * delay rows through the AddTaskActivity result, and the time settings through the AddTimeActivity
 * result. In edit mode initIntentData preloads everything from the "edit" bundle before initView
 * reads it.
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
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.TimerTaskAdapter;
import com.welnetra.common.bean.ListBean;
import com.welnetra.common.base.ItemClickListener;
import com.welnetra.common.dialog.DelayTimeDialog;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTimeTaskActivity extends BaseActivity implements ItemClickListener, DelayTimeDialog.OnDelayTimeSelectedListener {
    private String editName;
    private TimerTaskAdapter adapter;
    /**
     * Reassigned by each buildTaskJson call, and used only as that method's working object.
     */
    private JSONObject commandJson = new JSONObject();
    /**
     * JSON of the last device row built in onNewIntent.
     */
    private String taskJson;
    /**
     * One JSON string per adapter row, in the same order. This list is what saveTask sends.
     */
    private ArrayList<String> taskList = new ArrayList<>();
    private static final String TAG = AddTimeTaskActivity.class.getName();
    /**
     * Zero-padded "HH:mm" trigger, replaced from the edit bundle or from the AddTimeActivity
     * result.
     */
    private String triggerTime = "08:00";
    /**
     * Stays null for a new task, since it is set only from the edit bundle.
     */
    private String editId;
    private boolean isEdit = false;
    private TextView timeText;
    private boolean repeat;
    /**
     * Day indexes as strings, with Sunday as 0. It is null until it is loaded from the edit bundle
     * or returned by AddTimeActivity, and also null when the saved list is empty.
     */
    private ArrayList<String> timeList;
    private EditText nameInput;
    private ArrayList<Integer> delays = new ArrayList<>();
    /**
     * Index of the row whose delay dialog is open, read by onTimeSelected.
     */
    private int position;
    private RecyclerView recyclerView;
    /**
     * Device ids that saveTask collects only to check that at least one device row exists.
     */
    private ArrayList<String> deviceIds = new ArrayList<>();

    /**
     * Builds a delay-only row, e.g. 90 and "2" give {"delay":90,"sub_id":"2"}. An empty subId
     * leaves out its key, and a JSON error yields "{}".
     */
    private String buildDelayJson(int delay, String subId) {
        JSONObject delayJson = new JSONObject();
        String json = "{}";
        try {
            delayJson.put("delay", delay);
            if (!TextUtils.isEmpty(subId)) {
                delayJson.put("sub_id", subId);
            }
            json = delayJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds a device row. subId is left out when empty and delay when empty or "0", so ("a",
     * "on", "", "0") gives {"device_id":"a","command":"on"}. A null deviceId or command makes
     * JSONObject drop that key. Here the delay stays a string, unlike the number in
     * buildDelayJson.
     */
    private String buildTaskJson(String deviceId, String command, String subId, String delay) {
        String json = "{}";
        try {
            commandJson = new JSONObject();
            commandJson.put("device_id", deviceId);
            commandJson.put("command", command);
            if (!TextUtils.isEmpty(subId)) {
                commandJson.put("sub_id", subId);
            }
            if (!TextUtils.isEmpty(delay) && !delay.equals("0")) {
                commandJson.put("delay", delay);
            }
            json = commandJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        if (isEdit) {
            navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.edit_time));
        } else {
            navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.add_time));
        }
        navBar.setOnNavBarClick((navBarPosition) -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                saveTask();
            }
        });
    }

    /**
     * Checks the name, at least one row and a trigger time, in that order. It then requires at
     * least one row that carries a device_id, because delay rows carry none.
     */
    private void saveTask() {
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请先添加智能名称！");
            return;
        }
        if (taskList.size() == 0) {
            showToast("请先添加智能任务！");
            return;
        }
        if (TextUtils.isEmpty(triggerTime)) {
            showToast("请先添加定时时间！");
            return;
        }

        int ruleCount = adapter.getItems().size();
        for (int i = 0; i < ruleCount; i++) {
            // Rows are raw maps, and delay rows added from the AddTaskActivity result have no
            // device_id.
            String deviceId = (String) ((Map) adapter.getItems().get(i)).get("device_id");
            if (!TextUtils.isEmpty(deviceId)) {
                deviceIds.add(deviceId);
            }
        }
        if (deviceIds.size() == 0) {
            showToast("请先添加智能任务！");
            return;
        }

        // registerMediaListener is paired with stopPlayback once the result arrives.
        registerMediaListener();
        int loopType = 1;
        // editId is null for a new task. repeat goes as 1 or 0 beside the weekday list, and
        // loopType is fixed at 1.
        ApiClient.getInstance().saveScenePreset(TAG, editId, name, taskList, triggerTime, repeat ? 1 : 0, timeList, loopType, (entity) -> {
            ApiClient.getInstance().parseResult(entity, (result) -> {
                stopPlayback();
                if (result == ResultCode.SUCCESS) {
                    finish();
                } else {
                    showToast(result.getMessage());
                }

            });
        });
    }

    @Override
    protected void initView() {
        initNavBar();
        recyclerView = (RecyclerView) viewFinder.getView(R.id.recyclerview);
        viewFinder.setOnClickListener(R.id.tv_add_task, this);
        viewFinder.setOnClickListener(R.id.rl_icon, this);
        nameInput = (EditText) viewFinder.getView(R.id.et_name);
        timeText = (TextView) viewFinder.getView(R.id.tv_time);
        // Values filled by initIntentData in edit mode are copied into the views. For a new task
        // the time shows the "08:00" default.
        if (!TextUtils.isEmpty(editName)) {
            nameInput.setText(editName);
        }
        if (!TextUtils.isEmpty(triggerTime)) {
            timeText.setText(triggerTime);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_time_task;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * In edit mode, copies the bundle's name, time, repeat flag and days into fields. It also
     * rebuilds taskList from the saved rows, so each row gets a JSON twin at the same index.
     */
    @Override
    protected void initIntentData() {
        // The adapter is created here and attached in initView, which runs after this hook.
        super.initIntentData();
        adapter = new TimerTaskAdapter(this);
        adapter.setListener(this);

        Bundle bundle = getIntent().getBundleExtra("edit");
        if (bundle != null) {
            isEdit = bundle.getBoolean("isEdit");
            adapter.onSwitchChanged(isEdit);
            editId = bundle.getString("id");
            editName = bundle.getString("name");
            triggerTime = bundle.getString("trigger_time");
            // The saved days come as the server's bracketed list, e.g. "[1, 2, 3]".
            repeat = "1".equals(bundle.getString("repeat"));
            String cycle = bundle.getString("cycle", "").replaceAll("[\\[\\] ]", "");
            // An empty cycle leaves timeList null rather than holding an empty list.
            timeList = cycle.isEmpty() ? null : new ArrayList<>(java.util.Arrays.asList(cycle.split(",")));
            ListBean map = (ListBean) bundle.get("editMap");
            ArrayList<Map<String, Object>> result = map.getList();
            if (result != null && result.size() > 0) {
                adapter.addAll(result);
                for (int i = 0; i < result.size(); i++) {
                    String device_id = (String) result.get(i).get("device_id");
                    String command = (String) result.get(i).get("command");
                    // Saved rows are expected to hold an Integer sub_id, which is unboxed
                    // directly. A missing delay counts as 0, which buildTaskJson then leaves out.
                    int sub_id = (Integer) result.get(i).get("sub_id");
                    int delay = 0;
                    if (result.get(i).get("delay") != null) {
                        delay = (Integer) result.get(i).get("delay");
                    }
                    String taskItem = buildTaskJson(device_id, command, sub_id + "", String.valueOf(delay));
                    taskList.add(taskItem);
                }
            }
        }
    }

    @Override
    public void onTimeSelected(String tag, int min, int sec) {
        // Parameters are minutes and seconds, e.g. 1 and 30 give 90. The row map only changes for
        // a positive total, but the taskList entry at position is always rewritten with this delay,
        // keeping the device command when the row has one.
        int time = min * 60 + sec;
        Map<String, Object> taskMap = (Map) adapter.getItems().get(position);
        if (time > 0) {
            taskMap.put("delay", time);
            taskMap.put("minute", min);
            taskMap.put("second", sec);
        }
        // Three notifications for the same row, passing the total, the minutes and the seconds as
        // payloads.
        adapter.notifyItemChanged(position, time);
        adapter.notifyItemChanged(position, min);
        adapter.notifyItemChanged(position, sec);

        String deviceId = (String) taskMap.get("device_id");
        if (!TextUtils.isEmpty(deviceId)) {
            String subId = "";
            try {
                // Device rows added through onNewIntent have no sub_id in their map, so it is read
                // back from the row's current JSON. A parse failure leaves it empty, and the key
                // is then dropped.
                subId = new JSONObject(taskList.get(position)).optString("sub_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            taskList.set(position, buildTaskJson(deviceId, (String) taskMap.get("command"), subId, String.valueOf(time)));
        } else if (taskMap.get("sub_id") != null) {
            String item = buildDelayJson(time, (Integer) taskMap.get("sub_id") + "");
            taskList.set(position, item);
        } else {
            String item = buildDelayJson(time, "");
            taskList.set(position, item);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        int id = view.getId();
        if (id == R.id.iv_delete) {
            // Removing at the same index from both lists keeps them aligned.
            adapter.remove(position);
            taskList.remove(position);
        } else if (id == R.id.ll_add_task) {
            // The row index is kept for onTimeSelected, which fires only after the user picks a
            // value.
            DelayTimeDialog dialog = new DelayTimeDialog(this, "0");
            dialog.show();
            dialog.setListener(this);
            this.position = position;
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * Request 1000 comes from AddTimeActivity and 1001 from AddTaskActivity. Other codes and
     * non-OK results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                timeList = data.getStringArrayListExtra("timeList");
                String time = data.getStringExtra("time");
                repeat = data.getBooleanExtra("isRepeat", false);
                triggerTime = time;
                viewFinder.setText(R.id.tv_time, triggerTime);
            } else if (requestCode == 1001) {
                Map<String, Object> taskMap = new HashMap<>();
                int delay = data.getIntExtra("delay", -1);
                int minute = data.getIntExtra("minute", -1);
                int second = data.getIntExtra("second", -1);
                // The -1 defaults and a zero delay add nothing, so a row added here always holds a
                // positive delay.
                if (delay > 0) {
                    taskMap.put("delay", delay);
                    taskMap.put("minute", minute);
                    taskMap.put("second", second);
                    // delays holds the value only inside this block and is empty again afterwards.
                    delays.clear();
                    delays.add(delay);
                    adapter.add(taskMap);

                    if (delays.size() > 0) {
                        String item = buildDelayJson(delay, "");
                        taskList.add(item);
                        delays.clear();
                    }
                }
            }
        }
    }

    /**
     * Both screens return through onActivityResult with the matching request code.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_add_task) {
            Intent intent = new Intent(this, AddTaskActivity.class);
            intent.putExtra("addTask", "addTimer");
            startActivityForResult(intent, 1001);
        } else if (id == R.id.rl_icon) {
            Intent intent = new Intent(this, AddTimeActivity.class);
            startActivityForResult(intent, 1000);
        }
    }

    /**
     * Turns the "addTask" bundle into a device row. With its "edit" flag and a "position" string,
     * only that row's brief and JSON are replaced. Otherwise a new row is appended to both lists.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = getIntent().getBundleExtra("addTask");
        if (bundle != null) {
            String device_type = bundle.getString("device_type");
            String direction_id = bundle.getString("direction_id");
            String brief = bundle.getString("brief");
            String command = bundle.getString("command");
            String icon = bundle.getString("icon");
            String device_id = bundle.getString("device_id");
            String device_name = bundle.getString("device_name");
            String sub_id = bundle.getString("sub_id");
            String position = bundle.getString("position");
            // Bundle.getBoolean gives false when the key is absent, so appending is the default.
            Boolean isEdit = bundle.getBoolean("edit");

            Map<String, Object> item = new HashMap<>();
            item.put("device_type", device_type);
            item.put("direction_id", direction_id);
            item.put("brief", brief);
            item.put("command", command);
            item.put("icon", icon);
            item.put("device_id", device_id);
            item.put("device_name", device_name);

            // A null delay leaves the key out, and sub_id arrives here as a string.
            taskJson = buildTaskJson(device_id, command, sub_id, null);

            if (isEdit && position != null) {
                // position is a string index into the current rows, e.g. "2" for the third row.
                Map<String, Object> newTimeTask = (Map) adapter.getItems().get(Integer.parseInt(position));
                if (brief != null) {
                    newTimeTask.put("brief", brief);
                }
                adapter.notifyItemChanged(Integer.parseInt(position), brief);
                taskList.set(Integer.parseInt(position), taskJson);
            } else {
                adapter.add(item);
                taskList.add(taskJson);
            }
        }
    }
}
