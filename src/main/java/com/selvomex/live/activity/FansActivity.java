/*
 * Shows a pull-to-refresh list of users, either a user's fans or the users they follow. The
 * ACTION_TYPE extra picks which one: 0 means fans and any other value means follows. That choice
 * sets both the title and the request URL, and the user_account extra gives the account the
 * request is built for. After each response, an empty-state view is shown when neither the
 * response's data list nor the adapter holds any items. Follow actions inside the list report back
 * through AnchorAdapter.AnchorFollowListener.
 */
package com.selvomex.live.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.selvomex.live.R;
import com.selvomex.live.adapter.AnchorAdapter;

/**
 * 粉丝/关注列表
 */

public class FansActivity extends BaseActivity implements AnchorAdapter.AnchorFollowListener {
    private CommonNavBar navBar;
    private LinearLayout noDataLayout;
    private TextView emptyText;

    private UniversalRVWithPullToRefresh recyclerView;
    private AnchorAdapter userAdapter;
    /**
     * Holds the request setup for the list, not an adapter. It is handed to bindAdapter together
     * with userAdapter.
     */
    private ListParams listAdapter;
    /**
     * 0 selects the fans list and any other value the follow list.
     */
    private int actionType;
    private String userAccount;

    /**
     * 初始化标题
     */
    private void initNavBar(){
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "",
                actionType == 0 ? getString(R.string.fans_list) : getString(R.string.attention_list));
        navBar.setOnNavBarClick(position ->  {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }

    /**
     * 初始化列表
     */
    private void initList() {
        recyclerView = (UniversalRVWithPullToRefresh) viewFinder.getView(R.id.recycle_view);
        listAdapter = new ListParams();
        listAdapter.setMessage(actionType == 0 ? ApiClient.getInstance().userFansUrl : ApiClient.getInstance().userFollowsUrl);
        listAdapter.setExtras(ApiClient.getInstance().buildUserParams(userAccount));
        // "data" is the same key the callback below reads from the result map to count the
        // returned items.
        listAdapter.setTexts("data");
        listAdapter.setTitle("FansActivity");
        listAdapter.setShowFooter(true);
        listAdapter.setHint("page");
        userAdapter = new AnchorAdapter(this);
        userAdapter.setFollowListener(this);

        listAdapter.setOptions(entity -> {
            stopPlayback();
            ApiClient.getInstance().handleResult(entity, result -> {
                if (result == ApiResult.ResultCode.SUCCESS) {
                    // The empty view shows only when this response returned nothing and the
                    // adapter is also empty. For example, page 2 returning 0 rows while the
                    // adapter holds 20 keeps the layout hidden.
                    if (MapUtils.getList(entity.getResultMap(), "data").size() > 0 || userAdapter.getItems().size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                        if (actionType == 0) {
                            emptyText.setText(getString(R.string.no_focus_live));
                        } else {
                            emptyText.setText(getString(R.string.no_fans));
                        }
                    }
                } else {
                    showToast(result.getMessage());
                }
            });
        });

        registerMediaListener();
        recyclerView.bindAdapter(listAdapter, userAdapter);
    }

    @Override
    protected void initData() {
        initList();
    }

    @Override
    protected void initView() {
        userAccount = getIntent().getStringExtra("user_account");
        // The extras are read before initNavBar, because the title depends on actionType.
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);

        initNavBar();
        noDataLayout = viewFinder.getView(R.id.ll_no_data);
        emptyText = viewFinder.getView(R.id.tv_text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fans;
    }

    @Override
    protected void initWindowStyle() {
        super.initWindowStyle();
        setStatusBarColor(com.welnetra.common.R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {

    }
}
