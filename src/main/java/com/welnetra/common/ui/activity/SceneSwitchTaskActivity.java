/*
 * Edits the list of tasks that one scene-switch entry runs, made of device commands and delays
 * shown as adapter rows. Each row is mirrored by a JSON string at the same index in commands.
 * loadTasks fetches the stored link for TASK_VALUE and fills both lists. Delay rows come from
 * AddTaskActivity results through onActivityResult, and device commands are added or replaced in
 * onNewIntent. Deleting a row removes both entries. Saving sends commands, a one-element condition
 * list and linkId to saveDeviceScene.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.TaskItemAdapter;
import com.welnetra.common.base.ItemClickListener;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneSwitchTaskActivity extends BaseActivity implements ItemClickListener {

    private TaskItemAdapter adapter;
    private RecyclerView recyclerView;
    private CommonNavBar navBar;
    private CameraBean deviceInfo;
    /**
     * Row index of the entry on the previous screen, 0 by default; it is sent both when loading
     * and when saving.
     */
    private int taskValue;
    /**
     * Id of the last link with a non-empty directions list; it stays null when there is none and
     * is sent as is on save.
     */
    private String linkId;
    private Map<String, Object> itemData;
    /**
     * Holds the delay of one result while its command is built and is emptied right after.
     */
    private ArrayList<Integer> delays = new ArrayList<>();
    /**
     * One JSON string per adapter row, in the same order. Deletes and edits use the row index for
     * both lists, so the two must stay aligned.
     */
    private ArrayList<String> commands = new ArrayList<>();

    private void loadTasks() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TaskItemAdapter(this,"smart");
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        registerMediaListener();
        // An empty string is passed as the third argument, and the entry index is passed as text.
        ApiClient.getInstance().setQuickValue("SceneSwitchTaskActivity",deviceInfo.getChildDeviceId(),"",taskValue+"",result -> {
            ApiClient.getInstance().deliverResult(result, resultCode -> {
                stopPlayback();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    Map jsonObject = result.getResultMap();
                    Map<String, Object> resultMap = MapUtils.getMap(jsonObject, "data");
                    // Each link with directions adds its rows to the adapter and, in the same
                    // order, one command JSON per row; links without directions are skipped.
                    if (!resultMap.isEmpty()){
                        List<Map<String, Object>> linkList = MapUtils.getList(resultMap, "link");
                        for (Map<String, Object> linkMap : linkList) {
                            ArrayList<Map<String, Object>> directionsList = (ArrayList<Map<String, Object>>) linkMap.get("directions");
                            if (directionsList != null && !directionsList.isEmpty()) {
                                linkId = String.valueOf(linkMap.get("id"));// 获取id的值
                                adapter.addAll(directionsList);
                                if (directionsList.size()>0){
                                    for (int i=0;i<directionsList.size();i++){
                                        String deviceId= (String) directionsList.get(i).get("device_id");
                                        String command= (String) directionsList.get(i).get("command");
                                        // sub_id must hold an Integer or this cast throws; delay
                                        // falls back to 0 when it is absent.
                                        int sub_id= (int) directionsList.get(i).get("sub_id");
                                        int delay;
                                        if (directionsList.get(i).get("delay")!=null){
                                            delay= (int) directionsList.get(i).get("delay");
                                        }else {
                                            delay= 0;
                                        }
                                        // buildCommandJson leaves out a delay of 0 but keeps
                                        // sub_id, which here always holds a number. A direction
                                        // with device_id "d1", command "on", sub_id 2 and no delay
                                        // gives device_id "d1", sub_id "2" as text and command
                                        // "on", with no delay key.
                                        String params=buildCommandJson(deviceId,command,sub_id+"",delay+"");
                                        commands.add(params);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
    }


    /**
     * Device ids of the rows that have one, gathered by saveTasks; only whether the list is empty
     * is checked.
     */
    private ArrayList<String> deviceIds = new ArrayList<>();
    private void saveTasks() {
        // Rows without a device_id, such as delay rows, do not count, so a list holding only
        // delays is stopped with the same toast.
        if (adapter.getItems().size() == 0) {
            showToast("请先添加智能任务！");
            return;
        }
        String deviceId;
        for (int i = 0; i < adapter.getItems().size(); i++) {
            deviceId = (String) ((Map) adapter.getItems().get(i)).get("device_id");
            if (!TextUtils.isEmpty(deviceId)) {
                deviceIds.add(deviceId);
            }
        }

        if (deviceIds.size() == 0) {
            showToast("请先添加智能任务！");
            return;
        }
        registerMediaListener();
        // The condition is built from the child device id and the entry's "condition" value. Only
        // a SUCCESS result closes the screen; otherwise the message is shown and the edits stay.
        ApiClient.getInstance().saveDeviceScene("SceneSwitchTaskActivity",linkId, commands, buildConditionJson(deviceInfo.getChildDeviceId(),(String) itemData.get("condition")), deviceInfo.getChildDeviceId(), deviceInfo.getCameraId(), taskValue,result -> ApiClient.getInstance().deliverResult(result, resultCode -> {
            stopPlayback();
            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                finish();
            } else {
                showToast(resultCode.getMessage());
            }
        }));
    }

    /**
     * Wraps one object holding device_id and condition in a one-element list; if building it
     * fails, the element is "{}".
     */
    private ArrayList<String> buildConditionJson(String deviceId,String condition) {
        ArrayList<String> params = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        String param = "{}";
        try {
            jsonObject.put("device_id", deviceId);
            jsonObject.put("condition", condition);
            param = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.add(param);
        return params;
    }

    /**
     * Builds the JSON for a delay row: the delay as a number, plus sub_id only when it is
     * non-empty. The empty subId passed from onActivityResult gives just the delay key.
     */
    private String buildDelayJson(int delay, String subId) {
        JSONObject jsonObject = new JSONObject();
        String param = "{}";
        try {
            jsonObject.put("delay", delay);
            if (!TextUtils.isEmpty(subId))
                jsonObject.put("sub_id", subId);
            param = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * sub_id is left out when it is null or empty, and delay is left out when it is null, empty or
     * "0"; both are stored as strings. A JSONException leaves "{}".
     */
    private String buildCommandJson(String deviceId, String command, String subId, String delay) {
        JSONObject jsonObject = new JSONObject();
        String param = "{}";
        try {
            jsonObject.put("device_id", deviceId);
            if (!TextUtils.isEmpty(subId))
                jsonObject.put("sub_id", subId);
            jsonObject.put("command", command);
            if (!TextUtils.isEmpty(delay) && !delay.equals("0"))
                jsonObject.put("delay", delay);
            param = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    @Override
    protected void initView() {
        deviceInfo = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        // ITEM_DATA supplies the "condition" value used on save. TASK_VALUE is the row index sent
        // by SceneSwitchEditActivity.
        itemData = (Map<String, Object>) getIntent().getSerializableExtra("ITEM_DATA");
        taskValue = getIntent().getIntExtra("TASK_VALUE", 0);
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.keystroke_fan_setting));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                saveTasks();
            }
        });

        recyclerView = (RecyclerView) viewFinder.getView(R.id.recycle_view);
        viewFinder.setOnClickListener(R.id.tv_add_task, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_switch_task;
    }

    @Override
    protected void initData() {
        loadTasks();
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onItemClick(View v, int position) {
        // Removing the same index from both lists keeps every remaining row paired with its
        // command.
        if (v.getId() == R.id.iv_delete) {
            adapter.remove(position);
            commands.remove(position);
        }
    }

    @Override
    public void onItemLongClick(View v, int position) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 0x101 is the request code that onClick uses when it opens AddTaskActivity.
        if (requestCode == 0x101) {
            Map<String, Object> object = new HashMap<>();
            // Missing extras read as -1, so only a positive delay adds a row. A delay of 5 adds a
            // row holding delay, minute and second, and appends the command built by
            // buildDelayJson(5, "").
            int delay = data.getIntExtra("delay", -1);
            int s = data.getIntExtra("second", -1);
            int m = data.getIntExtra("minute", -1);
            if (delay > 0) {
                object.put("delay", delay);
                object.put("minute", m);
                object.put("second", s);
                // delays is cleared before and after, so it holds only this one value while the
                // command is built.
                delays.clear();
                delays.add(delay);
                adapter.add(object);
                if (delays.size() > 0) {
                    String delayParams = buildDelayJson(delay, "");
                    commands.add(delayParams);
                    delays.clear();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add_task) {
            Intent intent = new Intent(this, AddTaskActivity.class);
            intent.putExtra("addTask", "smart");
            intent.putExtra("device_id",deviceInfo.getChildDeviceId());
            startActivityForResult(intent, 0x101);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The task data is read from the activity's current intent under the "addTask" bundle;
        // without that bundle nothing changes.
        Bundle extras = getIntent().getBundleExtra("addTask");
        if (extras == null) {
            return;
        }

        String deviceType = extras.getString("device_type");
        String directionId = extras.getString("direction_id");
        String brief = extras.getString("brief");
        String command = extras.getString("command");
        String icon = extras.getString("icon");
        String device_id = extras.getString("device_id");
        String device_name = extras.getString("device_name");
        String sub_id = extras.getString("sub_id");
        String position = extras.getString("position");
        boolean isEdit = extras.getBoolean("edit");

        Map<String, Object> map = new HashMap<>();

        map.put("device_type", deviceType);
        map.put("direction_id", directionId);
        map.put("brief", brief);
        map.put("command", command);
        map.put("icon", icon);
        map.put("device_id", device_id);
        map.put("device_name", device_name);

        // No delay is passed, so the command carries only device_id, command and sub_id, the last
        // only when it is non-empty.
        String str = buildCommandJson(device_id, command, sub_id, null);
        // In edit mode, position is the row index as text and must parse as an integer inside the
        // list. Only the existing row's brief is updated, and kept when the new one is null; its
        // command is replaced whole, and the rest of the new map is not used.
        if (isEdit && position != null) {
            Map oldMap = (Map) adapter.getItems().get(Integer.parseInt(position));
            if (brief != null)
                oldMap.put("brief", brief);
            adapter.notifyItemChanged(Integer.parseInt(position), brief);
            commands.set(Integer.parseInt(position), str);
        } else {
            adapter.add(map);
            commands.add(str);
        }
    }
}
