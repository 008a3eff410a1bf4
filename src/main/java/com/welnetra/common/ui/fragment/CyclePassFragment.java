/*
 * Shows a pull-to-refresh list of passwords for the id read from the host activity's intent extra
 * "intent_bean". initViews finds the list view and reads that id, and initData then configures the
 * list request with them. The list refreshes again on every resume.
 */
package com.welnetra.common.ui.fragment;

import com.welnetra.common.R;
import com.welnetra.common.adapter.GroupPasswordAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

public class CyclePassFragment extends BaseFragment {

    private UniversalRVWithPullToRefresh recycleView;
    private ListParams listAdapter;
    private GroupPasswordAdapter itemAdapter;
    private String intentBean;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_msg;
    }

    /**
     * Builds the list request from passListMessage and sensor params for intentBean with type 2,
     * reading rows from "data" with "page" as the paging hint, and binds it with a
     * GroupPasswordAdapter of the same type.
     */
    private void initList() {
        listAdapter = new ListParams();
        listAdapter.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        listAdapter.setMessage(ApiClient.getInstance().passListMessage);
        listAdapter.setExtras(ApiClient.getInstance().buildSensorParams(intentBean, 2, null));
        listAdapter.setTexts("data");
        listAdapter.setTitle("CyclePassFragment");
        listAdapter.setHint("page");
        itemAdapter = new GroupPasswordAdapter(getActivity(), intentBean, 2);

        // The response callback only hides the loading indicator shown just before binding; the
        // rows are handled by the list view and adapter.
        listAdapter.setOptions(netEntity -> {
            ApiClient.getInstance().handleResult(netEntity, resultCode -> {
                dismissLoading();
            });
        });
        showLoading();
        recycleView.bindAdapterFlagged(listAdapter, itemAdapter, false);
    }

    @Override
    protected void initViews() {
        recycleView = viewHolder.getView(R.id.recycle_view);
        intentBean = getActivity().getIntent().getStringExtra("intent_bean");

    }

    public void refreshList() {
        if (recycleView != null)
            recycleView.startRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on each resume; the null check covers a resume before initViews has found the
        // view.
        if (recycleView != null)
            recycleView.startRefresh();
    }

    @Override
    protected void initData() {
        initList();
    }

    @Override
    protected void lazyLoad() {

    }

}
