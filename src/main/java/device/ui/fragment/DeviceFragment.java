package device.ui.fragment;

import commonbase.ui.fragment.BaseFragment;
import com.welnetra.common.ui.activity.BaseActivity;

import device.R;
import device.ui.widget.DeviceBottomVideo;
import device.ui.widget.DeviceHeaderList;

/**
 * The older device tab: the user's first devices (DeviceHeaderList, tapping one opens its page; its
 * add button picks the type of a new one) and the videos shown to everyone (DeviceBottomVideo); the
 * videos are loaded when the tab is made, the devices each time the tab shows again.
 */
public class DeviceFragment extends BaseFragment {

    public static final String TAG = DeviceFragment.class.getName();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    protected void initView() {
        DeviceHeaderList header = viewHolder.getView(R.id.Device_HeaderList);
        header.setActivity((BaseActivity) getActivity());
        header.setFragment(this);
        DeviceBottomVideo videos = viewHolder.getView(R.id.Device_BottomVideo);
        videos.setFragment(this);
        viewHolder.getView(R.id.Device_Add).setOnClickListener(v -> header.openChooseDevice((BaseActivity) getActivity()));
        videos.getVideoList();
    }

    @Override
    public void onResume() {
        super.onResume();
        onHiddenChanged(isHidden());
    }

    /** Back on the tab (or on the screen over it): the devices the user holds now, one just added or accepted too. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) ((DeviceHeaderList) viewHolder.getView(R.id.Device_HeaderList)).loadDeviceList(false);
    }

    @Override
    protected void initData() {
    }

    /** A list has come back: the tab's pull to refresh, if any, closes. */
    public void stopRefresh() {
    }
}
