/*
 * Lets the user pick the kind of device to add and starts the matching setup flow. Every tap first
 * clears the shared DeviceManager2 device id and configured flag, then stores the device type for
 * the next screen. IPC goes to QR scanning, A2 and RIS go to the wireless add flow, and X6 only
 * shows a toast.
 */
package device.ui.activity;

import android.view.View;

import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;

import device.R;
import com.welnetra.common.bean.DeviceType;
import device.manager.DeviceManager2;
import commonbase.widget.NavBarType;

public class ChooseDeviceTypeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_device_type;
    }

    @Override
    protected void initView() {
        CommonNavBar commonNavBar = (CommonNavBar) viewHolder.getView(R.id.AddDevice_NavBar);
        commonNavBar.setType(NavBarType.DEFAULTWHITE);
        commonNavBar.setTitle(getString(R.string.ChooseDeviceTypeActivity_text_title));
    }

    @Override
    protected void initData() {
        viewHolder.setOnClickListener(R.id.AddDevice_IPC, this);
        viewHolder.setOnClickListener(R.id.AddDevice_X6, this);
        viewHolder.setOnClickListener(R.id.AddDevice_A2, this);
        viewHolder.setOnClickListener(R.id.AddDevice_RIS, this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The reset runs before the id check, so even the X6 button, which only shows a toast,
        // clears any earlier setup state.
        DeviceManager2.getInstance().setDeviceId(""); //清空设备ssid  设备ID
        DeviceManager2.getInstance().setConfigured(false);

        if (id == R.id.AddDevice_IPC) {
            // The type is stored before navigation so the next screen can read it from
            // DeviceManager2.
            DeviceManager2.getInstance().setDeviceType(DeviceType.IPC);
            viewHolder.startActivity(this, QRCodeScanActivity.class);

        } else if (id == R.id.AddDevice_X6) {

            showToast(getString(R.string.ChooseDeviceTypeActivity_text_no_x6));

        } else if (id == R.id.AddDevice_A2) {
            DeviceManager2.getInstance().setDeviceType(DeviceType.A2);
            viewHolder.startActivity(this, WirelessDeviceAddFirst.class);

        } else if (id == R.id.AddDevice_RIS) {
            DeviceManager2.getInstance().setDeviceType(DeviceType.RIS);
            viewHolder.startActivity(this, WirelessDeviceAddFirst.class);

        } else if (id == R.id.AddDevice_Share) {
            viewHolder.startActivity(this, QRCodeScanShareActivity.class);
        }
    }
}
