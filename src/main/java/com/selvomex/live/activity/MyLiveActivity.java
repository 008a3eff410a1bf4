/*
 * Lists the current user's lives in a pull-to-refresh list backed by MyLiveAdapter, with a back
 * button as the only nav bar action. initData reads user_id from ProjectContext.frameManager.
 * Every onResume then calls loadMyLives, which builds a fresh ListParams carrying that id and
 * binds it to recycleView again. The adapter is created once and kept across reloads, with this
 * activity as its MyLiveListener.
 */
package com.selvomex.live.activity;

import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.LogUtils;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.selvomex.live.R;
import com.selvomex.live.adapter.MyLiveAdapter;

public class MyLiveActivity extends BaseActivity implements MyLiveAdapter.MyLiveListener {

    private static final String TAG = MyLiveActivity.class.getName();

    private String userId;
    private ListParams listConfig;
    private CommonNavBar navBar;
    private MyLiveAdapter liveAdapter;
    /**
     * Public, unlike the other views; it is assigned in initView and rebound on each loadMyLives
     * call.
     */
    public UniversalRVWithPullToRefresh recycleView;

    @Override
    protected void initData() {
        // Read only here, so if user_id changes while the activity stays alive, later reloads
        // still use the old value.
        userId = ProjectContext.frameManager.getString("user_id");
    }

    @Override
    protected void initView() {
        initNavBar();
        recycleView = (UniversalRVWithPullToRefresh) ViewFinder.getView(R.id.recycle_view);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_live;
    }

    private void initNavBar() {
        navBar = (CommonNavBar) ViewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.my_live));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }


    @Override
    protected void setWindowStyle() {
        super.setWindowStyle();
        setStatusBarColor(com.welnetra.common.R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    private void loadMyLives() {
        // registerMediaListener runs before the request is set up, and the response callback calls
        // stopPlayback before it handles the result.
        registerMediaListener();

        listConfig = new ListParams();
        listConfig.setMessage(ApiClient.getInstance().myLiveUrl);
        // The request extras come from ApiClient.buildUserParams(userId), so a null user_id
        // reaches that call unchanged.
        listConfig.setExtras(ApiClient.getInstance().buildUserParams(userId));
        listConfig.setEmptyStyle(EmptyLayout.EmptyType.NO_LIVE_DATA);
        listConfig.setTexts("data");
        listConfig.setTitle(TAG);
        listConfig.setShowFooter(false);
        listConfig.setHint("page");
        // Created only on the first load, so later resumes reuse the same adapter and listener
        // instead of making new ones.
        if (liveAdapter == null) {
            liveAdapter = new MyLiveAdapter(this);
            liveAdapter.setListener(this);
        }
        listConfig.setOptions(netEntity -> {
            stopPlayback();
            ApiClient.getInstance().deliverResult(netEntity, resultCode -> {
                switch (resultCode) {
                    case SUCCESS:
                        LogUtils.d("MyLiveRoom: " + netEntity.toString());
                        break;
                    default:
                        // Every code other than SUCCESS shows that code's message as a toast.
                        showToast(resultCode.getMessage());
                        break;
                }
            });
        });
        recycleView.bindAdapter(listConfig, liveAdapter);

    }

    @Override
    public void onClick(View v) {
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here refreshes the list each time the activity returns to the foreground, and
        // also on its first start.
        loadMyLives();
    }


}
