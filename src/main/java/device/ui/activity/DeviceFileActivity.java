/*
 * Hosts a DeviceVideoFragment for one device under a titled nav bar. The device's mac id is read
 * from the launching intent and passed to the fragment's arguments under "intent_string".
 */
package device.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;

import device.R;
import device.ui.fragment.DeviceVideoFragment;
import commonbase.widget.NavBarType;

public class DeviceFileActivity extends BaseActivity {
    private String macId;
    private CommonNavBar navBar;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_file;
    }

    @Override
    protected void setContentViewBefore() {
        super.setContentViewBefore();
        // initView uses the mac id read here to build the fragment's arguments.
        macId = getIntent().getStringExtra("intent_string");
    }


    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHolder.getView(R.id.DeviceDetail_Navbar);
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setTitle(getString(R.string.DeviceDetailActivity_toast_13));
        navBar.setOnNavBarClick(null);

        DeviceVideoFragment deviceVideoFragment = new DeviceVideoFragment();

        Bundle bundle = new Bundle();
        bundle.putString("intent_string", macId);
        deviceVideoFragment.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so this fragment is the only one in the container.
        ft.replace(R.id.cotentView, deviceVideoFragment);
        ft.commit();

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }

}
