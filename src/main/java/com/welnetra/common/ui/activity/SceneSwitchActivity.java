/*
 * Lists gateway devices in a pull-to-refresh list. The request is described in a ListParams and
 * bound to the list together with a GatewayDeviceAdapter. loadList runs from initData and uses the
 * list view that is only set in initView, so initView must run first.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.ApiResult;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.GatewayDeviceAdapter;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

public class SceneSwitchActivity extends BaseActivity {

    private UniversalRVWithPullToRefresh listView;
    private CommonNavBar navBar;
    private ListParams pageList;
    private GatewayDeviceAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_gateway;
    }

    @Override
    protected void initData() {
        loadList();
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.pic_icon_back_n, R.drawable.nav_icon_setup_w, getString(R.string.smart_gateway));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            }
        });
        listView = (UniversalRVWithPullToRefresh) viewFinder.getView(R.id.recycle_view);
    }

    @Override
    public void onClick(View v) {
    }

    private void loadList() {
        pageList = new ListParams();
        // Empty results show the NO_LIST_DATA layout. The request address is ApiClient's videoUrl,
        // and the extras come from buildTypeTimeRangeParams with every argument null.
        pageList.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        pageList.setMessage(ApiClient.getInstance().videoUrl);
        pageList.setExtras(ApiClient.getInstance().buildTypeTimeRangeParams(null, null, null, null)) ;
        pageList.setTexts("videos");
        pageList.setTitle("SceneSwitchActivity");
        pageList.setHint("page");
        adapter = new GatewayDeviceAdapter(this);

        // The callback only passes the result through deliverResult; nothing further is done here
        // on SUCCESS.
        pageList.setOptions(result -> {
            ApiClient.getInstance().deliverResult(result, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {

                }
            });
        });
        registerMediaListener();
        listView.bindAdapter(pageList, adapter);
    }

}
