/*
 * Lists the user's devices on the screen for binding a communication gateway. initView sets up the
 * nav bar, underlines the add link and creates the adapter. initData then builds a list request to
 * the device list API with the user parameters. When BaseContext holds a session entity, its
 * "data" rows are added to the adapter before the list loads. onClick handles tv_add by opening
 * AddGatewayActivity.
 */
package com.welnetra.common.ui.activity;

import android.graphics.Paint;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.SelectDeviceAdapter2;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.util.ArrayList;
import java.util.Map;

public class BindCommunicationGatewayActivity extends BaseActivity {
    /**
     * The class name, used as the list title.
     */
    private static String tag = BindCommunicationGatewayActivity.class.getName();
    private SelectDeviceAdapter2 adapter;
    private UniversalRecycleView deviceList;

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar)viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back,
                R.drawable.select_btn_nav_icon_home,
                getString(R.string.add_lock));
        navBar.setOnNavBarClick(new CommonNavBar.OnNavBarClick() {
            @Override
            public void onClickResult(CommonNavBar.NavBarPosition position) {
                if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                    finish();
                }
                else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                    // The home icon closes every activity on the stack except MainActivity.
                    ActivityStack.getInstance().finishAllExcept(MainActivity.class);
                }
            }
        });
    }

    /**
     * Runs for each list response and dismisses the loading dialog before checking the result, so
     * the dialog closes whatever the outcome.
     */
    private void handleListResult(NetEntity entity) {
        DialogHelper.getInstance().dismissDialog();
        ApiClient.getInstance().checkResult(entity, new ApiClient.OnCodeExecListener() {
            @Override
            public void onExec(ApiResult.ResultCode resultCode) {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {

                }
            }
        });
    }


    @Override
    protected void initView() {
        initNavBar();
        deviceList = (UniversalRecycleView)viewFinder.getView(R.id.device_list);
        ((TextView)viewFinder.getView(R.id.tv_add)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        adapter = new SelectDeviceAdapter2(this);
    }

    @Override
    protected void initData() {
        ListParams params = new ListParams();
        params.setMessage(ApiClient.getInstance().deviceListApi);
        params.setExtras(ApiClient.getInstance().getUserParams());
        params.setTexts("data");
        params.setTitle(tag);
        params.setShowFooter(false);
        params.setOptions(entity -> handleListResult(entity));

        // Cached rows from the session are shown first. load is called in both branches with the
        // same params, so the branches differ only in these pre-filled rows.
        if (BaseContext.instance.getSessionEntity() != null) {
            ArrayList<Map<String, Object>> datas = MapUtils.getList(BaseContext.instance.getSessionEntity().getResultMap(),
                    "data");
            adapter.addAll(datas);
            deviceList.load(params, adapter);
        }
        else {
            deviceList.load(params, adapter);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_communication_gateway;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add) {
            viewFinder.startActivityAndFinish(this, AddGatewayActivity.class, false);
        }
    }
}
