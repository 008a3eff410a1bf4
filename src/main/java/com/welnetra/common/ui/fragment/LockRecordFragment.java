/*
 * Shows the lock-open records of one device as a paged, pull-to-refresh list that can be narrowed
 * to a single day. initData reads the device from the activity intent extra "intent_bean", and
 * setupList builds the adapter and a ListParams request whose extras carry the device ids and a
 * start/end time pair. Each page of results passes through the options callback, which tags every
 * row and inserts a date header row before each new day. The date picker, the spinner and the
 * all-dates choice all rebuild those extras from startTime and endTime and hand the request back
 * to the list, so they rely on initViews and initData having already set the list, the request and
 * the device.
 */
package com.welnetra.common.ui.fragment;

import android.view.View;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.holder.recycler.MultiItemTypeSupport;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.LockOpenRecordAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.dialog.CalendarDialog;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.SmartSpinner;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockRecordFragment extends BaseFragment implements View.OnClickListener, CalendarDialog.CalendarListener, SmartSpinner.OnItemSelectedListener {

    /**
     * Holds header rows and record rows in display order. Header rows have mIsHead "1" and carry
     * only create_time; record rows have mIsHead "2".
     */
    protected LockOpenRecordAdapter recordAdapter;
    protected UniversalRVWithPullToRefresh recordList;
    private SmartSpinner spinner;
    private CalendarDialog datePicker;
    private ListParams listRequest;
    /**
     * Start and end of the filter as timestamps, sent as strings. Both 0 is the all-dates state
     * set by initData and onAllSelected.
     */
    private long startTime;
    private long endTime;
    private CameraBean deviceBean;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lock_record;
    }

    @Override
    protected void initViews() {
        recordList = (UniversalRVWithPullToRefresh) viewHolder.getView(R.id.recycle_view);
        spinner = (SmartSpinner) viewHolder.getView(R.id.smart_spinner);
        spinner.setActivity(getActivity());
        spinner.setShowAsPup(viewHolder.getView(R.id.lines));
        spinner.setListener(this);

        viewHolder.setOnClickListener(R.id.tv_select_date, this);
        datePicker = new CalendarDialog(getActivity());
        datePicker.setListener(this);
        datePicker.setShowAll(true);
        viewHolder.setText(R.id.tv_select_date, getString(R.string.all_date));
    }

    @Override
    protected void initData() {
        // Without a host activity or a device bean the list is never set up, so no request is
        // made.
        if (getActivity() == null) return;
        deviceBean = (CameraBean) getActivity().getIntent().getSerializableExtra("intent_bean");
        if (deviceBean == null) return;
        startTime = 0;
        endTime = 0;

        setupList();
    }

    private void setupList() {
        recordList.setISFirstDeal(false);
        recordList.setLoadEnabled(true);
        recordAdapter = new LockOpenRecordAdapter(getActivity(), new MultiItemTypeSupport<Map<String, Object>>() {
            @Override
            public int getLayoutId(int itemType) {
                // Type 1 selects the date header layout; every other type gets the record layout.
                return 1 == itemType ? R.layout.rv_lock_msg_header_view : R.layout.rv_lock_open_record_item_view;
            }

            @Override
            public int getItemType(int position, Map<String, Object> msgBean) {
                // Reads back the "1" or "2" string that the options callback stores on every row.
                return Integer.valueOf((String) msgBean.get("mIsHead"));
            }
        });

        listRequest = new ListParams();
        listRequest.setEmptyStyle(EmptyLayout.EmptyType.NO_RECORD);
        listRequest.setMessage(ApiClient.getInstance().lockRecordUrl);
        // Every filter callback uses this same extras builder, so the request always carries both
        // ids plus the current time bounds.
        listRequest.setExtras(ApiClient.getInstance().buildDeviceTimeParams(deviceBean.getCameraId(),
                deviceBean.getChildDeviceId(), String.valueOf(startTime), String.valueOf(endTime)));

        // "data" matches the key the options callback reads the row list from.
        listRequest.setTexts("data");
        listRequest.setTitle("LockRecordFragment");
        listRequest.setHint("page");
        listRequest.setShowFooter(true);
        listRequest.setOptions(entity -> {
            // Closes the loading state opened just before bindAdapter, whatever the result code.
            dismissLoading();
            ApiClient.getInstance().deliverResult(entity, code -> {
                if (code == ApiResult.ResultCode.SUCCESS) {
                    List<Map<String, Object>> msgs = MapUtils.getList(entity.getResultMap(), "data");
                    // An empty or missing page returns here, before the loop, so nothing is
                    // cleared or added.
                    if (null == msgs || msgs.isEmpty()) return;

                    // Insert a date header row wherever the day changes
                    List<Map<String, Object>> newRecordList = new ArrayList<>();
                    for (int i = 0; i < msgs.size(); i++) {
                        Map<String, Object> currentMsg = msgs.get(i);
                        currentMsg.put("mIsHead", "2");
                        // The first row of page 1 clears the adapter, so a refresh or a new filter
                        // replaces the old rows, and the page always opens with a header for that
                        // row's day.
                        if (1 == recordList.getPage() && 0 == i) {
                            recordAdapter.clear();
                            Map<String, Object> firstMsg = new HashMap<>();
                            firstMsg.put("create_time", msgs.get(i).get("create_time"));
                            firstMsg.put("mIsHead", "1");
                            newRecordList.add(firstMsg);
                        } else {
                            if (0 == i) {
                                // The first row of a later page is compared with the last row
                                // already shown. That row is always a record row, because each
                                // loop pass ends by adding one, so a day that spans two pages
                                // keeps a single header.
                                Map<String, Object> lastOldMsg = recordAdapter.getItems().get(recordAdapter.getItems().size() - 1);
                                // Only the yyyy-MM-dd part is compared, so records at 09:00 and
                                // 23:00 of one day share a header.
                                String currentTime = DateUtils.formatDate(((String) currentMsg.get("create_time")), "yyyy-MM-dd");
                                String lastTime = DateUtils.formatDate(((String) lastOldMsg.get("create_time")), "yyyy-MM-dd");
                                if (!currentTime.equals(lastTime)) {
                                    Map<String, Object> nodeMsg = new HashMap<>();
                                    nodeMsg.put("create_time", currentMsg.get("create_time"));
                                    nodeMsg.put("mIsHead", "1");
                                    newRecordList.add(nodeMsg);
                                }
                            } else {
                                // Other rows compare with the previous row of the same page. For
                                // example, page 1 rows A and B on one day and C on the next give
                                // header, A, B, header, C.
                                Map<String, Object> msg = msgs.get(i - 1);
                                String currentTime = DateUtils.formatDate((String) currentMsg.get("create_time"), "yyyy-MM-dd");
                                String lastTime = DateUtils.formatDate(((String) msg.get("create_time")), "yyyy-MM-dd");
                                if (!currentTime.equals(lastTime)) {
                                    Map<String, Object> newMsg = new HashMap<>();
                                    newMsg.put("create_time", msgs.get(i).get("create_time"));
                                    newMsg.put("mIsHead", "1");
                                    newRecordList.add(newMsg);
                                }
                            }
                        }
                        newRecordList.add(currentMsg);
                    }

                    // Appends, so later pages extend the list rather than replace it.
                    recordAdapter.addAll(newRecordList);
                } else {
                    showToast(code.getMessage());
                }
            });
        });
        showLoading();
        recordList.bindAdapter(listRequest, recordAdapter);
    }

    @Override
    public void onDateSelected(String year, String month, String day) {
        String selectDate = year + "-" + month + "-" + day;
        viewHolder.setText(R.id.tv_select_date, selectDate);

        // The whole selected day is covered, from 00:00:00 to 23:59:59. Year, month and day are
        // joined exactly as received.
        startTime = DateUtils.toTimestamp(selectDate + " 00:00:00");
        endTime = DateUtils.toTimestamp(selectDate + " 23:59:59");
        listRequest.setExtras(ApiClient.getInstance().buildDeviceTimeParams(deviceBean.getCameraId(),
                deviceBean.getChildDeviceId(), String.valueOf(startTime), String.valueOf(endTime)));

        recordList.setParams(listRequest);
    }

    @Override
    public void onTypeSelected(int type) { }

    @Override
    public void onItemSelected(String item, int type) {
        // The selected item and type are not used; the request is rebuilt from the current time
        // bounds and handed back to the list.
        listRequest.setExtras(ApiClient.getInstance().buildDeviceTimeParams(deviceBean.getCameraId(),
                deviceBean.getChildDeviceId(), String.valueOf(startTime), String.valueOf(endTime)));

        recordList.setParams(listRequest);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_select_date) {
            datePicker.show();
        }
    }

    @Override
    public void onAllSelected() {
        viewHolder.setText(R.id.tv_select_date, getString(R.string.all_date));

        // Zero for both bounds returns the list to the unfiltered state it shows on startup.
        startTime = 0;
        endTime = 0;
        listRequest.setExtras(ApiClient.getInstance().buildDeviceTimeParams(deviceBean.getCameraId(),
                deviceBean.getChildDeviceId(), String.valueOf(startTime), String.valueOf(endTime)));

        recordList.setParams(listRequest);
    }
}
