/*
 * Shows live streams in a two-column pull-to-refresh grid. Each resume opens a loading dialog,
 * builds a new request and a new adapter, and binds them to the grid. The response callback closes
 * the dialog. On success it sets the footer and the no-data view from the page size; on failure it
 * shows a toast with the result message.
 */
package com.selvomex.live.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.base.ItemClickListener;
import com.welnetra.common.ui.fragment.BaseFragment;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.selvomex.live.R;
import com.selvomex.live.adapter.LiveItemAdapter;

import java.util.List;

public class LiveFragment extends BaseFragment implements ItemClickListener {
    private static final String TAG = LiveFragment.class.getName();

    /**
     * Kept in a field so the response callback can change the footer setting on the request it
     * belongs to.
     */
    private ListParams listRequest;
    private UniversalRVWithPullToRefresh refreshList;
    private LiveItemAdapter adapter;
    private void loadLive() {
        DialogHelper.getInstance().showLoadingDialog(getActivity());
        listRequest = new ListParams();
        listRequest.setMessage(ApiClient.getInstance().liveListUrl);
        // Uses the flag pair ("1", "0") with the shared live-list URL.
        listRequest.setExtras(ApiClient.getInstance().buildRecommendParams("1", "0"));
        listRequest.setTexts("data");
        listRequest.setTitle(TAG);
        listRequest.setHint("page");
        // A new adapter on every resume drops the items bound before, so the grid always reloads
        // from its first page.
        adapter = new LiveItemAdapter(getActivity());
        adapter.setSortOrder(LiveFragment.this);
        listRequest.setOptions(netEntity -> {
            DialogHelper.getInstance().dismissDialog();
            ApiClient.getInstance().checkResult(netEntity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    List list = MapUtils.getList(netEntity.getResultMap(), "data");
                    // An empty later page returns before the no-data view and footer are touched,
                    // so the streams already loaded stay visible.
                    if (list.size() == 0 && refreshList.getPage() > 1) {
                        return;
                    }
                    // The final setShowFooter call below decides the result: any non-empty page
                    // ends with the footer shown, and an empty first page ends with it hidden
                    // alongside ll_no_data.
                    if (list.size() > 0 && list.size() < 10) {
                        listRequest.setShowFooter(false);
                    } else {
                        listRequest.setShowFooter(true);
                    }
                    viewHolder.setVisible(R.id.ll_no_data, list.size() == 0);
                    listRequest.setShowFooter(list.size() != 0);
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
        refreshList.bindAdapterWithLayout(listRequest, adapter,new GridLayoutManager(getActivity(),2));
    }

    @Override
    protected void initViews() {
        refreshList = viewHolder.getView(R.id.recycle_list);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live;
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onResume() {
        super.onResume();
        loadLive();
    }
}
