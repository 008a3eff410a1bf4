/*
 * Lists the user's gateways in a pull-to-refresh list fed from ApiClient's gateway URL, and opens
 * a browser page for a tapped gateway. initList reads listView, which initViews assigns, so it
 * relies on initViews having run first. The list refreshes on every onResume, and again when a
 * result with task id "accessInvite" arrives. The nav bar's right text opens the QR scan screen
 * with the GK1 device tag.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.bean.NetEntity;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.adapter.GatewayAdapter;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.Map;

/**
 * Description:我的网关列表界面
 */
public class GatewayListActivity extends BaseActivity implements GatewayAdapter.GatewayItemClickListener {

    private CommonNavBar navBar;
    private UniversalRVWithPullToRefresh listView;
    public static final String TAG = GatewayListActivity.class.getName();
    
    private void initList() {
        ListParams listParams = new ListParams();
        listParams.setEmptyStyle(EmptyLayout.EmptyType.FAMILY_ENPTY);
        listParams.setMessage(ApiClient.getInstance().gatewayUrl);
        listParams.setExtras(ApiClient.getInstance().buildGroupParams(""));
        listParams.setTexts("data", "gateways");
        GatewayAdapter deviceAdapter = new GatewayAdapter(this);
        deviceAdapter.setItemClickListener(this);
        listParams.setTitle(TAG);
        listParams.setShowFooter(false);
        listParams.setOptions(entity -> {
            stopPlayback();
        });
        registerMediaListener();
        listView.bindAdapter(listParams, deviceAdapter);
    }
    
    @Override
    protected void setupData() {
        initList();
    }
    
    @Override
    protected void initViews() {
        navBar = (CommonNavBar) ViewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back,
                getString(R.string.qrcode_add), getString(R.string.select_gateway));
        navBar.setOnNavBarClick(navBarPosition -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                setResult(RESULT_OK);
                finish();
            } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                Intent intent = new Intent(GatewayListActivity.this, DeviceScanCodeActivity.class);
                intent.putExtra("device_type_str", DeviceType.GK1.getDeviceTAG());
                startActivity(intent);
            }
        });
        listView = (UniversalRVWithPullToRefresh) ViewFinder.getView(R.id.recycleView);
        
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_station_list;
    }
    
    @Override
    public void onItemClick(Map<String, Object> itemEntity) {
        // The URL is browserUrl, then the tag of the device held by DeviceBindChecker, then
        // "&pid=", then the item's device_id. For example, tag T and id 42 give browserUrl + T +
        // "&pid=42". The tag comes from the checker, not from the tapped item.
        Intent mIntent = new Intent(this, BrowserActivity.class);
        // A missing device_id gives a null extra. A non-String value makes this cast throw.
        mIntent.putExtra("intent_device_Id", (String) itemEntity.get("device_id"));
        mIntent.putExtra("intent_string", ApiClient.getInstance().browserUrl
                + DeviceBindChecker.getInstance().getDevice().getDeviceTAG() + "&pid="
                + itemEntity.get("device_id"));
        startActivity(mIntent);
    }

    @Override
    public void onDataReceived(NetEntity entity) {
        super.onDataReceived(entity);
        // Only the "accessInvite" task re-registers the media listener and refreshes the list;
        // other results get just the base handling.
        if ("accessInvite".equals(entity.getTaskId())) {
            registerMediaListener();
            listView.startRefresh();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume reloads the list when the user returns from the scan or
        // browser screens.
        listView.startRefresh();
    }
    
    @Override
    public void onClick(View view) {
        
    }
    
}
