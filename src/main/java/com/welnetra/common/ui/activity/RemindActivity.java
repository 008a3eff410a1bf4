/*
 * Shows the remind options from IconResources.remindItems as a list and saves the chosen one to
 * the device field "bell_push". The incoming "bell_push" value is handed to the adapter together
 * with the options, and the adapter reports choices back through onSelectionChanged, which records
 * selectedRemind. Tapping the nav bar's save text sends that choice, with the "intent_bean" extra,
 * through updateDeviceField. The screen closes only when the save succeeds.
 */
package com.welnetra.common.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.SceneSelectAdapter3;
import com.welnetra.common.util.IconResources;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemindActivity extends BaseActivity implements SceneSelectAdapter3.SelectionListener {

    private static final String className = RemindActivity.class.getName();
    private RecyclerView recyclerView;
    private String[] remindOptions;
    private CommonNavBar navBar;
    private String bellPush,intentBean;
    private String selectedRemind;

    {
        // The instance initializer runs at construction, before any lifecycle method, so the
        // options are ready when initRecycler builds the list.
        remindOptions = IconResources.remindItems;
    }

    private void initRecycler() {
        // Arrays.asList returns a fixed-size list backed by the shared remindItems array rather
        // than a copy of it.
        List<String> dataList = Arrays.asList(remindOptions);//数组转集合
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        SceneSelectAdapter3 adapter = new SceneSelectAdapter3(this, dataList,bellPush);
        recyclerView.setAdapter(adapter);
    }

    private void initNavBar() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back,
                getString(R.string.Save_name),
                getString(R.string.remind_setting));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                // If nothing was ever selected, the preselected value passed in is sent.
                saveRemind("bell_push",selectedRemind != null ? selectedRemind : bellPush);
            }
        });
    }

    @Override
    protected void initView() {
        initNavBar();
        recyclerView = (RecyclerView) viewFinder.getView(R.id.recycler_view);
        initRecycler();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remind;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initExtras() {
        super.initExtras();
        bellPush = getIntent().getStringExtra("bell_push");
        intentBean = getIntent().getStringExtra("intent_bean");
    }

    @Override
    public void onSelectionChanged(ArrayList<String> selectedCmd) {
        // The loop leaves selectedRemind at the last entry: for ["a", "b"] it ends as "b". An
        // empty list keeps the previous choice.
        if (selectedCmd.size() > 0) {
            for (int i = 0; i < selectedCmd.size(); i++) {
                selectedRemind = selectedCmd.get(i);
            }
        }
    }

    private void saveRemind(String field,final String value) {
        registerMediaListener();
        // className tags the request. On failure the screen stays open and the server message is
        // shown.
        ApiClient.getInstance().updateDeviceField(className, intentBean,field,value,result -> ApiClient.getInstance().deliverResult(result, resultCode -> {
            stopPlayback();
            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                finish();
            } else {
                showToast(resultCode.getMessage());
            }
        }));
    }
}
