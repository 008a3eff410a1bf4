package device.ui.fragment;

import commonbase.ui.fragment.BaseFragment;
import device.R;

/**
 * The TF card page the older file screen (DeviceFileActivity) shows for the camera passed as
 * "intent_string". Its file list has no source in the main version: it shows the page alone.
 */
public class DeviceVideoFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_video;
    }

    @Override
    protected void initData() {
    }
}
