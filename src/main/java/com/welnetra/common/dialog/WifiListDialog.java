/*
 * Lists nearby Wi-Fi networks in a fixed-height dialog and returns the network the user taps to a
 * callback. refresh asks the system WifiManager to scan, reads its latest results, sorts them and
 * hands them to the adapter. The click handler indexes the same sorted list that was handed to the
 * adapter. Taps are filtered by device type: for Q2P any network is accepted, otherwise only
 * networks DeviceInfoUtil counts as 2.4 GHz. A rejected tap leaves the dialog open.
 */
package com.welnetra.common.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.callback.ValueCallback2;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.welnetra.common.R;
import com.welnetra.common.adapter.WifiListAdapter;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.DeviceInfoUtil;
import com.welnetra.common.util.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiListDialog extends Dialog {

    private List<ScanResult> scanResults = new ArrayList<ScanResult>();
    private ValueCallback2<ScanResult> receiver;
    private Activity activity;
    private ItemViewHolder dialogHelper;
    private WifiListAdapter adapter;

    public WifiListDialog(Activity activity, DeviceType deviceType) {
        super(activity, R.style.BaseDialog);
        this.activity = activity;
        dialogHelper = ItemViewHolder.create(activity, R.layout.dialog_wifi_list);
        setContentView(dialogHelper.getItemView());
        setCanceledOnTouchOutside(false);
        // The width comes from DialogHelper and the height is fixed at 400dp.
        DialogHelper.getInstance().setDialogSize(this, DialogHelper.getInstance().getDialogWidth(activity), ScreenUtils.dp2px(activity, 400));
        ListView listView = (ListView) dialogHelper.getView(R.id.lv_camera);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Without a callback set, taps do nothing and the dialog stays open.
            if (receiver != null) {
                if (DeviceType.Q2P == deviceType) {
                    receiver.onReceiveValue(scanResults.get(position));
                    dismiss();
                } else if (DeviceInfoUtil.isWifi24GHz(scanResults.get(position).frequency)) {
                    receiver.onReceiveValue(scanResults.get(position));
                    dismiss();
                }
            }
        });
        dialogHelper.setOnClickListener(R.id.iv_wifi_refresh, view -> refresh());
        dialogHelper.setOnClickListener(R.id.tv_dialog_cancel, view -> dismiss());
        adapter = new WifiListAdapter(activity, deviceType);
        listView.setAdapter(adapter);
    }

    @SuppressLint("MissingPermission")
    private List<ScanResult> scanWifi() {
        WifiManager wifiMag = (WifiManager) ProjectContext.instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getScanResults returns the latest results the system holds, which can come from before
        // the scan just started.
        wifiMag.startScan();
        return wifiMag.getScanResults();
    }

    public void refresh() {
        scanResults.clear();
        ImageView wifiRefresh = (ImageView) dialogHelper.getView(R.id.iv_wifi_refresh);
        scanResults = scanWifi();
        // No results are treated as missing location permission: a permissions dialog appears and
        // the adapter is not updated.
        if (scanResults == null || scanResults.isEmpty()) {
            DialogHelper.getInstance().showPermissionsDialog(activity, activity.getResources().getString(R.string.no_permission_loaction), null);
            return;
        } else {
            Collections.sort(scanResults, signalComparator);
        }
        // setRotation sets an absolute angle, so repeated refreshes leave the icon at 270 degrees
        // rather than turning it further.
        wifiRefresh.setRotation(270);
        if (scanResults != null && scanResults.size() > 0) {

            adapter.replaceItems(scanResults);
        }
    }

    /**
     * Orders by ascending frequency, then stronger signal first. Two networks on 2412 MHz at -40
     * and -70 dBm sort with -40 first, and both come before any 5 GHz network.
     */
    private Comparator<ScanResult> signalComparator = (lhs, rhs) -> {
        int frequencyComparison = Integer.compare(lhs.frequency, rhs.frequency);
        if (frequencyComparison == 0) {
            return -Integer.compare(lhs.level, rhs.level);
        }
        return frequencyComparison;
    };

    public void setCallback(ValueCallback2<ScanResult> receiver) {
        this.receiver = receiver;
    }
}
