package device.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.base.Bean.LibEntity;
import com.norbenia.projectframe.util.EntityCallback;
import com.norbenia.projectframe.util.MapUtil;
import com.norbenia.projectframe.util.ToastUtil;
import com.norbenia.projectframe.ResultCode;

import commonbase.net.ApiClient;
import commonbase.ui.activity.BaseActivity;
import commonbase.widget.CommonNavBar;
import commonbase.widget.NavBarType;

import device.R;

public class DeviceInfoActivity extends BaseActivity {
    @Override
    protected int setContentById() {
        return R.layout.activity_device_info;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewUtils.getView(R.id.DeviceInfo_NavBar);
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setTitle(getString(R.string.DeviceInfoActivity_text_01));
        navBar.setOnNavBarClick(null);
    }

    @Override
    protected void initData() {
        String uid = getIntent().getStringExtra("DEVICE_UUID");
        // A missing or empty DEVICE_UUID extra closes the screen before any request, since there
        // is no device to query.
        if (TextUtils.isEmpty(uid)) {
            finish();
            return;
        }
        // The loading indicator is closed in the result callback on both the success and the error
        // branch.
        showLoding();
        ApiClient.getInstance().getDeviceInfo("GET_DEVICE_INFO", uid, new EntityCallback[]{
                entity -> {
                    ApiClient.getInstance().parseResult(entity, e -> {
                        closeLoding();
                        if (e == ResultCode.SUCCESS) {
                            fillDeviceInfo(entity);
                        } else {
                            ToastUtil.show(e.getMessage());
                        }
                    });
                }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Every field falls back to the shared placeholder text when its key is absent from the result
     * map.
     */
    private void fillDeviceInfo(LibEntity entity) {
        String no = getResources().getString(R.string.DeviceInfoActivity_text_10);
        viewUtils.setText(R.id.DeviceInfo_DeviceType, MapUtil.getString(entity.getResultMap(), "DevType", no));
        viewUtils.setText(R.id.DeviceInfo_SystemVersion, MapUtil.getString(entity.getResultMap(), "SystemVersion", no));
        viewUtils.setText(R.id.DeviceInfo_CurrentWIFI, MapUtil.getString(entity.getResultMap(), "WifiName", no));
        String upstream = MapUtil.getString(entity.getResultMap(), "UpBandwidth", no);
        // The unit suffix is added only when a value came back, so "512" shows as "512kbps". A
        // returned value equal to the placeholder text is shown without the unit.
        viewUtils.setText(R.id.DeviceInfo_UPStream, !upstream.equals(no) ? upstream + "kbps" : no);
        String downstream = MapUtil.getString(entity.getResultMap(), "DownBandwidth", no);
        viewUtils.setText(R.id.DeviceInfo_DownStream, !downstream.equals(no) ? downstream + "kbps" : no);
        viewUtils.setText(R.id.DeviceInfo_DeviceIMEI, MapUtil.getString(entity.getResultMap(), "DeviceNum", no));
        viewUtils.setText(R.id.DeviceInfo_DeviceIP, MapUtil.getString(entity.getResultMap(), "IpAddr", no));
        viewUtils.setText(R.id.DeviceInfo_DeviceMAC, MapUtil.getString(entity.getResultMap(), "MacAddr", no));
    }
}
