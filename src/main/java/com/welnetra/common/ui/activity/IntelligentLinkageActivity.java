/*
 * Edits one intelligent linkage rule: its name, a list of trigger conditions, a list of tasks with
 * optional delays, an effective time window, and whether any or all conditions must hold. Each
 * adapter row has a JSON string at the same index in conditionJsonList or taskJsonList. Every path
 * that changes rows also adds, sets, removes or rebuilds the matching JSON entry: item clicks,
 * drags, the delay picker, activity results and onNewIntent. Edit mode is filled from the "edit"
 * bundle after the adapters exist, and initViews then copies those fields into the views. Saving
 * checks the name and both lists, then sends the JSON lists and time settings through ApiClient.
 */
package com.welnetra.common.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.AddConditionAdapter;
import com.welnetra.common.adapter.TaskItemAdapter;
import com.welnetra.common.bean.ListBean;
import com.welnetra.common.dialog.DelayTimeDialog;
import com.welnetra.common.base.ItemClickListener;
import com.welnetra.common.util.DensityUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.MapDragCallback;
import com.welnetra.common.widget.SceneDragCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能联动添加编辑页面
 * 功能：
 * 1. 添加/编辑智能联动规则
 * 2. 配置触发条件
 * 3. 配置联动动作
 * 4. 支持拖拽排序
 * 5. 设置延时时间
 */
public class IntelligentLinkageActivity extends BaseActivity implements ItemClickListener, 
        DelayTimeDialog.OnDelayTimeSelectedListener, SceneDragCallback.OnSceneMovedListener, 
        MapDragCallback.OnItemMovedListener {

    /**
     * Passed as the request tag to saveConditionScene.
     */
    private static final String TAG = IntelligentLinkageActivity.class.getName();
    
    // UI组件
    private EditText nameEdit;                    // 联动名称输入框
    /**
     * Shows "全天" or "begin - end". It is written both in initializeViews and after the time picker
     * returns.
     */
    private TextView timeText;                    // 时间设置文本
    private RecyclerView conditionList;           // 条件列表
    private RecyclerView taskList;               // 任务列表
    
    // 条件相关
    private AddConditionAdapter conditionAdapter;
    
    // 任务相关
    private TaskItemAdapter taskAdapter;
    /**
     * Held as a field, unlike the condition drag callback, which lives only inside
     * setupDragCallbacks.
     */
    private SceneDragCallback taskItemHelper;
    
    // 数据相关
    private String linkageName;                  // 联动名称
    private String linkageId;                    // 联动ID
    /**
     * "1" means repeating and "0" means not, as set from the isRepeat result of the time picker.
     */
    private String repeat = "1";                 // 重复设置
    /**
     * "1" means the rule is active all day, and saveLinkage then sends empty begin and end times.
     * "0" uses beginTime and endTime.
     */
    private String wholeDay = "1";               // 全天设置
    private String beginTime;                    // 开始时间
    private String endTime;                      // 结束时间
    private String cycle;                        // 周期
    /**
     * "0" means any single condition triggers the rule and "1" means all must hold, matching the
     * two buttons of the condition dialog.
     */
    private String fulfillType = "0";            // 条件满足类型
    /**
     * Forwarded to AddConditionActivity. It is null when the caller sends no device_id extra.
     */
    private String deviceId;                     // 设备ID
    
    /**
     * Written only from the time picker result. The save itself uses wholeDay.
     */
    private boolean isAllDay;                    // 是否全天
    /**
     * True when the "edit" bundle says so. It picks the page title and puts both adapters into
     * edit mode.
     */
    private boolean isEdit;                      // 是否编辑模式
    /**
     * Last command JSON built in onNewIntent.
     */
    private String taskJson;                     // 任务JSON
    /**
     * Row whose delay button opened DelayTimeDialog. onTimeSelected writes the chosen delay into
     * this row and its JSON entry.
     */
    private int clickedPosition;                 // 点击位置
    /**
     * Holds the sub_id of the task row being rebuilt; 0 means that row has none.
     */
    private int subId = 0;                       // 最近读取的子设备ID
    /**
     * Holds the cnd_id of the condition row being rebuilt; 0 means that row has none.
     */
    private int cndId = 0;                       // 最近读取的条件ID
    
    // 时间相关
    private final int[] weekDays = {0, 1, 2, 3, 4, 5, 6};
    /**
     * Weekday indexes sent with the save. When still empty at save time, it is filled with all
     * seven days.
     */
    private ArrayList<String> timeList = new ArrayList<>();
    
    // 列表数据
    private ArrayList<String> taskJsonList = new ArrayList<>();
    /**
     * Like taskJsonList above, this holds one JSON string per adapter row at the same index. That
     * is why removals and position-based edits touch both the adapter and the list.
     */
    private ArrayList<String> conditionJsonList = new ArrayList<>();
    /**
     * Holds at most one delay between an add and a clear. Each path that fills it clears it right
     * after building the delay JSON.
     */
    private ArrayList<Integer> delayList = new ArrayList<>();
    /**
     * Device ids gathered from task rows in saveLinkage. A save proceeds only when at least one is
     * found.
     */
    private ArrayList<String> deviceIds = new ArrayList<>();
    /**
     * Raw condition rows, sent to AddConditionActivity so it receives the current conditions.
     */
    private ArrayList<Map<String, Object>> conditionMaps = new ArrayList<>();
    
    // 对话框
    private Dialog conditionDialog;
    /**
     * Shows whether any or all conditions must hold.
     */
    private TextView conditionsText;              // 条件显示文本
    
    /**
     * Sets a white status bar and the window's soft input mode for the name field.
     */
    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(32);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_intelligent_linkage;
    }
    
    @Override
    protected void initIntentData() {
        super.initIntentData();
        // Read before the adapters exist. processEditData needs the adapters, so
        // initializeAdapters must run first.
        deviceId = getIntent().getStringExtra("device_id");
        initializeAdapters();
        processEditData();
    }
    
    /**
     * The order matters. initializeViews fills the views from fields set in processEditData, and
     * setupDragCallbacks attaches to the RecyclerViews that setupRecyclerViews looks up.
     */
    @Override
    protected void initViews() {
        setupNavBar();
        setupClickListeners();
        initializeViews();
        setupRecyclerViews();
        setupDragCallbacks();
    }
    
    @Override
    protected void releaseResources() {
    }
    
    // ==================== UI设置方法 ====================
    
    /**
     * 设置导航栏
     */
    private void setupNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        // The title depends on isEdit, so processEditData must already have run.
        String title = isEdit ? getString(R.string.edit_Intelligent_linkage)
                : getString(R.string.Add_Intelligent_linkage);
        String save = getString(R.string.Save_name);
        
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, save, title);
        // The left back button closes the page without saving. The right text runs saveLinkage.
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                saveLinkage();
            }
        });
    }
    
    /**
     * 设置点击监听器
     */
    private void setupClickListeners() {
        // All four views route their clicks to onClick in this activity.
        viewFinder.setOnClickListener(R.id.iv_select, this);
        viewFinder.setOnClickListener(R.id.tv_add_task, this);
        viewFinder.setOnClickListener(R.id.tv_condition, this);
        viewFinder.setOnClickListener(R.id.rl_time, this);
    }
    
    /**
     * 初始化视图
     */
    private void initializeViews() {
        nameEdit = (EditText) viewFinder.getView(R.id.et_name);
        conditionsText = (TextView) viewFinder.getView(R.id.tv_conditions);
        timeText = (TextView) viewFinder.getView(R.id.tv_time);
        
        // 显示联动名称
        if (!TextUtils.isEmpty(linkageName)) {
            nameEdit.setText(linkageName);
        }
        
        // 显示条件满足类型
        if (!TextUtils.isEmpty(fulfillType)) {
            // Any value other than "0" shows as "all conditions". A null or empty fulfillType from
            // the edit bundle leaves the text as laid out.
            if (fulfillType.equals("0")) {
                conditionsText.setText(getString(R.string.meet_any_condition));
            } else {
                conditionsText.setText(getString(R.string.meet_all_conditions));
            }
        }
        
        // 显示时间设置
        if (wholeDay != null && wholeDay.equals("0")) {
            // The range is shown only when both ends are set. A wholeDay other than "0" or "1"
            // leaves the text unchanged.
            if (!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime)) {
                timeText.setText(beginTime + " - " + endTime);
            }
        } else if (wholeDay != null && wholeDay.equals("1")) {
            timeText.setText("全天");
        }
    }
    
    /**
     * 设置RecyclerView
     */
    private void setupRecyclerViews() {
        // 条件列表
        conditionList = (RecyclerView) viewFinder.getView(R.id.subcondition_list);
        LinearLayoutManager conditionLayoutManager = new LinearLayoutManager(this);
        conditionList.setLayoutManager(conditionLayoutManager);
        conditionList.setAdapter(conditionAdapter);
        
        // 任务列表
        taskList = (RecyclerView) viewFinder.getView(R.id.task_list);
        LinearLayoutManager taskLayoutManager = new LinearLayoutManager(this);
        taskList.setLayoutManager(taskLayoutManager);
        taskList.setAdapter(taskAdapter);
    }
    
    /**
     * 设置拖拽回调
     */
    private void setupDragCallbacks() {
        // 条件拖拽
        MapDragCallback conditionDragHelper = new MapDragCallback(conditionAdapter);
        // Each list gets its own ItemTouchHelper. After a drag, the callbacks report back through
        // onItemMoved and onSceneMoved, which rebuild the JSON lists in the new row order.
        ItemTouchHelper conditionItemTouchHelper = new ItemTouchHelper(conditionDragHelper);
        conditionItemTouchHelper.attachToRecyclerView(conditionList);
        conditionDragHelper.setOnItemMovedListener(this);
        
        // 任务拖拽
        taskItemHelper = new SceneDragCallback(taskAdapter);
        taskItemHelper.setOnSceneMovedListener(this);
        ItemTouchHelper taskItemTouchHelper = new ItemTouchHelper(taskItemHelper);
        taskItemTouchHelper.attachToRecyclerView(taskList);
    }
    
    // ==================== 数据处理方法 ====================
    
    private void initializeAdapters() {
        taskAdapter = new TaskItemAdapter(this, "link");
        conditionAdapter = new AddConditionAdapter(this);
        
        // Both adapters report row clicks to onItemClick, which tells the rows apart by the
        // clicked view id.
        conditionAdapter.setListener(this);
        taskAdapter.setListener(this);
    }
    
    /**
     * 处理编辑数据
     */
    private void processEditData() {
        Bundle editBundle = getIntent().getBundleExtra("edit");
        // Without an "edit" bundle, the page stays in add mode with the field defaults.
        if (editBundle != null) {
            isEdit = editBundle.getBoolean("isEdit");
            // The adapters must already exist here, which is why initializeAdapters runs before
            // processEditData in initIntentData.
            taskAdapter.onSwitchChanged(isEdit);
            conditionAdapter.setEditMode(isEdit);
            
            // 获取联动信息
            linkageName = editBundle.getString("name");
            // Each getString returns null for a missing key, which replaces defaults such as
            // repeat "1". initializeViews checks wholeDay and fulfillType for null before using
            // them.
            linkageId = editBundle.getString("id");
            repeat = editBundle.getString("repeat");
            wholeDay = editBundle.getString("whole");
            beginTime = editBundle.getString("begin_time");
            endTime = editBundle.getString("end_time");
            cycle = editBundle.getString("cycle");
            fulfillType = editBundle.getString("fulfill");
            
            // 处理编辑数据
            ListBean editMap = (ListBean) editBundle.get("editMap");
            // Saved task rows sit under "directions" and condition rows under "conditions". Both
            // lists go to the adapters as they are.
            Map<String, ArrayList<Map<String, Object>>> data = editMap.getMap();
            if (data != null && data.size() > 0) {
                ArrayList<Map<String, Object>> directions = data.get("directions");
                ArrayList<Map<String, Object>> conditions = data.get("conditions");
                
                // 设置数据到适配器
                taskAdapter.setData(directions);
                conditionAdapter.setData(conditions);
                
                // 处理条件数据
                if (conditions != null && conditions.size() > 0) {
                    // Copied so AddConditionActivity can receive the current conditions.
                    conditionMaps.addAll(conditions);
                    for (int i = 0; i < conditions.size(); i++) {
                        String deviceId = (String) conditions.get(i).get("device_id");
                        // cnd_id is read as an int and sent as its decimal string, so 12 becomes
                        // "cnd_id":"12". The empty value argument is left out of the JSON.
                        int cndId = (int) conditions.get(i).get("cnd_id");
                        String condition = (String) conditions.get(i).get("condition");
                        String conditionJson = buildConditionJson(deviceId, condition, cndId + "", "");
                        conditionJsonList.add(conditionJson);
                    }
                }
                
                // 处理任务数据
                if (directions != null && directions.size() > 0) {
                    for (int i = 0; i < directions.size(); i++) {
                        String deviceId = (String) directions.get(i).get("device_id");  
                        String command = (String) directions.get(i).get("command");
                        // A row without sub_id gets 0, and one without delay gets 0.
                        // buildCommandJson drops the delay for "0", but subId "0" is non-empty and
                        // is written as sub_id.
                        int subId = directions.get(i).get("sub_id") != null ? (int) directions.get(i).get("sub_id") : 0;
                        int delay = 0;
                        if (directions.get(i).get("delay") != null) {
                            delay = (int) directions.get(i).get("delay");
                        }
                        String commandJson = buildCommandJson(deviceId, command, subId + "", delay + "");
                        taskJsonList.add(commandJson);
                    }
                }
            }
        }
    }
    
    // ==================== 业务逻辑方法 ====================
    
    /**
     * 保存联动
     */
    private void saveLinkage() {
        // Trimmed, so a name made only of spaces counts as empty.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请先添加智能名称！");
            return;
        }
        
        // 处理全天时间
        if (wholeDay != null && wholeDay.equals("1")) {
            // Clearing happens before the checks below, so it sticks even when a later check stops
            // the save.
            beginTime = "";
            endTime = "";
        }
        
        // 检查条件
        if (conditionAdapter.getDataList().size() == 0) {
            // Each check stops at the first failure, shows one toast and sends nothing.
            showToast("请先添加智能条件！");
            return;
        }
        
        // 检查任务
        if (taskAdapter.getDataList().size() == 0) {
            showToast("请先添加智能任务！");
            return;
        }
        
        // 提取设备ID
        for (int j = 0; j < taskAdapter.getDataList().size(); j++) {
            // Rows without a device_id are skipped, such as the delay-only rows added in
            // onActivityResult.
            String devices = (String) taskAdapter.getDataList().get(j).get("device_id");
            if (!TextUtils.isEmpty(devices)) {
                deviceIds.add(devices);
            }
        }
        
        // A task list made only of delay rows fails here, with the same message as an empty list.
        if (deviceIds.size() == 0) {
            showToast("请先添加智能任务！");
            return;
        }
        
        // Called just before the request. stopPlayback in the response handler runs for every
        // result code.
        registerMediaListener();
        
        // 处理时间列表
        if (timeList != null && timeList.size() == 0) {
            // weekDays has seven entries, so an empty selection becomes "0" through "6", every day
            // of the week.
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < weekDays.length; i++) {
                list.add(String.valueOf(i));
            }
            timeList.addAll(list);
        }
        
        // 调用API保存
        ApiClient.getInstance().saveConditionScene(TAG, linkageId, name, taskJsonList,
                conditionJsonList, repeat, timeList, "2", wholeDay,
                beginTime, endTime, fulfillType, entity -> 
                ApiClient.getInstance().handleResponse(entity, result -> {
                    // Only success closes the page. Otherwise the server message is shown and the
                    // user can change the rule and save again.
                    stopPlayback();
                    if (result == ApiResult.ResultCode.SUCCESS) {
                        finish();
                    } else {
                        showToast(result.getMessage());
                    }
                }));
    }
    
    /**
     * 显示条件对话框
     */
    private void showConditionDialog() {
        // Bottom sheet holding the all and any buttons, whose clicks come back to onClick.
        conditionDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.select_condition_dialog, null);
        conditionDialog.setContentView(view);
        
        view.findViewById(R.id.btn_all_condition).setOnClickListener(this);
        view.findViewById(R.id.btn_one_condition).setOnClickListener(this);
        
        // The width is the screen width minus dp2px(16), and the bottom margin is dp2px(8).
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        layoutParams.width = widthPixels - DensityUtils.dp2px(this, 16f);
        layoutParams.bottomMargin = DensityUtils.dp2px(this, 8f);
        view.setLayoutParams(layoutParams);
        
        // Tapping outside closes the dialog without changing fulfillType.
        conditionDialog.setCanceledOnTouchOutside(true);
        conditionDialog.getWindow().setGravity(Gravity.BOTTOM);
        conditionDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        conditionDialog.show();
    }
    
    /**
     * 构建条件JSON
     */
    private String buildConditionJson(String deviceId, String condition, String cndId, String value) {
        // device_id and condition are always put, while cnd_id and value are added only when
        // non-empty. For example ("d1", "on", "", "") gives {"device_id":"d1","condition":"on"}.
        JSONObject conditionJson = new JSONObject();
        try {
            conditionJson.put("device_id", deviceId);
            conditionJson.put("condition", condition);
            if (!TextUtils.isEmpty(cndId)) {
                conditionJson.put("cnd_id", cndId);
            }
            if (!TextUtils.isEmpty(value)) {
                conditionJson.put("value", value);
            }
            return conditionJson.toString();
        } catch (JSONException e) {
            // On a JSON error the caller still gets "{}", so its list keeps one entry per row.
            e.printStackTrace();
        }
        return "{}";
    }
    
    /**
     * 构建命令JSON
     */
    private String buildCommandJson(String deviceId, String command, String subId, String delay) {
        // sub_id is written only when non-empty, and delay only when it is non-empty and not "0".
        // For example, subId "" and delay null give just device_id and command.
        JSONObject commandJson = new JSONObject();
        try {
            commandJson.put("device_id", deviceId);
            if (!TextUtils.isEmpty(subId)) {
                commandJson.put("sub_id", subId);
            }
            commandJson.put("command", command);
            if (!TextUtils.isEmpty(delay) && !delay.equals("0")) {
                commandJson.put("delay", delay);
            }
            return commandJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "{}";
    }
    
    /**
     * 构建延时JSON
     */
    private String buildDelayJson(int delay, String subId) {
        JSONObject delayJson = new JSONObject();
        try {
            // delay is stored as a number, unlike the string values of the other builders. sub_id
            // appears only when non-empty.
            delayJson.put("delay", delay);
            if (!TextUtils.isEmpty(subId)) {
                delayJson.put("sub_id", subId);
            }
            return delayJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "{}";
    }
    
    // ==================== 事件处理方法 ====================
    
    @Override
    public void onItemMoved(AddConditionAdapter adapter) {
        // Takes the adapter the callback passes, then rebuilds every condition JSON in the rows'
        // current order. A missing cnd_id leaves cndId at 0, which is sent with no cnd_id at all.
        conditionAdapter = adapter;
        conditionJsonList.clear();
        for (int i = 0; i < adapter.getDataList().size(); i++) {
            String deviceId = (String) adapter.getDataList().get(i).get("device_id");
            String condition = (String) adapter.getDataList().get(i).get("condition");
            cndId = 0;
            if (adapter.getDataList().get(i).get("cnd_id") != null) {
                cndId = (int) adapter.getDataList().get(i).get("cnd_id");
            }
            String conditionJson = buildConditionJson(deviceId, condition, cndId == 0 ? "" : cndId + "", "");
            conditionJsonList.add(conditionJson);
        }
    }
    
    @Override
    public void onSceneMoved(TaskItemAdapter adapter) {
        // Rebuilds the whole task JSON list from the adapter's rows in their new order, discarding
        // the old entries.
        taskAdapter = adapter;
        delayList.clear();
        taskJsonList.clear();
        
        for (int i = 0; i < taskAdapter.getDataList().size(); i++) {
            String deviceId = (String) taskAdapter.getDataList().get(i).get("device_id");
            String command = (String) taskAdapter.getDataList().get(i).get("command");
            
            subId = 0;
            if (taskAdapter.getDataList().get(i).get("sub_id") != null) {
                subId = (int) taskAdapter.getDataList().get(i).get("sub_id");
            }
            
            // A row carrying a delay first adds a delay entry without sub_id. delayList holds that
            // value only between its add and clear.
            if (taskAdapter.getDataList().get(i).get("delay") != null) {
                int delay = (int) taskAdapter.getDataList().get(i).get("delay");
                delayList.add(delay);
                if (delayList.size() > 0) {
                    String delayJson = buildDelayJson(delay, "");
                    taskJsonList.add(delayJson);
                    delayList.clear();
                }
            }
            
            // A command entry needs both device_id and command. For example, rows [delay 30,
            // device A with delay 10] give [{"delay":30}, {"delay":10}, {command of A}].
            if (deviceId != null && command != null) {
                String subIdStr = subId == 0 ? "" : subId + "";
                String commandJson = buildCommandJson(deviceId, command, subIdStr, null);
                taskJsonList.add(commandJson);
            }
        }
    }
    
    @Override
    public void onTimeSelected(String tag, int minute, int second) {
        // Minutes and seconds become one count of seconds, so 2 minutes 5 seconds gives 125.
        int delay = minute * 60 + second;
        Map<String, Object> viewMap = taskAdapter.getDataList().get(clickedPosition);
        
        // A zero total leaves the row's stored delay, second and minute untouched.
        if (delay > 0) {
            viewMap.put("delay", delay);
            viewMap.put("second", second);
            viewMap.put("minute", minute);
        }
        
        // Three notifications for the same row, each passing a different payload for the adapter
        // to rebind with.
        taskAdapter.notifyItemChanged(clickedPosition, delay);
        taskAdapter.notifyItemChanged(clickedPosition, second);
        taskAdapter.notifyItemChanged(clickedPosition, minute);
        
        // For a positive delay, the JSON entry at the clicked row is replaced by a delay entry,
        // carrying sub_id when the row has one; a zero selection leaves the entry as it was.
        if (delay > 0 && viewMap.get("sub_id") != null) {
            int subId = (int) viewMap.get("sub_id");
            String delayJson = buildDelayJson(delay, subId + "");
            taskJsonList.set(clickedPosition, delayJson);
        } else if (delay > 0) {
            String delayJson = buildDelayJson(delay, "");
            taskJsonList.set(clickedPosition, delayJson);
        }
    }
    
    @Override
    public void onItemClick(View view, int position) {
        // Rows are told apart by the view clicked inside them: task delete, condition delete, or
        // the task delay button.
        int id = view.getId();
        if (id == R.id.iv_delete) {
            // Removing from the adapter and the JSON list at the same position keeps both aligned.
            taskAdapter.remove(position);
            taskJsonList.remove(position);
        } else if (id == R.id.delete_icon) {
            conditionAdapter.remove(position);
            conditionJsonList.remove(position);
            // conditionMaps is trimmed too, so AddConditionActivity sees the current list.
            conditionMaps.remove(position);
        } else if (id == R.id.ll_add_task) {
            // clickedPosition is stored here and read later by onTimeSelected when the user
            // confirms.
            DelayTimeDialog mDialog = new DelayTimeDialog(this, "0");
            mDialog.show();
            mDialog.setListener(this);
            clickedPosition = position;
        }
    }
    
    @Override
    public void onItemLongClick(View view, int position) {
    }
    
    // ==================== 生命周期方法 ====================
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 comes from the add-task button and 1001 from the effective time row.
        // Results other than RESULT_OK are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                // 延时时间设置
                Map<String, Object> map = new HashMap<>();
                // Missing extras read as -1, so only a positive delay adds a row.
                int delay = data.getIntExtra("delay", -1);
                int seconds = data.getIntExtra("second", -1);
                int mins = data.getIntExtra("minute", -1);
                
                if (delay > 0) {
                    // The new row is delay-only, with no device_id. Its JSON is appended to
                    // taskJsonList alongside the adapter row.
                    map.put("delay", delay);
                    map.put("second", seconds);
                    map.put("minute", mins);
                    delayList.clear();
                    delayList.add(delay);
                    taskAdapter.addItem(map);
                    if (delayList.size() > 0) {
                        String delayJson = buildDelayJson(delay, "");
                        taskJsonList.add(delayJson);
                        delayList.clear();
                    }
                }
            } else if (requestCode == 1001) {
                // 时间设置
                ArrayList<String> timeList1 = data.getStringArrayListExtra("timeList");
                // An empty or missing list keeps the previous weekday selection.
                if (timeList1 != null && timeList1.size() > 0) {
                    timeList.clear();
                    timeList.addAll(timeList1);
                }
                // Both ends are taken as returned, even when the rule is all day. saveLinkage then
                // clears them if wholeDay is "1".
                beginTime = data.getStringExtra("startTime");
                endTime = data.getStringExtra("endTime");
                // isRepeat maps to repeat "1" when true and "0" when false.
                Boolean isSelect = data.getBooleanExtra("isRepeat", false);
                if (isSelect) {
                    repeat = "1";
                } else {
                    repeat = "0";
                }
                
                // isCheck decides all day. When false, the text shows the returned range.
                isAllDay = data.getBooleanExtra("isCheck", false);
                if (isAllDay) {
                    viewFinder.setText(R.id.tv_time, "全天");
                    wholeDay = "1";
                } else {
                    wholeDay = "0";
                    viewFinder.setText(R.id.tv_time, beginTime + " - " + endTime);
                }
            }
        }
    }
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_select) {
            showConditionDialog();
        } else if (id == R.id.btn_all_condition) {
            // fulfillType changes even if the dialog is no longer showing. Only the text update
            // and dismissal depend on it.
            fulfillType = "1";
            if (conditionDialog != null && conditionDialog.isShowing()) {
                conditionsText.setText(getString(R.string.meet_all_conditions));
                conditionDialog.dismiss();
            }
        } else if (id == R.id.btn_one_condition) {
            fulfillType = "0";
            if (conditionDialog != null && conditionDialog.isShowing()) {
                conditionsText.setText(getString(R.string.meet_any_condition));
                conditionDialog.dismiss();
            }
        } else if (id == R.id.tv_add_task) {
            // Request 1000 brings a delay back through onActivityResult.
            Intent intent = new Intent(this, AddTaskActivity.class);
            intent.putExtra("addTask", "addCondition");
            startActivityForResult(intent, 1000);
        } else if (id == R.id.tv_condition) {
            // Started without a result. The chosen condition comes back through onNewIntent under
            // "AddSubcondition".
            Intent intent = new Intent(this, AddConditionActivity.class);
            intent.putExtra("conditionlist", conditionMaps);
            intent.putExtra("device_id", deviceId);
            startActivity(intent);
        } else if (id == R.id.rl_time) {
            // Sends the current time settings and cycle. The results arrive as request 1001.
            Intent intent = new Intent(this, EffectiveTimeActivity.class);
            intent.putExtra("whole", wholeDay);
            intent.putExtra("repeat", repeat);
            intent.putExtra("startTime", beginTime);
            intent.putExtra("endTime", endTime);
            intent.putExtra("date", cycle);
            startActivityForResult(intent, 1001);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Both bundles are read from getIntent(). Either, both or neither may be present, and each
        // is handled on its own.
        Bundle bundle = getIntent().getBundleExtra("AddSubcondition");
        Bundle bundle1 = getIntent().getBundleExtra("addTask");
        
        if (bundle != null) {
            String icon = bundle.getString("icon");
            String device_type = bundle.getString("device_type");
            String brief = bundle.getString("brief");
            String condition = bundle.getString("condition");
            String device_name = bundle.getString("device_name");
            String device_id = bundle.getString("device_id");
            String id = bundle.getString("id");
            // cnd_id is passed to the JSON as given. Null or empty leaves it out.
            String cndId = bundle.getString("cnd_id");
            String position = bundle.getString("position");
            boolean edit = bundle.getBoolean("edit");
            
            Map<String, Object> map = new HashMap<>();
            map.put("icon", icon);
            map.put("device_type", device_type);
            map.put("brief", brief);
            map.put("condition", condition);
            map.put("device_name", device_name);
            map.put("device_id", device_id);
            map.put("id", id);
            
            String conditionJson = buildConditionJson(device_id, condition, cndId, "");
            
            // With edit and a position, the row at that index is updated in place and its JSON and
            // raw map are replaced. Otherwise a new entry is added to all three lists. A
            // non-numeric position makes Integer.parseInt throw NumberFormatException.
            if (edit && position != null) {
                Map<String, Object> viewMap = conditionAdapter.getDataList().get(Integer.parseInt(position));
                // Only brief is copied into the shown row, while the JSON is rebuilt from every
                // field of the bundle.
                if (brief != null) {
                    viewMap.put("brief", brief);
                }
                conditionAdapter.notifyItemChanged(Integer.parseInt(position), brief);
                conditionJsonList.set(Integer.parseInt(position), conditionJson);
                conditionMaps.set(Integer.parseInt(position), map);
            } else {
                conditionJsonList.add(conditionJson);
                conditionAdapter.addItem(map);
                conditionMaps.add(map);
            }
        }
        
        if (bundle1 != null) {
            String device_type = bundle1.getString("device_type");
            String direction_id = bundle1.getString("direction_id");
            String brief = bundle1.getString("brief");
            String command = bundle1.getString("command");
            String icon = bundle1.getString("icon");
            String device_id = bundle1.getString("device_id");
            String device_name = bundle1.getString("device_name");
            String subId = bundle1.getString("sub_id");
            String position = bundle1.getString("position");
            boolean edit = bundle1.getBoolean("edit");
            
            Map<String, Object> map = new HashMap<>();
            map.put("device_type", device_type);
            map.put("direction_id", direction_id);
            map.put("brief", brief);
            map.put("command", command);
            map.put("icon", icon);
            map.put("device_id", device_id);
            map.put("device_name", device_name);
            // sub_id is stored as an int so onSceneMoved and onTimeSelected can cast it back. An
            // empty value stores no key.
            if (!TextUtils.isEmpty(subId)) {
                map.put("sub_id", Integer.parseInt(subId));
            }
            
            // The string sub_id goes straight into the JSON and the delay is left out, so an empty
            // sub_id gives device_id and command only.
            taskJson = buildCommandJson(device_id, command, subId, null);
            
            // brief and command are copied to the shown row only when brief is non-null. The JSON
            // entry at that index is replaced either way.
            if (edit && position != null) {
                Map<String, Object> viewMap = taskAdapter.getDataList().get(Integer.parseInt(position));
                if (brief != null) {
                    viewMap.put("brief", brief);
                    viewMap.put("command", command);
                }
                taskAdapter.notifyItemChanged(Integer.parseInt(position), brief);
                taskAdapter.notifyItemChanged(Integer.parseInt(position), command);
                taskJsonList.set(Integer.parseInt(position), taskJson);
            } else {
                taskAdapter.addItem(map);
                taskJsonList.add(taskJson);
            }
        }
    }
}
