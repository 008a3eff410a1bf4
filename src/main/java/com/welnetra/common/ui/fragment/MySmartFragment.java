/*
 * Shows the same video list as the message tab (videoUrl, four null filters, "videos" key) but
 * with no item click handling or unread-count sync. Loading is shown before binding and dismissed
 * on every list response, and the list refreshes on every resume.
 */
package com.welnetra.common.ui.fragment;

import com.welnetra.common.R;
import com.welnetra.common.adapter.MessageListAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

public class MySmartFragment extends BaseFragment {

    private ListParams listConfig;

    private UniversalRVWithPullToRefresh recycleView;
    private MessageListAdapter smartAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_smart;
    }

    @Override
    protected void initViews() {
        recycleView = (UniversalRVWithPullToRefresh) viewHolder.getView(R.id.recycle_view);
        initList();
    }

    @Override
    protected void initData() {

    }

    private void initList() {
        listConfig = new ListParams();
        listConfig.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        listConfig.setMessage(ApiClient.getInstance().videoUrl);
        listConfig.setExtras(ApiClient.getInstance().buildTypeTimeRangeParams(null, null, null, null));
        listConfig.setTexts("videos"); //获取数据标识key
        listConfig.setTitle("MySmartFragment");
        listConfig.setHint("page");
        smartAdapter = new MessageListAdapter(getActivity());
        listConfig.setOptions(netEntity -> {
            ApiClient.getInstance().deliverResult(netEntity, resultCode -> {
                dismissLoading();
            });
        });
        showLoading();
        recycleView.bindAdapter(listConfig, smartAdapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume may come right after bindAdapter in initViews; skipped if the widget
        // has not been created.
        if (recycleView!=null)
            recycleView.startRefresh();
    }

}
