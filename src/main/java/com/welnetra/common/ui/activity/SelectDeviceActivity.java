/*
 * Shows the user's devices for a group as a list of checkable rows. initView sets up the nav bar
 * and the adapter and, when "group_device_macid" is non-empty, preselects those ids and applies
 * the group name from "group_nick". initData configures the list request with the user's
 * parameters and, when a session entity exists, first adds its "data" rows to the adapter before
 * loading. onResume applies the group name again, and onSelectionChanged joins the picked items
 * with commas.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.SelectDeviceAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.util.ArrayList;
import java.util.Map;

public class SelectDeviceActivity extends BaseActivity implements SelectDeviceAdapter.OnSelectionChangeListener {
    private static String TAG = SelectDeviceActivity.class.getName();
    private UniversalRecycleView deviceList;
    private SelectDeviceAdapter adapter;
    /**
     * Built in initData: rows come from the "data" key of the group device list response, with no
     * footer.
     */
    private ListParams listConfig;
    private String groupMacId;
    private String groupNick;

    @Override
    protected void initData() {
        listConfig = new ListParams();
        listConfig.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        listConfig.setMessage(ApiClient.getInstance().groupDeviceListUrl);
        listConfig.setExtras(ApiClient.getInstance().getUserParams());
        listConfig.setTexts("data");
        listConfig.setTitle(TAG);
        listConfig.setShowFooter(false);
        listConfig.setOptions((NetEntity entity) -> {
            handleResult(entity);
        });
        // Both branches load the same request; the session branch adds the cached "data" rows to
        // the adapter before it.
        if (BaseContext.instance.getSessionEntity()!=null) {
            ArrayList<Map<String, Object>> channelList = MapUtils.getList(BaseContext.instance.getSessionEntity().getResultMap(), "data");
            adapter.addAll(channelList);
            deviceList.load(listConfig, adapter);
        } else {
            deviceList.load(listConfig, adapter);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // groupNick is null when the extra is absent; it is applied each time the screen resumes.
        adapter.setGroupName(groupNick);
    }
    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.select_device));
        navBar.setOnNavBarClick((CommonNavBar.NavBarPosition position) -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }else if(position==CommonNavBar.NavBarPosition.RIGHT_TEXT){
            }
        });
    }

    /**
     * Closes any loading dialog before passing the response to deliverResult; SUCCESS needs no
     * further step here.
     */
    private void handleResult(NetEntity entity) {
        DialogHelper.getInstance().dismissDialog();
        ApiClient.getInstance().deliverResult(entity, (cb) -> {
            switch (cb) {
                case SUCCESS:
                    break;
            }
        });

    }

    @Override
    protected void initView() {
        initNavBar();
        // The adapter is created here, and initData and onResume use it, so initView must run
        // first.
        deviceList = (UniversalRecycleView) viewFinder.getView(R.id.device_list);
        adapter = new SelectDeviceAdapter(this);
        groupMacId = getIntent().getStringExtra("group_device_macid");
        groupNick = getIntent().getStringExtra("group_nick");
        // Only a non-empty id string presets the selection. The adapter gets the whole string,
        // commas included.
        if (!TextUtils.isEmpty(groupMacId)) {
            if (groupMacId.contains(",")) {
                groupMacId.split(",");
            }
            adapter.setSelectedIds(groupMacId);
            adapter.setGroupName(groupNick);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_device;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSelectionChanged(ArrayList newSelection) {
        // Joins the picks with a comma between items and none at the end: [a, b, c] gives "a,b,c",
        // and one item gives just "a".
        StringBuffer buffer = new StringBuffer();
        if (newSelection.size() > 0) {
                for (int i = 0; i < newSelection.size(); i++) {
                    if (i==newSelection.size()-1){
                         buffer.append(newSelection.get(i));
                    }else{
                        buffer.append(newSelection.get(i)).append(",");
                    }
                }
            buffer.toString();
        } else {
            // An empty selection leaves the buffer empty.
            buffer.setLength(0);
        }
    }
}
