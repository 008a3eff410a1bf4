/*
 * Shows one device's details, using the UUID passed in the launching intent under "DEVICE_UUID".
 * initView sets up the white nav bar. initData closes the screen when no UUID arrived; otherwise
 * it shows a loading indicator and requests the device info. The callback hides the indicator and
 * then either fills the labels through fillDeviceInfo or toasts the error message.
 */
package device.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.ApiResult.ResultCode;

import com.welnetra.common.api.ApiClient;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;

import device.R;
import commonbase.widget.NavBarType;

public class DeviceInfoActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_older_device_info;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewHolder.getView(R.id.DeviceInfo_NavBar);
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setTitle(getString(R.string.DeviceInfoActivity_text_01));
        navBar.setOnNavBarClick(null);
    }

    @Override
    protected void initData() {
        // An absent or empty extra both count as missing, so no request is ever sent without an
        // id.
        String uid = getIntent().getStringExtra("DEVICE_UUID");
        if (TextUtils.isEmpty(uid)) {
            finish();
            return;
        }
        showLoading();
        ApiClient.getInstance().getDeviceInfo("GET_DEVICE_INFO", uid, new NetCallback[]{
                entity -> {
                    ApiClient.getInstance().parseResult(entity, e -> {
                        // The indicator is dismissed before the result check, so it closes on
                        // failure as well as on success.
                        dismissLoading();
                        if (e == ResultCode.SUCCESS) {
                            fillDeviceInfo(entity);
                        } else {
                            ToastUtils.show(e.getMessage());
                        }
                    });
                }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Each label reads one key from the result map and falls back to the placeholder string when
     * the key is missing.
     */
    private void fillDeviceInfo(NetEntity entity) {
        String no = getResources().getString(R.string.DeviceInfoActivity_text_10);
        viewHolder.setText(R.id.DeviceInfo_DeviceType, MapUtils.getString(entity.getResultMap(), "DevType", no));
        viewHolder.setText(R.id.DeviceInfo_SystemVersion, MapUtils.getString(entity.getResultMap(), "SystemVersion", no));
        viewHolder.setText(R.id.DeviceInfo_CurrentWIFI, MapUtils.getString(entity.getResultMap(), "WifiName", no));
        String upstream = MapUtils.getString(entity.getResultMap(), "UpBandwidth", no);
        // The unit is added only when a real value came back: "512" shows as "512kbps", while a
        // missing value shows the bare placeholder rather than "placeholder+kbps".
        viewHolder.setText(R.id.DeviceInfo_UPStream, !upstream.equals(no) ? upstream + "kbps" : no);
        String downstream = MapUtils.getString(entity.getResultMap(), "DownBandwidth", no);
        viewHolder.setText(R.id.DeviceInfo_DownStream, !downstream.equals(no) ? downstream + "kbps" : no);
        viewHolder.setText(R.id.DeviceInfo_DeviceIMEI, MapUtils.getString(entity.getResultMap(), "DeviceNum", no));
        viewHolder.setText(R.id.DeviceInfo_DeviceIP, MapUtils.getString(entity.getResultMap(), "IpAddr", no));
        viewHolder.setText(R.id.DeviceInfo_DeviceMAC, MapUtils.getString(entity.getResultMap(), "MacAddr", no));
    }
}
