/*
 * Shows a pull-to-refresh list of passwords for the id passed in the activity intent under
 * "intent_bean". initViews finds the list view and reads that id, and initData then builds the
 * list request and binds it with a loading indicator. onResume and refresh trigger a reload once
 * the list view exists.
 */
package com.welnetra.common.ui.fragment;

import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.GroupPasswordAdapter;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

/**
 * 临时密码
 */

public class TempPassFragment extends BaseFragment {

    private UniversalRVWithPullToRefresh pullRefreshView;
    private GroupPasswordAdapter listAdapter;
    private ListParams universalAdapter;
    private String intentBean;

    /**
     * Configures the list request with the password-list API, query params built from intentBean
     * with 0 and null, and the strings "data", "TempPassFragment" and "page". It relies on
     * initViews having set both pullRefreshView and intentBean first.
     */
    private void setupAdapter() {
        universalAdapter = new ListParams();
        universalAdapter.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        universalAdapter.setMessage(ApiClient.getInstance().passwordListApi);
        universalAdapter.setExtras(ApiClient.getInstance().buildSensorParams(intentBean, 0, null));
        universalAdapter.setTexts("data");
        universalAdapter.setTitle("TempPassFragment");
        universalAdapter.setHint("page");
        listAdapter = new GroupPasswordAdapter(getActivity(), intentBean, 0);

        // dismissLoading is called from the callback handed to handleNetResult, so the indicator
        // shown below stays visible until a network result is processed.
        universalAdapter.setOptions(net -> {
            ApiClient.getInstance().handleNetResult(net, callback -> {
                dismissLoading();
            });
        });

        showLoading();
        // The adapter is built with the same intentBean and 0 that were used for the request
        // params.
        pullRefreshView.bindAdapterFlagged(universalAdapter, listAdapter, false);
    }

    @Override
    protected void initViews() {
        pullRefreshView = (UniversalRVWithPullToRefresh) viewHolder.getView(R.id.recycle_view);
        intentBean = getActivity().getIntent().getStringExtra("intent_bean");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_msg;
    }

    /**
     * Does nothing if called before initViews has set pullRefreshView.
     */
    public void refresh() {
        if (pullRefreshView != null) {
            pullRefreshView.startRefresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Reloads the list on every resume once the view exists, not only on the first show.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pullRefreshView != null) {
            pullRefreshView.startRefresh();
        }
    }

    @Override
    protected void initData() {
        setupAdapter();
    }

    @Override
    protected void lazyLoad() {

    }
}
