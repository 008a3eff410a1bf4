/*
 * Sets up a pull-to-refresh recycler list that requests ApiClient's acceptListApi with user-group
 * parameters built from a null argument, and shows the results through an AcceptDeviceAdapter.
 * recyclerView is looked up in initViews and only configured in initData, so initViews has to run
 * first. The list options are built up one by one and then bound to the view together.
 */
package com.welnetra.common.ui.fragment;

import com.norbenia.projectframe.bean.NetEntity;
import com.welnetra.common.R;
import com.welnetra.common.adapter.AcceptDeviceAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

public class AcceptFragment extends BaseFragment {
    protected UniversalRVWithPullToRefresh recyclerView;
    private ListParams listConfig;
    private AcceptDeviceAdapter adapter;

    @Override
    protected void initViews() {
        recyclerView = viewHolder.getView(R.id.recycle_view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_fragment;
    }

    @Override
    protected void initData() {
        listConfig = new ListParams();
        // When no items come back, the list shows the NO_RECORD empty style.
        listConfig.setEmptyStyle(EmptyLayout.EmptyType.NO_RECORD);
        listConfig.setMessage(ApiClient.getInstance().acceptListApi);
        listConfig.setExtras(ApiClient.getInstance().buildUserGroupParams(null));
        listConfig.setTexts("data");
        adapter = new AcceptDeviceAdapter(getActivity());
        listConfig.setTitle("AcceptFragment");
        // Set on the view before bindAdapter, so the setting is in place when binding happens.
        recyclerView.setISFirstDeal(false);
        listConfig.setHint("page");
        listConfig.setOptions(new ListParams.RequestOptions() {
            // The success hook is empty, so responses get no handling beyond what the list view
            // does itself.
            @Override
            public void onSuccessNet(NetEntity entity) {
            }
        });

        // Bound only after every ListParams option above has been set.
        recyclerView.bindAdapter(listConfig,adapter);
    }

}
