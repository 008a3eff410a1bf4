/*
 * Shows one child device of a gateway and picks one of three layouts from its type. A GTE device
 * gets a temperature and humidity panel filled by one status request. A scene switch gets four
 * renamable keys whose taps send the linked commands. Any other type gets a paged event log,
 * grouped under day headers and filtered by a day picked in CalendarDialog. initView does nothing
 * unless initWindow has already read the device bean and info map from the intent. selectedIndex
 * carries the key chosen in onClick into the rename request and back into the matching label.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.holder.recycler.MultiItemTypeSupport;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.ChatMessageAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.dialog.CalendarDialog;
import com.welnetra.common.dialog.CustomAlertDialogBuilder;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 传感器设备界面
 */
public class SensorActivity extends BaseActivity implements CalendarDialog.CalendarListener {

    private CommonNavBar navBar;
    private Map<String, Object> deviceInfo;
    private CameraBean device;
    private ListParams listParams;
    private UniversalRVWithPullToRefresh recyclerView;
    /**
     * Kept as "year-month-day" text: today's date from DateUtils at first, then whatever
     * onDateSelected builds. onClick splits it on '-' and parses three integers from it, so it
     * must always have three numeric parts.
     */
    private String selectedDate;
    /**
     * Stays null until a day is picked, so the first log request goes out with a null time filter.
     * onAllSelected sends an empty string instead and does not touch this field.
     */
    private String selectedTimestamp;
    private ChatMessageAdapter logAdapter;
    private CalendarDialog dateDialog;
    private CustomAlertDialogBuilder inputDialog;
    /**
     * Zero-based key index taken from the tapped edit button's tag. The same number is sent as the
     * sub id when renaming and is used to pick the label in tvNameIds.
     */
    private int selectedIndex;
    /**
     * Labels for the four keys, indexed by sub id 0 to 3. loadSubDeviceNames parses each sub_id
     * straight into this array, so ids outside that range cannot be shown.
     */
    int[] tvNameIds = new int[]{
            R.id.tv_name_1,
            R.id.tv_name_2,
            R.id.tv_name_3,
            R.id.tv_name_4
    };

    /**
     * Built only for scene switches. The left button only closes the dialog. The right button is
     * routed to this activity's onClick, which reads the typed name and calls renameSubDevice.
     */
    private void showInputDialog() {
        inputDialog = new CustomAlertDialogBuilder(SensorActivity.this, R.layout.dialog_input_layout);
        inputDialog.setButtonListener(R.id.MessageDialog_LeftBtn, v1 -> inputDialog.dismissDialog());
        inputDialog.setButtonListener(R.id.MessageDialog_RightBtn, this);
    }

    /**
     * Builds the log list from two row kinds that share one adapter: day headers and event
     * entries. Every row map must carry "mIsHead" as the string "1" or "2", because getItemType
     * parses it to choose the layout.
     */
    private void initSensorLogList() {
        logAdapter = new ChatMessageAdapter(this, new MultiItemTypeSupport<Map<String, Object>>() {

            @Override
            public int getLayoutId(int itemType) {
                // Type 1 inflates the header layout; every other value inflates the detail row
                // layout.
                return 1 == itemType ? R.layout.rv_lock_msg_header_view : R.layout.gateway_device_detail_view;
            }

            @Override
            public int getItemType(int position, Map<String, Object> msg) {
                return Integer.valueOf((String) msg.get("mIsHead"));
            }
        });
        // The list fetches gatewayLogUrl with the child device id and selectedTimestamp as extras.
        // It reads rows from the "data" field and pages with the "page" key.
        listParams = new ListParams();
        listParams.setMessage(ApiClient.getInstance().gatewayLogUrl);
        listParams.setExtras(ApiClient.getInstance().buildGatewayTimeParams("", device.getChildDeviceId(), selectedTimestamp));
        listParams.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA_WHITE);// 设置空布局形式
        listParams.setTexts("data");// 设置列表数据字段
        listParams.setTitle("SensorActivity");
        listParams.setShowFooter(true);
        listParams.setHint("page");
        // Runs for each page response and rebuilds it into timeList, putting a header row before
        // any entry whose day differs from the row before it. A header stores only create_time and
        // "mIsHead" = "1".
        listParams.setOptions(entity -> ApiClient.getInstance().deliverResult(entity, code -> {
            stopPlayback();
            if (code == ApiResult.SUCCESS) {
                List<Map<String, Object>> list = MapUtils.getList(entity.getResultMap(), "data");
                if (null != list && !list.isEmpty()) {
                    List<Map<String, Object>> timeList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> map = list.get(i);
                        // 1是头部，2是内容
                        map.put("mIsHead", "2");
                        String createTime;
                        // On the first row of page 1 the adapter is cleared before anything is
                        // added, so a refresh or a new filter replaces the list instead of
                        // appending to it. That first row always gets a header.
                        if (1 == recyclerView.getPage() && i == 0) {
                            logAdapter.clear();
                            createTime = (String) list.get(i).get("create_time");
                            Map<String, Object> headerMap = new HashMap<>();
                            headerMap.put("create_time", createTime);
                            headerMap.put("mIsHead", "1");
                            timeList.add(headerMap);
                        } else if (i == 0) {
                            // 分页时每页第一条数据与已有列表最后一条数据的比较
                            Map<String, Object> countMap = logAdapter.getItems().get(logAdapter.getItems().size() - 1);
                            String times = (String) countMap.get("created_at");
                            // Splitting on a space keeps the part before the first space as the
                            // day. Two rows with equal day parts share one header, even if their
                            // times differ.
                            String[] multiTimeOne = ((String) map.get("created_at")).split(" ");
                            String[] multiTimeTwo = times.split(" ");
                            if (!multiTimeOne[0].equals(multiTimeTwo[0])) {
                                Map<String, Object> headerMap = new HashMap<>();
                                headerMap.put("create_time", map.get("create_time"));
                                headerMap.put("mIsHead", "1");
                                timeList.add(headerMap);
                            }
                        } else {
                            // 当前数据与前一条数据的比较
                            String[] multiTimeOne = ((String) map.get("created_at")).split(" ");
                            // Later rows on a page are compared with the previous raw row of the
                            // same response, not with timeList, so inserted headers never take
                            // part in the comparison.
                            String[] multiTimeTwo = ((String) list.get((i - 1)).get("created_at")).split(" ");
                            if (!multiTimeOne[0].equals(multiTimeTwo[0])) {
                                Map<String, Object> headerMap = new HashMap<>();
                                headerMap.put("create_time", list.get(i).get("create_time"));
                                headerMap.put("mIsHead", "1");
                                timeList.add(headerMap);
                            }
                        }
                        // The entry is added after any header created for it, so each header sits
                        // directly above the first entry of its day.
                        timeList.add(map);
                    }
                    logAdapter.addAll(timeList);
                } else if (1 == recyclerView.getPage()) {
                    logAdapter.clear();
                }
            } else {
                showToast(code.getMessage());
            }
        }));
        // Called before binding, to pair with the stopPlayback call at the start of each response
        // callback.
        registerMediaListener();
        // recyclerView must already be assigned here; initView fetches it before it calls this
        // method.
        recyclerView.bindAdapter(listParams, logAdapter);
    }

    /**
     * On success only the label at selectedIndex is updated, so the caller must pass the sub id
     * that matches selectedIndex. onClick passes String.valueOf(selectedIndex).
     */
    public void renameSubDevice(String deviceId, String subId, String name) {
        registerMediaListener();
        ApiClient.getInstance().setSubDevice("SensorActivity", deviceId, subId, name, entity ->
                ApiClient.getInstance().deliverResult(entity, code -> {
                    stopPlayback();
                    if (code == ApiResult.SUCCESS) {
                        viewFinder.setText(tvNameIds[selectedIndex], name);
                    } else {
                        showToast(code.getMessage());
                    }
                }));
    }

    @Override
    protected void initView() {
        // Without both intent extras the screen stays in its inflated default state and no request
        // is made.
        if (null == device || null == deviceInfo) {
            return;
        }
        recyclerView = (UniversalRVWithPullToRefresh) viewFinder.getView(R.id.recycle_view);
        // 设置是否默认进行数据处理
        recyclerView.setISFirstDeal(false);
        // 设置是否允许加载更多
        recyclerView.setLoadEnabled(true);
        // Picks the first data request by type: a status query for GTE, key names for scene
        // switches, and the log list for every other type. Only that last branch creates
        // listParams.
        if (DeviceType.GTE == device.getChildDeviceType()) {
            loadTempHumidity();
        } else {
            if (DeviceType.isSceneSwitch(device.getChildDeviceType())) {
                loadSubDeviceNames(device.getChildDeviceId());
            } else {
                initSensorLogList();
            }
        }
        // Picks which layout sections are visible, with the same type test. Only the log branch
        // shows ll_sel_logs, the container of the day selector whose callbacks use listParams.
        if (DeviceType.isSceneSwitch(device.getChildDeviceType())) {
            viewFinder.setVisible(R.id.ll_sel_logs, false);
            viewFinder.setVisible(R.id.card_list_view, false);
            viewFinder.setVisible(R.id.vs_switch, true);
            viewFinder.setClickListener(R.id.iv_edit_btn_1, this);
            viewFinder.setClickListener(R.id.iv_edit_btn_2, this);
            viewFinder.setClickListener(R.id.iv_edit_btn_3, this);
            viewFinder.setClickListener(R.id.iv_edit_btn_4, this);
            viewFinder.setClickListener(R.id.rl_btn_1, this);
            viewFinder.setClickListener(R.id.rl_btn_2, this);
            viewFinder.setClickListener(R.id.rl_btn_3, this);
            viewFinder.setClickListener(R.id.rl_btn_4, this);
            showInputDialog();
        } else if (DeviceType.GTE == device.getChildDeviceType()) {
            viewFinder.setVisible(R.id.ll_sel_logs, false);
            viewFinder.setVisible(R.id.card_list_view, false);
            viewFinder.setVisible(R.id.vs_tempera_humidity, true);
        } else {
            viewFinder.setVisible(R.id.vs_switch, false);
            viewFinder.setVisible(R.id.ll_sel_logs, true);
            viewFinder.setVisible(R.id.card_list_view, true);
        }
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        // The title comes from the "device_name" entry of the intent map. The right icon opens
        // DeviceSettingsActivity with request code 100, which onActivityResult handles.
        navBar.setupStyleOneWithIcons(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera, (String) deviceInfo.get("device_name"));
        navBar.setBG(R.color.windows_bg);
        navBar.setOnNavBarClick(item -> {
            if (item == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (item == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                Intent intent = new Intent(SensorActivity.this, DeviceSettingsActivity.class);
                intent.putExtra("intent_bean", device);
                startActivityForResult(intent, 100);
            }
        });
        Object status = deviceInfo.get("device_status");
        // A status of "1" shows online and "2" shows sleep. Any other value, null included, shows
        // offline.
        viewFinder.setText(R.id.tv_device_status, "1".equals(status) ? getString(R.string.online) : getString ("2".equals(status) ? R.string.device_sleep : R.string.offline));
        recyclerView = (UniversalRVWithPullToRefresh) viewFinder.getView(R.id.recycle_view);
        // 设置是否默认进行数据处理
        recyclerView.setISFirstDeal(false);
        // 设置是否允许加载更多
        recyclerView.setLoadEnabled(true);
        viewFinder.setClickListener(R.id.tv_sel_time, this);
        // setShowAll lets the dialog offer an all-dates choice, which reaches onAllSelected. A
        // picked day reaches onDateSelected.
        dateDialog = new CalendarDialog(this);
        dateDialog.setShowAll(true);
        dateDialog.setListener(this);
        selectedDate = DateUtils.getToday();
        // The device picture comes from the image resource of the child device type.
        viewFinder.setImageResource(R.id.iv_device_image, device.getChildDeviceType().getSetNameImg());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sensor;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.windows_bg);
        device = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        // Unchecked cast: the "DEVICE_ITEM" extra is assumed to be a serialized Map keyed by
        // String.
        deviceInfo = (Map<String, Object>) getIntent().getSerializableExtra("DEVICE_ITEM");
    }

    /**
     * Sends one link id through queryLevel and toasts success or the error message.
     * loadLinkedDirections calls it once for each link that has directions.
     */
    public void sendSwitchCommand(String command) {
        ApiClient.getInstance().queryLevel("SensorActivity", command, entity -> ApiClient.getInstance().deliverResult(entity, code -> {
            stopPlayback();
            if (code == ApiResult.SUCCESS) {
                showToast(getString(R.string.opera_success));
            } else {
                showToast(code.getMessage());
            }
        }));
    }

    /**
     * Asks the gateway, addressed by the camera id, for the sensor_h and sensor_t attributes of
     * the child device. On success both values are written from the "data" map; a failure shows
     * nothing.
     */
    public void loadTempHumidity() {
        registerMediaListener();
        List<String> attrs = Arrays.asList("sensor_h", "sensor_t");
        String commandJson = CommandBuilder.getGatewayDeviceStatus(device.getChildDeviceId(), attrs);
        ApiClient.getInstance().setDeviceData("SensorActivity", device.getCameraId(), commandJson, entity ->
                ApiClient.getInstance().deliverResult(entity, code -> {
                    stopPlayback();
                    if (code == ApiResult.SUCCESS) {
                        Map<String, Object> objectMap = MapUtils.getMap(entity.getResultMap(), "data");
                        String sensor = (String) objectMap.get("sensor_t");
                        viewFinder.setText(R.id.tv_attr_temperature_value, sensor);
                        sensor = (String) objectMap.get("sensor_h");
                        viewFinder.setText(R.id.tv_attr_humidity_value, sensor);
                    }
                }));
    }

    /**
     * Each returned row gives a sub_id, which is parsed as an index into tvNameIds, and a
     * sub_name, which is written into that label.
     */
    public void loadSubDeviceNames(String deviceId) {
        ApiClient.getInstance().queryDeviceSchedule("SensorActivity", deviceId, entity -> ApiClient.getInstance().deliverResult(entity, code -> {
            stopPlayback();
            if (code == ApiResult.SUCCESS) {
                List<Map<String, Object>> list = MapUtils.getList(entity.getResultMap(), "data");
                for (Map<String, Object> stringObjectMap : list) {
                    String subId = (String) stringObjectMap.get("sub_id");
                    viewFinder.setText(tvNameIds[Integer.valueOf(subId)], (CharSequence) stringObjectMap.get("sub_name"));
                }
            } else {
                showToast(code.getMessage());
            }
        }));
    }

    /**
     * The date is joined from the parts as they arrive, so its padding is whatever the dialog
     * gives. " 00:00:00" is added so the timestamp marks the start of that day, and the list gets
     * new extras holding it.
     */
    @Override
    public void onDateSelected(String year, String month, String day) {
        String time = year + "-" + month + "-" + day;
        selectedDate = time;
        time = time + " 00:00:00";
        selectedTimestamp = String.valueOf(DateUtils.dateToTimestamp(time));
        viewFinder.setText(R.id.tv_sel_time, selectedDate);
        listParams.setExtras(ApiClient.getInstance().buildGatewayTimeParams("", device.getChildDeviceId(), selectedTimestamp));
        recyclerView.setParams(listParams);
    }

    @Override
    public void onAllSelected() {
        String time = getString(R.string.all_date);
        viewFinder.setText(R.id.tv_sel_time, time);
        listParams.setExtras(ApiClient.getInstance().buildGatewayTimeParams("", device.getChildDeviceId(), ""));
        recyclerView.setParams(listParams);
    }

    @Override
    public void onTypeSelected(int date) {
    }

    /**
     * The key number goes to setQuickValue and the response is read under data.link. Each link
     * with a non-empty "directions" list triggers sendSwitchCommand with its id. An empty data
     * map, no links, or an error ends with stopPlayback.
     */
    public void loadLinkedDirections(int id) {
        registerMediaListener();
        ApiClient.getInstance().setQuickValue("SensorActivity", device.getChildDeviceId(), "", String.valueOf(id), entity ->
                ApiClient.getInstance().deliverResult(entity, code -> {
                    if (code == ApiResult.SUCCESS) {
                        Map<String, Object> resultMap = MapUtils.getMap(entity.getResultMap(), "data");
                        if (!resultMap.isEmpty()) {
                            List<Map<String, Object>> linkMaps = MapUtils.getList(resultMap, "link");
                            if (null == linkMaps || linkMaps.isEmpty()) {
                                stopPlayback();
                                return;
                            }
                            for (Map<String, Object> map : linkMaps) {
                                ArrayList directions = (ArrayList) map.get("directions");
                                if (null == directions || directions.isEmpty()) {
                                    stopPlayback();
                                } else {
                                    sendSwitchCommand(String.valueOf(map.get("id")));
                                }
                            }
                        } else {
                            stopPlayback();
                        }
                    } else {
                        stopPlayback();
                        showToast(code.getMessage());
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the settings screen, request 100, replaces the device
        // bean. The title is then set from the new type's camera name.
        if (resultCode == RESULT_OK && requestCode == 100) {
            device = (CameraBean) data.getSerializableExtra("intent_bean");
            navBar.setTitle(device.getChildDeviceType().getCameraName());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_sel_time) {
            dateDialog.show();
            // Relies on selectedDate having three numeric parts to preselect that day in the
            // dialog. The device id is passed only when present.
            String[] dateStr = selectedDate.split("-");
            dateDialog.setSelectedDate(Integer.valueOf(dateStr[0]), Integer.valueOf(dateStr[1]), Integer.valueOf(dateStr[2]));
            if (null != device.getChildDeviceId()) {
                dateDialog.setDeviceId(device.getChildDeviceId());
            }
        } else if (id == R.id.iv_edit_btn_1 || id == R.id.iv_edit_btn_2 || id == R.id.iv_edit_btn_3 || id == R.id.iv_edit_btn_4) {
            // The tag holds "0" to "3". The dialog is prefilled with the key label numbered from
            // one, so tag "2" gives key 3.
            selectedIndex = Integer.valueOf((String) v.getTag());
            inputDialog.setText(R.id.add_camera_id_edt, getString(R.string.key, String.valueOf((selectedIndex + 1))));
            inputDialog.show();
            // 重命名
        } else if (id == R.id.MessageDialog_RightBtn) {
            String name = inputDialog.getText(R.id.add_camera_id_edt).toString();
            renameSubDevice(device.getChildDeviceId(), String.valueOf(selectedIndex), name);
            inputDialog.dismissDialog();
        } else if (id == R.id.rl_btn_1) {
            // Button-to-key mapping sent to loadLinkedDirections: rl_btn_1 gives 0, rl_btn_2 gives
            // 2, rl_btn_3 gives 1 and rl_btn_4 gives 3.
            loadLinkedDirections(0);
        } else if (id == R.id.rl_btn_2) {
            loadLinkedDirections(2);
        } else if (id == R.id.rl_btn_3) {
            loadLinkedDirections(1);
        } else if (id == R.id.rl_btn_4) {
            loadLinkedDirections(3);
        }
    }
}
