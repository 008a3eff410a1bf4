/*
 * Shows the log list of one device, paged with pull to refresh, with date header rows placed
 * between rows from different days. initViews takes the device from the host intent's
 * "intent_bean" extra, and initData builds the adapter and list config from it. Each response's
 * rows are tagged with mIsHead "2", and header maps are tagged "1". The adapter's
 * MultiItemTypeSupport turns that tag into the header or row layout.
 */
package com.welnetra.common.ui.fragment;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.holder.recycler.MultiItemTypeSupport;
import com.welnetra.common.R;
import com.welnetra.common.adapter.SimpleMapAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgFragment extends BaseFragment {

    private CameraBean msgBean;

    private ListParams listConfig;

    protected UniversalRVWithPullToRefresh recycleView;
    private SimpleMapAdapter msgAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_msg;
    }

    @Override
    protected void initViews() {
        // initList uses msgBean.getCameraId() for the request, so it depends on this extra being
        // present.
        msgBean = (CameraBean) getActivity().getIntent().getSerializableExtra("intent_bean");
        if (msgBean == null)
            return;
    }

    @Override
    protected void initData() {
        initList();
    }

    private void initList() {
        recycleView = (UniversalRVWithPullToRefresh) viewHolder.getView(R.id.recycle_view);
        msgAdapter = new SimpleMapAdapter(getActivity(),
                new MultiItemTypeSupport() {
                    @Override
                    public int getLayoutId(int viewType) {
                        // View type 1 selects the header layout; any other type selects the
                        // ordinary row layout.
                        return (1 == viewType) ? R.layout.rv_pre_feed_header_layout : R.layout.rv_msg_item_view;
                    }

                    @Override
                    public int getItemType(int index, Object item) {
                        // mIsHead must be a numeric String; the options callback sets it on every
                        // row and header before they reach the adapter.
                        return Integer.valueOf((String) ((Map) item).get("mIsHead"));
                    }
                }
        );
        listConfig = new ListParams();
        listConfig.setEmptyStyle(EmptyLayout.EmptyType.DEVICE_ENPTY);
        listConfig.setMessage(ApiClient.getInstance().petLogsUrl);
        listConfig.setExtras(ApiClient.getInstance().buildDeviceParams(msgBean.getCameraId()));
        listConfig.setTexts("data"); //获取数据标识key
        listConfig.setTitle("MsgFragment");
        listConfig.setShowFooter(true);
        recycleView.setISFirstDeal(false);
        listConfig.setHint("page");
        // The loading view is dismissed before the result is examined; a successful response with
        // no "data" list returns without touching the adapter.
        listConfig.setOptions(netEntity -> {
            dismissLoading();
            ApiClient.getInstance().deliverResult(netEntity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    List data = MapUtils.getList(netEntity.getResultMap(), "data");
                    if (data == null)
                        return;
                    // Example: page 1 with rows dated A, A, B yields [header A, row A, row A,
                    // header B, row B]. On later pages the first row gets no header, because the
                    // day comparison only looks back within the same response.
                    ArrayList<Map<String, Object>> dates = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        Map<String, Object> obj = (Map<String, Object>) data.get(i);
                        obj.put("mIsHead", "2");
                        // On page 1 the adapter is cleared at the first row, and a header with
                        // that row's create_time goes into dates ahead of it. For a later row
                        // whose yyyy-MM-dd day differs from the previous row, a header goes into
                        // dates ahead of it. create_time must be a numeric string.
                        if (1 == recycleView.getPage() && i == 0) {
                            msgAdapter.clear();
                            Map<String, Object> header = new HashMap<>();
                            header.put("create_time", ((Map) data.get(i)).get("create_time"));
                            header.put("mIsHead", "1");
                            dates.add(header);
                        } else if ((i != 0) && !DateUtils.formatDate(Long.valueOf((String) obj.get("create_time")), "yyyy-MM-dd").equals(DateUtils.formatDate(Long.valueOf((String) ((Map) data.get(i - 1)).get("create_time")), "yyyy-MM-dd"))) {
                            Map<String, Object> header = new HashMap<>();
                            header.put("create_time", ((Map) data.get(i)).get("create_time"));
                            header.put("mIsHead", "1");
                            dates.add(header);
                        }
                        dates.add(obj);
                    }
                    // The whole grouped batch is appended in one call after headers and rows are
                    // built.
                    msgAdapter.addAll(dates);
                }
            });
        });
        recycleView.bindAdapter(listConfig, msgAdapter);
    }

}
