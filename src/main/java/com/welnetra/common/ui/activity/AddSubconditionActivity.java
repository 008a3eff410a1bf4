/*
 * Shows the subconditions available for one device type so the user can pick one for a scene
 * condition. The values read in readIntentExtras are passed unchanged to AddSubtaskAdapter, which
 * renders the rows fetched from subconditionListUrl for deviceType. This activity itself only
 * shows a loading dialog until the list request answers and offers a back button.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.AddSubtaskAdapter;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.util.ArrayList;
import java.util.Map;

public class AddSubconditionActivity extends BaseActivity {

    /**
     * Class name used as the list request's tag.
     */
    private static final String tag = AddSubconditionActivity.class.getName();

    private UniversalRecycleView list;

    private String deviceType, icon, id, condId, deviceName, deviceId;

    private int index;

    private boolean edit;

    private ArrayList<Map<String, Object>> conditionList;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_subcondition;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        deviceType = getIntent().getStringExtra("device_type");
        icon = getIntent().getStringExtra("icon");
        id = getIntent().getStringExtra("id");
        condId = getIntent().getStringExtra("cnd_id");
        deviceName = getIntent().getStringExtra("device_name");
        deviceId = getIntent().getStringExtra("device_id");
        // Missing extras leave index at 0 and edit at false; conditionList stays null if the extra
        // is absent.
        index = getIntent().getIntExtra("index", 0);
        edit = getIntent().getBooleanExtra("edit", false);
        conditionList = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("conditionlist");
    }

    @Override
    protected void initViews() {
        initNavBar();
        list = (UniversalRecycleView) viewFinder.getView(R.id.subcondition_list);

    }

    @Override
    protected void initData() {
        loadSubconditions();
    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.add_subcondition));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }

    private void loadSubconditions() {
        // The dialog is shown before the request and closed in the options callback when the
        // response arrives.
        DialogHelper.getInstance().showLoadingDialog(this);
        final ListParams params = new ListParams();
        params.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        params.setMessage(ApiClient.getInstance().subconditionListUrl);
        params.setExtras(ApiClient.getInstance().buildDeviceTypeParams(deviceType));
        params.setTexts("data");
        // The constructor's arguments are positional, so their order must match AddSubtaskAdapter;
        // index is passed as text, for example 2 becomes "2".
        final AddSubtaskAdapter subconditionAdapter = new AddSubtaskAdapter(this, icon, deviceId, deviceName, deviceType, condId, id, index + "", edit, conditionList);
        params.setTitle(tag);
        // No footer is shown, so the list appears without a load-more row.
        params.setShowFooter(false);
        params.setOptions(netEntity -> DialogHelper.getInstance().dismissDialog());
        list.load(params, subconditionAdapter);
    }

    @Override
    public void onClick(View view) {

    }
}
