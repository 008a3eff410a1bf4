package device.ui.activity;

import android.view.View;

import commonbase.ui.activity.BaseActivity;
import commonbase.widget.CommonNavBar;
import commonbase.widget.NavBarType;

import device.R;
import device.manager.DeviceConfig;
import device.manager.DeviceManager2;

public class ChooseDeviceTypeActivity extends BaseActivity {

    @Override
    protected int setContentById() {
        return R.layout.activity_choose_device_type;
    }

    @Override
    protected void initView() {
        CommonNavBar commonNavBar = (CommonNavBar) viewUtils.getView(R.id.AddDevice_NavBar);
        commonNavBar.setType(NavBarType.DEFAULTWHITE);
        commonNavBar.setTitle(getString(R.string.ChooseDeviceTypeActivity_text_title));
    }

    @Override
    protected void initData() {
        viewUtils.setOnClickListener(R.id.AddDevice_IPC, this);
        viewUtils.setOnClickListener(R.id.AddDevice_X6, this);
        viewUtils.setOnClickListener(R.id.AddDevice_A2, this);
        viewUtils.setOnClickListener(R.id.AddDevice_RIS, this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every tap clears the device id and configured flag, including the X6 and share buttons.
        DeviceManager2.getInstance().setDeviceId(""); //清空设备ssid  设备ID
        DeviceManager2.getInstance().setConfigured(false);

        if (id == R.id.AddDevice_IPC) {
            DeviceManager2.getInstance().setDeviceType(DeviceConfig.IPC);
            viewUtils.startActivity(this, QRCodeScanActivity.class);

        } else if (id == R.id.AddDevice_X6) {

            // X6 only shows a notice; the device type stays unchanged.
            toast(getString(R.string.ChooseDeviceTypeActivity_text_no_x6));

        } else if (id == R.id.AddDevice_A2) {
            DeviceManager2.getInstance().setDeviceType(DeviceConfig.A2);
            // A2 and RIS use the same wireless add flow and differ only in the stored device type.
            viewUtils.startActivity(this, WirelessDeviceAddFirst.class);

        } else if (id == R.id.AddDevice_RIS) {
            DeviceManager2.getInstance().setDeviceType(DeviceConfig.RIS);
            viewUtils.startActivity(this, WirelessDeviceAddFirst.class);

        } else if (id == R.id.AddDevice_Share) {
            viewUtils.startActivity(this, QRCodeScanShareActivity.class);
        }
    }
}
