/*
 * Shows the device-sharing list from the device share URL in a pull-to-refresh list backed by
 * ShareDeviceAdapter. All setup happens in initData, which builds the ListParams with an empty
 * extras map and binds them to the list. Nothing in this class calls startRefresh.
 */
package com.welnetra.common.ui.fragment;

import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.ShareDeviceAdapter;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.HashMap;

/**
 * 共享管理
 */

public class ShareFragment extends BaseFragment {
    protected UniversalRVWithPullToRefresh recyclerView;
    private ShareDeviceAdapter shareAdapter;
    private ListParams listLoader;    //列表加载器


    @Override
    protected void initViews() {
        recyclerView = (UniversalRVWithPullToRefresh) viewHolder.getView(R.id.recycle_view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_fragment;
    }

    @Override
    protected void initData() {

        listLoader = new ListParams();
        listLoader.setEmptyStyle(EmptyLayout.EmptyType.NO_RECORD);
        listLoader.setMessage(ApiClient.getInstance().deviceShareUrl);
        listLoader.setExtras(new HashMap<>());
        listLoader.setTexts("data");
        shareAdapter = new ShareDeviceAdapter(getActivity());

        listLoader.setTitle("ShareFragment");
        // Set before bindAdapter, in the same order as PhotoFragment, which sets it before
        // binding.
        recyclerView.setISFirstDeal(false);
        listLoader.setHint("page");

        // The response callback is empty, so a delivered page does no extra work in this fragment.
        listLoader.setOptions(entity -> {

        });
        recyclerView.bindAdapter(listLoader, shareAdapter);
    }

}
