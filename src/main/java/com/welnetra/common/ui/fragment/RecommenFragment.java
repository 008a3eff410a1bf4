/*
 * Shows a pull-to-refresh list, filled through MessageListAdapter, from the video URL, with the
 * type and time-range parameters all passed as null. initViews binds the list through setupList,
 * and every onResume starts a refresh. A loading indicator is shown before binding and dismissed
 * when any result is delivered, whatever its code.
 */
package com.welnetra.common.ui.fragment;

import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.MessageListAdapter;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

/**
 * 设备推荐相关
 */

public class RecommenFragment extends BaseFragment {
    private UniversalRVWithPullToRefresh recyclerView;
    private MessageListAdapter recommendAdapter;
    private ListParams listLoader;    //列表加载器

    @Override
    protected void initViews() {

        recyclerView = (UniversalRVWithPullToRefresh) viewHolder.getView(R.id.recycle_view);
        setupList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommen;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onResume() {
        super.onResume();
        // recyclerView stays null until initViews has run, so the check stops an early onResume
        // from using it.
        if (recyclerView != null) recyclerView.startRefresh();
    }

    /**
     * 初始化列表内容
     */
    private void setupList() {
        listLoader = new ListParams();
        listLoader.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        listLoader.setMessage(ApiClient.getInstance().videoUrl);
        listLoader.setExtras(ApiClient.getInstance().buildTypeTimeRangeParams(null, null, null, null));
        listLoader.setTexts("videos");
        listLoader.setTitle("RecommenFragment");
        listLoader.setHint("page");
        recommendAdapter = new MessageListAdapter(getActivity());

        // The handler only dismisses the loading indicator. It adds nothing to the adapter itself.
        listLoader.setOptions(entity -> {
            ApiClient.getInstance().deliverResult(entity, resultCode -> {
                dismissLoading();
            });
        });
        showLoading();
        recyclerView.bindAdapter(listLoader, recommendAdapter);
    }



}
