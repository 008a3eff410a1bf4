/*
 * Shows a device's lock log as a paged, pull-to-refresh list with date header rows. initData reads
 * the CameraBean passed under "intent_bean", and only when one is present does initList build the
 * adapter and list parameters and bind them to the list view found in initView. Each page response
 * is unpacked from data.data, and every row is tagged as an item. Header rows are inserted where
 * the date part changes, and the rows are then appended to the adapter.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.holder.recycler.MultiItemTypeSupport;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.TimeMessageAdapter;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockLogActivity extends BaseActivity implements TimeMessageAdapter.OnTimeListener {

    private static final String TAG = LockLogActivity.class.getName();

    /**
     * Device whose log is shown; its camera id is the only request parameter built for the list.
     */
    private CameraBean deviceBean;

    private CommonNavBar navBar;

    protected UniversalRVWithPullToRefresh recyclerView;

    protected TimeMessageAdapter adapter;

    private ListParams listRequest;

    @Override
    protected void initData() {
        deviceBean = (CameraBean) this.getIntent().getSerializableExtra("intent_bean");
        // Without a bean, initList is skipped, so no adapter is bound and the list stays empty.
        if(deviceBean == null) {
            return;
        }
        // initList uses recyclerView, so the list view must already have been found in initView.
        initList();
    }

    @Override
    protected void initView() {
        initNavBar();
        recyclerView = (UniversalRVWithPullToRefresh)viewFinder.getView(R.id.recycle_view);
    }

    private void initNavBar() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.log));
        navBar.setOnNavBarClick(v -> {
            if (v == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }

    private void initList() {
        recyclerView.setISFirstDeal(false);
        recyclerView.setLoadEnabled(true);

        // The adapter picks a row layout from the "mIsHead" string each row map carries: "1" gives
        // the header layout, and any other number gives the item layout.
        adapter = new TimeMessageAdapter(LockLogActivity.this, new MultiItemTypeSupport<Map<String,Object>>() {
            @Override
            public int getLayoutId(int viewType) {
                if(1 == viewType){
                    return R.layout.rv_lock_msg_header_view;
                }else {
                    return R.layout.rv_lock_msg_item_view;
                }
            }

            @Override
            public int getItemType(int position, Map<String,Object> map) {
                // Integer.valueOf throws if a row lacks "mIsHead" or holds a non-numeric value, so
                // every map handed to the adapter must carry it.
                return Integer.valueOf((String) map.get("mIsHead"));
            }
        });
        adapter.setListener(this);

        listRequest = new ListParams();
        listRequest.setEmptyStyle(EmptyLayout.EmptyType.NO_RECORD);
        listRequest.setMessage(ApiClient.getInstance().lockLogUrl);
        listRequest.setExtras(ApiClient.getInstance().buildDeviceOnly(deviceBean.getCameraId()));
        listRequest.setTexts("data");
        listRequest.setTitle(TAG);
        listRequest.setHint("page");
        listRequest.setShowFooter(true);
        // Runs once per page response; stopPlayback is called before the result is checked.
        listRequest.setOptions(netEntity -> {
            stopPlayback();
            ApiClient.getInstance().handleResult(netEntity, resultCode -> {
                if(ApiResult.ResultCode.SUCCESS == resultCode){
                    // Rows sit two levels deep, in the "data" list inside the top-level "data"
                    // map.
                    List dataList = MapUtils.getList(MapUtils.getMap(netEntity.getResultMap(),"data") , "data");
                    // An empty or missing page returns early, so neither clear nor addAll runs and
                    // the rows already shown stay.
                    if(null == dataList || dataList.isEmpty()){
                        return;
                    }

                    List<Map<String, Object>> finalList = new ArrayList<>();
                    for (int i=0; i<dataList.size(); i++){
                        Map map = (Map) dataList.get(i);
                        // Every row from the server is marked as an item by writing into the
                        // response map itself.
                        map.put("mIsHead", "2");
                        // Only the first row of page 1 clears the adapter, so a refresh replaces
                        // the list while later pages append. The first row of a later page takes
                        // neither branch and gets no header, even if its date differs from the
                        // previous page's last row.
                        if(1 == recyclerView.getPage() && 0 == i){
                            // 每一页清除之前的数据，如果添加的是第一页
                            adapter.clear();
                            // The header copies "create_time" from the row it precedes, while the
                            // date comparison below uses "created_at".
                            Object createTime = map.get("create_time");
                            Map<String,Object> head = new HashMap<>();
                            head.put("create_time",createTime);
                            head.put("mIsHead", "1");
                            finalList.add(head);
                        } else if(0 != i){
                            // The date part is the text before the first space of "created_at".
                            // For example, rows whose date parts run A, A, B produce header, A, A,
                            // header, B.
                            String date = (String) map.get("created_at");
                            String[] dateArr = date.split(" ");
                            Map pre = (Map) dataList.get(i - 1);
                            String preDate = (String) pre.get("created_at");
                            String[] preDateArr  = preDate.split(" ");
                            //date与上一个date相比
                            if(!dateArr[0].equals(preDateArr[0])){ //时间不一致，则添加一个日期的头部
                                Object createTime = map.get("create_time");
                                Map<String,Object> head = new HashMap<>();
                                head.put("create_time",createTime);
                                head.put("mIsHead", "1");
                                finalList.add(head);
                            }
                        }
                        finalList.add(map);
                    }
                    // All rows of the page, headers included, reach the adapter in one call.
                    adapter.addAll(finalList);
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
        registerMediaListener();
        // Binding comes last, after the adapter listener and every list parameter are set.
        recyclerView.bindAdapter(listRequest, adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_log;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View view) {

    }

}
