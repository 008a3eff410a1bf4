/*
 * Lists the buttons of one device in a list view. Requests go to buttonListUrl with device
 * parameters built from the intent_string extra, and rows come from a SceneSelectAdapter given the
 * username extra. initView reads both extras and finds the nav bar and list view. initViews then
 * configures and loads the list, so it needs those fields already set. The back button sets
 * RESULT_OK before finishing, so the caller sees success whenever the user leaves that way.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.SceneSelectAdapter;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

public class SelectorBottonActivity extends BaseActivity {
    /**
     * The full class name, also used as the list request's title.
     */
    private static final String TAG = SelectorBottonActivity.class.getName();
    private String username;
    private String intentString;
    private CommonNavBar navBar;
    private UniversalRecycleView recycleView;

    private void initRecycleView() {
        ListParams listParams = new ListParams();
        listParams.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        listParams.setMessage(ApiClient.getInstance().buttonListUrl);
        // intentString must already hold the intent_string extra here, because initView assigns it
        // before initViews calls this method.
        listParams.setExtras(ApiClient.getInstance().buildDeviceParams(intentString));
        listParams.setTexts("data");
        SceneSelectAdapter adapter = new SceneSelectAdapter(this, username);
        listParams.setTitle(TAG);
        listParams.setShowFooter(false);
        // The response callback only stops media playback; it neither checks the result code nor
        // passes the entity to the adapter.
        listParams.setOptions(entity -> {
            stopPlayback();
        });
        registerMediaListener();
        recycleView.load(listParams, adapter);
    }

    @Override
    protected void initViews() {
        initRecycleView();
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) ViewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.button));
        navBar.setOnNavBarClick(navBarPosition -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                setResult(RESULT_OK);
                finish();
            }
        });

        intentString = getIntent().getStringExtra("intent_string");
        username = getIntent().getStringExtra("username");
        recycleView = (UniversalRecycleView) ViewFinder.getView(R.id.recycleView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_selector_botton;
    }

    @Override
    public void onClick(View v) {
    }
}
