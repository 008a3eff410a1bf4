/*
 * Shows a device's lock message history as a paged list, with a date header row before each new
 * day, filtered by event type and an optional single day. initData reads the device from the host
 * activity's intent, fills the filter spinner and calls initMsgList, which builds the request
 * settings and a response handler that merges pages. The spinner, the calendar dialog and its
 * show-all option each rebuild the request extras from the device id, filterType, startTime and
 * endTime and pass them to the list again. Tapping a video opens the event screen or a browser
 * page, depending on fields of the host LockRecordActivity.
 */
package com.welnetra.common.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.holder.recycler.MultiItemTypeSupport;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.VideoMessageAdapter;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.dialog.CalendarDialog;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.EventMessageActivity;
import com.welnetra.common.ui.activity.LockRecordActivity;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.SmartSpinner;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockMsgFragment extends BaseFragment implements View.OnClickListener, SmartSpinner.OnItemSelectedListener, CalendarDialog.CalendarListener, VideoMessageAdapter.OnVideoClickListener {


    protected UniversalRVWithPullToRefresh recyclerView;
    protected VideoMessageAdapter lockMsgAdapter;
    private SmartSpinner filterSpinner;
    private ListParams msgListManager;
    /**
     * Spinner position, remapped for B1 devices in onItemSelected, and sent as the type filter;
     * the first request sends null instead.
     */
    int filterType;
    /**
     * Read from the host intent in initData; when it is null, initData returns before the spinner
     * or list is set up.
     */
    private CameraBean device;
    private CalendarDialog datePickerDialog;
    /**
     * startTime and endTime bound one chosen day; 0 for both means all dates.
     */
    private long startTime;
    private long endTime;

    /**
     * Needs device and recyclerView set. Requests use the child device id when it is non-empty,
     * otherwise the camera id; the first request has no type filter and the zeroed time range.
     */
    private void initMsgList() {
        recyclerView.setISFirstDeal(false);
        recyclerView.setLoadEnabled(true);
        // Rows are maps whose mIsHead value, "1" for a date header or "2" for a message, picks the
        // layout; every row needs that key as a numeric string because getItemType parses it.
        lockMsgAdapter = new VideoMessageAdapter(getActivity(), new MultiItemTypeSupport<Map<String, Object>>() {
            @Override
            public int getLayoutId(int itemType) {
                return 1 == itemType ? R.layout.rv_lock_msg_header_view : R.layout.rv_lock_msg_item_view;
            }

            @Override
            public int getItemType(int position, Map<String, Object> bean) {
                return Integer.valueOf((String) bean.get("mIsHead"));
            }
        });
        lockMsgAdapter.setListener(this);
        msgListManager = new ListParams();
        msgListManager.setEmptyStyle(EmptyLayout.EmptyType.NO_RECORD);
        msgListManager.setMessage(ApiClient.getInstance().lockMsgUrl);
        msgListManager.setExtras(ApiClient.getInstance().buildTypeRangeParams(TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(), null, String.valueOf(startTime), String.valueOf(endTime)));
        msgListManager.setTexts("data");
        msgListManager.setTitle("LockMsgFragment");
        msgListManager.setHint("page");
        msgListManager.setShowFooter(true);
        msgListManager.setOptions(entity -> {
            dismissLoading();
            ApiClient.getInstance().handleResponse(entity, resultCode -> {
                if (ApiResult.ResultCode.SUCCESS == resultCode) {
                    Map<String, Object> videoResult = MapUtils.getMap(entity.getResultMap(), "data");
                    List<Map<String, Object>> msglist = MapUtils.getMapList(videoResult, "data");
                    // An empty or missing page returns here, before the adapter is cleared, so the
                    // rows already shown stay.
                    if (null == msglist || msglist.isEmpty()) return;
                    List<Map<String, Object>> list = new ArrayList<>();
                    // Builds the page's rows in order: a header goes in before a message whose
                    // day, the part of created_at before the first space, differs from the message
                    // before it. The header shows create_time, a different field from the
                    // created_at used in the comparison.
                    for (int i = 0; i < msglist.size(); i++) {
                        Map<String, Object> bean = msglist.get(i);
                        bean.put("mIsHead", "2");
                        // On page 1 the first message clears the adapter and always gets a header,
                        // so a refresh starts the list over.
                        if (1 == recyclerView.getPage() && 0 == i) {
                            lockMsgAdapter.clear();
                            Map<String, Object> map1 = new HashMap<>();
                            map1.put("create_time", msglist.get(i).get("create_time"));
                            map1.put("mIsHead", "1");
                            list.add(map1);
                        } else if (0 == i) {
                            // For later pages the first message is compared with the last adapter
                            // row, which is always a message because every page ends with one;
                            // header maps carry no created_at.
                            Map<String, Object> objectMap = lockMsgAdapter.getItems().get(lockMsgAdapter.getItems().size() - 1);
                            String[] split = ((String) bean.get("created_at")).split(" ");
                            String[] split1 = ((String) objectMap.get("created_at")).split(" ");
                            if (!split[0].equals(split1[0])) {
                                Map<String, Object> map1 = new HashMap<>();
                                map1.put("create_time", bean.get("create_time"));
                                map1.put("mIsHead", "1");
                                list.add(map1);
                            }
                        } else if (i > 0) {
                            String[] split = ((String) bean.get("created_at")).split(" ");
                            String[] split1 = ((String) msglist.get(i - 1).get("created_at")).split(" ");
                            if (!split[0].equals(split1[0])) {
                                Map<String, Object> map1 = new HashMap<>();
                                map1.put("create_time", msglist.get(i).get("create_time"));
                                map1.put("mIsHead", "1");
                                list.add(map1);
                            }
                        }
                        list.add(bean);
                    }
                    // All of the page's rows go in with a single addAll after the loop.
                    lockMsgAdapter.addAll(list);
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
        // The indicator shown here is hidden at the start of every response, success or not.
        showLoading();
        recyclerView.bindAdapter(msgListManager, lockMsgAdapter);
    }

    @Override
    protected void initViews() {
        recyclerView = viewHolder.getView(R.id.recycle_view);
        filterSpinner = viewHolder.getView(R.id.smart_spinner);
        filterSpinner.setActivity(getActivity());
        filterSpinner.setShowAsPup(viewHolder.getView(R.id.lines));
        filterSpinner.setListener(this);
        viewHolder.setOnClickListener(R.id.tv_select_date, this);
        datePickerDialog = new CalendarDialog(getActivity());
        datePickerDialog.setListener(this);
        datePickerDialog.setShowAll(true);
        viewHolder.setText(R.id.tv_select_date, getString(R.string.all_date));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lock_msg;
    }

    /**
     * List order is the spinner position that onItemSelected sends as the type, so adding or
     * moving an entry changes what each position requests. Doorbells get five entries, ending with
     * prying_doorbell and off_online; other devices get eight, adding lock, go_back and stress and
     * using prying_lock instead. I9 MAX and I10M series also get move_detection at the end.
     */
    public List<String> getFilterItems() {
        List<String> itemList = new ArrayList<>();
        itemList.add(getString(R.string.all_recording));
        itemList.add(getString(R.string.low_per));
        if (!DeviceType.isDoorbell(device.getDeviceType())) {
            itemList.add(getString(R.string.lock));
        }
        itemList.add(getString(R.string.door_voice_sel));
        if (DeviceType.isDoorbell(device.getDeviceType())) {
            itemList.add(getString(R.string.prying_doorbell));
        } else {
            itemList.add(getString(R.string.prying_lock));
        }
        itemList.add(getString(R.string.off_online));
        if (!DeviceType.isDoorbell(device.getDeviceType())) {
            itemList.add(getString(R.string.go_back));
            itemList.add(getString(R.string.stress));
        }
        if (DeviceType.isI9MAX(device.getDeviceType()) || DeviceType.isI10MSeries(device.getDeviceType()))
            itemList.add(getString(R.string.move_detection));
        return itemList;
    }

    @Override
    public void onTypeSelected(int type) {

    }

    /**
     * Turns the picked day into a range from 00:00:00 to 23:59:59 through DateUtils.toTimestamp
     * and reloads with the current type filter. The parts are joined with dashes as given, so any
     * zero padding must come from the dialog.
     */
    @Override
    public void onDateSelected(String year, String month, String day) {
        String dateStr = year + "-" + month + "-" + day;
        viewHolder.setText(R.id.tv_select_date, dateStr);
        startTime = DateUtils.toTimestamp(dateStr + " 00:00:00");
        endTime = DateUtils.toTimestamp(dateStr + " 23:59:59");
        msgListManager.setExtras(ApiClient.getInstance().buildTypeRangeParams(TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(), String.valueOf(filterType), String.valueOf(startTime), String.valueOf(endTime)));
        recyclerView.setParams(msgListManager);
    }

    /**
     * The spinner position becomes the type code in the request. For B1 devices positions 0 and 1
     * pass through, 2 to 4 shift up by one and 5 or more shift up by three: position 3 sends 4 and
     * position 5 sends 8.
     */
    @Override
    public void onItemSelected(String item, int position) {
        filterType = position;
        if (DeviceType.B1 == device.getDeviceType()) {
            if (1 < position && 5 > position) {
                filterType = position + 1;
            } else if (5 <= position) {
                filterType = position + 3;
            }
        }
        msgListManager.setExtras(ApiClient.getInstance().buildTypeRangeParams(TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(), String.valueOf(filterType), String.valueOf(startTime), String.valueOf(endTime)));
        recyclerView.setParams(msgListManager);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_select_date) {
            datePickerDialog.show();
        }
    }

    /**
     * Resets the day range to 0 and 0, the same values initData starts with, and reloads with the
     * type filter unchanged.
     */
    @Override
    public void onAllSelected() {
        viewHolder.setText(R.id.tv_select_date, getString(R.string.all_date));
        startTime = 0;
        endTime = 0;
        msgListManager.setExtras(ApiClient.getInstance().buildTypeRangeParams(TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(), String.valueOf(filterType), String.valueOf(startTime), String.valueOf(endTime)));
        recyclerView.setParams(msgListManager);
    }

    /**
     * The host must be a LockRecordActivity for the cast. When its alarm is "1" and alarmExpire is
     * not "1", the event screen opens with the time and status, and with the url under SEL_DATE
     * only when the url is non-empty; otherwise a browser page at webBaseUrl plus "0" opens for
     * the device.
     */
    @Override
    public void onVideoClick(String url, String time, int status) {
        LockRecordActivity activity = (LockRecordActivity) getActivity();
        if (null != activity && "1".equals(activity.alarm) && !"1".equals(activity.alarmExpire)) {
            Intent intent = new Intent(getActivity(), EventMessageActivity.class);
            intent.putExtra("intent_bean", device);
            if (!StringChecks.isEmptyOrNullString(url)) {
                intent.putExtra("SEL_DATE", url);
            }
            intent.putExtra("intent_string", time);
            intent.putExtra("VIDEO_ID", status);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", ApiClient.getInstance().webBaseUrl + "0");
            intent.putExtra("intent_type", "2");
            intent.putExtra("intent_device_Id", device.getCameraId());
            intent.putExtra("intent_bean", device);
            startActivity(intent);
        }
    }

    /**
     * Nothing is built when the host is gone or its intent has no device under intent_bean.
     * Spinner items depend on the device type, so they are set only after the device is read.
     */
    @Override
    protected void initData() {
        if (getActivity() == null) return;
        device = (CameraBean) getActivity().getIntent().getSerializableExtra("intent_bean");
        if (null == device) return;
        filterSpinner.setData(getFilterItems());
        startTime = 0L;
        endTime = 0L;
        initMsgList();
    }
}
