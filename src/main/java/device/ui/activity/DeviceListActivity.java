/*
 * Drives a paged device list and keeps the P2P links for the listed devices started. initData
 * points the shared list view at the "device_list" endpoint, paged by "page" and reading rows from
 * "data". Each page's callback adds those rows to deviceList, clearing it first on page 1, and
 * passes that page's rows to P2PService.startLinkMain. Tapping a row opens that device through
 * DeviceManager2. A "dele_device" result reloads the list from the start.
 */
package device.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.MapUtils;

import com.welnetra.common.app.BaseContext;
import com.welnetra.common.api.ApiClient;
import commonbase.ui.activity.CommonListActivity;
import com.welnetra.common.widget.universallist.config.ListParams;

import device.adapter.DeviceListAdapter;
import device.manager.DeviceManager2;
import com.welnetra.common.service.P2PService;

import java.util.ArrayList;
import java.util.Map;
import commonbase.widget.NavBarType;

public class DeviceListActivity extends CommonListActivity implements AdapterView.OnItemClickListener {

    public static final String TAG = "device.ui.activity.DeviceListActivity";
    private DeviceListAdapter adapter;
    /**
     * Holds every row loaded so far, across all pages, so onResume can re-link the whole list and
     * not just the last page.
     */
    private ArrayList<Map<String,Object>> deviceList = new ArrayList<>();

    @Override
    protected void initView() {
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setTitle("设备列表");
        // The adapter must exist before initData passes it to listView.setup.
        adapter = new DeviceListAdapter(this, 1, null);
        listView.getListView().setOnItemClickListener(this);
    }
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while nothing has loaded yet, for example on the first resume before the first
        // page arrives.
        if (deviceList.size() > 0)
            P2PService.startLinkMain(BaseContext.instance,deviceList,false);
    }

    @Override
    protected void initData() {
        ListParams request = new ListParams();
        request.setUrl(ApiClient.getInstance().olderApi("device_list"));
        request.setParams(ApiClient.getInstance().newParams());
        request.setTag(TAG);
        request.setPageKey("page");
        request.setShowLoading(false);
        request.setDataKeys(new CharSequence[]{"data"});
        request.setCallbacks(new NetCallback[]{entity -> {
            // the first page replaces the cached device list
            if (listView.page == 1)
                deviceList.clear();
            deviceList.addAll(MapUtils.getList(entity.getResultMap(), "data"));
            // Only the rows of the page just received are linked here; the full accumulated list
            // is linked again in onResume.
            P2PService.startLinkMain(BaseContext.instance, MapUtils.getList(entity.getResultMap(), "data"), false);
        }});
        listView.setup(request, adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> deviceData = adapter.getItem(position);
        DeviceManager2.getInstance().openDevice(this, deviceData);
    }

    @Override
    public void onNetEntity(NetEntity entity) {
        super.onNetEntity(entity);
        if("dele_device".equals(entity.getTaskId())){
            // Rebuilding the request and calling setup again reloads from page 1, which also
            // clears deviceList in the callback.
            initData();
        }
    }
}
