/*
 * Shows the device's music list in a bottom sheet two-thirds of the screen tall. The list view is
 * bound with params built here from musicListUrl and a query for this device's camera id. The
 * adapter renders the list with the list type given to the constructor. updateList passes the
 * now-playing title and source to the adapter, and show redraws the adapter so the mark is
 * current.
 */
package com.welnetra.common.devicectrl;

import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.adapter.MusicAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.dialog.BottomSheetSlideDialog;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

public class MusicListDialog {
    private MusicAdapter adapter;
    private DeviceInfoActivity activity;
    private CameraBean device;
    private BottomSheetSlideDialog dialog;
    private int listType = 1;

    public MusicListDialog(DeviceInfoActivity activity, CameraBean device, int listType) {
        this.activity = activity;
        this.device = device;
        this.listType = listType;
        setupDialog();
    }

    private void setupDialog() {
        // The division happens before the doubling. A 1920-pixel screen gives 640 and then 1280,
        // while a 1000-pixel screen gives 666 (333 times 2), not 667.
        int screenSize = ScreenUtils.getScreenHeight(activity) / 3 * 2;
        dialog = new BottomSheetSlideDialog(activity, screenSize, screenSize);
        dialog.setContentView(R.layout.music_list_dialog);
        dialog.setContainerColor(R.id.root_view, R.color.transparent);
        setupList(dialog);
        View closeView = dialog.findViewById(R.id.iv_close);
        closeView.setOnClickListener(v -> dialog.dismiss());
    }

    private void setupList(BottomSheetDialog dialog) {
        // Initialize RecyclerView with PullToRefresh features
        adapter = new MusicAdapter(activity, device.getCameraId(), listType);
        UniversalRVWithPullToRefresh iRvPtr = dialog.findViewById(R.id.recycle_view);
        ListParams listParams = new ListParams();
        listParams.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        listParams.setMessage(ApiClient.getInstance().musicListUrl);
        listParams.setExtras(ApiClient.getInstance().buildSensorQuery(device.getCameraId(), null));
        listParams.setTexts("data");
        listParams.setTitle("MusicPre");
        listParams.setShowFooter(false);
        iRvPtr.setISFirstDeal(true);
        listParams.setHint("page");
        listParams.setOptions(response -> {
        });
        iRvPtr.bindAdapter(listParams, adapter);
    }

    public void updateList(String title,String from) {
        // setupDialog runs in the constructor and sets the adapter, so after construction this
        // check always passes.
        if (adapter != null) {
            adapter.setPlaying(title,from);
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
