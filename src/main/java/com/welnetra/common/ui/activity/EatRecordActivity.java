/*
 * Lists feeding records for the device passed as "intent_bean" in a paged pull-to-refresh list,
 * grouped under date header items. initList sets up ListParams with the feed record API and a
 * query for this device. Each page response goes through the options callback, which marks every
 * record, inserts header maps where the day changes and adds them to WeightRecordAdapter. Its
 * MultiItemTypeSupport picks the header or record layout from each item's "mIsHead" marker.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.holder.recycler.MultiItemTypeSupport;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.WeightRecordAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 喂食记录
 */
public class EatRecordActivity extends BaseActivity {

    private CameraBean cameraBean;
    protected CommonNavBar navBar;
    protected UniversalRVWithPullToRefresh recycleView;
    private WeightRecordAdapter adapter;
    private ListParams listConfig;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_food_record;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // initList later reads the camera id from this bean.
        cameraBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    protected void initViews() {
        //初始化导航条
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.record_food));
        navBar.setOnNavBarClick(btn -> {
            if (btn == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                setResult(RESULT_OK);
                finish();
                // The exit animation is set after finish so that it applies to this screen's
                // closing.
                overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
            }
        });
        recycleView = (UniversalRVWithPullToRefresh) viewFinder.getView(R.id.recycle_view);
        initList();
    }

    private void initList() {
        adapter = new WeightRecordAdapter(this, new MultiItemTypeSupport() {
            @Override
            public int getLayoutId(int position) {
                // A value of 1 selects the date header layout; any other value selects the record
                // row.
                return 1 == position ? R.layout.rv_pre_feed_header_layout : R.layout.eat_record_rv_item_view;
            }

            @Override
            public int getItemType(int position, Object o) {
                // Headers carry "1" and records carry "2". Every item must have the marker, since
                // it is parsed as an integer.
                return Integer.valueOf((String) ((Map<String, Object>) o).get("mIsHead"));
            }
        });
        listConfig = new ListParams();
        listConfig.setEmptyStyle(EmptyLayout.EmptyType.NO_RECORD);
        ApiClient apiClient = ApiClient.getInstance();
        listConfig.setMessage(apiClient.feedRecordApi);
        Map<String, Object> param = apiClient.buildSensorQuery(cameraBean.getCameraId(), null);
        listConfig.setExtras(param);
        listConfig.setTexts("data");
        listConfig.setTitle("EatRecordActivity");
        listConfig.setShowFooter(true);
        recycleView.setISFirstDeal(false);
        recycleView.setLoadEnabled(true);
        listConfig.setHint("page");
        listConfig.setOptions(entity -> {
            stopPlayback();
            ApiClient.getInstance().deliverResult(entity, resultCode -> {
                if (ApiResult.ResultCode.SUCCESS == resultCode) {
                    Map<String, Object> map = MapUtils.getMap(entity.getResultMap(), "data");
                    List<Object> list = MapUtils.getList(map, "data");
                    // With no list in the response, the adapter keeps its current items.
                    if (list == null) {
                        return;
                    }
                    // 在同一天的记录前插入日期标题项
                    List<Map<String, Object>> objects = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> its = (Map<String, Object>) list.get(i);
                        its.put("mIsHead", "2");
                        // On page 1, the first record clears the adapter and always gets a header.
                        // On later pages, the first record gets no header, because day changes are
                        // only checked within one response.
                        if (1 == recycleView.getPage() && i == 0) {
                            adapter.clear();
                            Map<String, Object> objectMap = new HashMap<>();
                            objectMap.put("create_time", ((Map<String, Object>) list.get(i)).get("create_time"));
                            objectMap.put("mIsHead", "1");
                            objects.add(objectMap);
                        } else if (i != 0) {
                            Map<String, Object> dataBeanTemp = (Map<String, Object>) list.get(i - 1);
                            // Days are compared as yyyy-MM-dd text. Two records on the same day at
                            // different times share one header, and a change of day adds a header
                            // carrying the later record's create_time.
                            String date = DateUtils.format((String) its.get("create_time"), "yyyy-MM-dd");
                            String previousDate = DateUtils.format((String) dataBeanTemp.get("create_time"), "yyyy-MM-dd");
                            if (!date.equals(previousDate)) {
                                Map<String, Object> objectMap = new HashMap<>();
                                objectMap.put("create_time", ((Map<String, Object>) list.get(i)).get("create_time"));
                                objectMap.put("mIsHead", "1");
                                objects.add(objectMap);
                            }
                        }
                        // Each record is added after any header inserted for it, keeping headers
                        // directly above their day's records.
                        objects.add(its);
                    }
                    adapter.addAll(objects);
                }
            });
        });
        recycleView.bindAdapter(listConfig, adapter);
    }
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
