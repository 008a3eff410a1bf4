/*
 * Shows a list dialog of the cameras' names; tapping an entry passes the matching CameraBean to
 * the OnDeviceSelected callback.
 */
package live.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.welnetra.common.bean.CameraBean;

import java.util.List;

/** Picks the device a live is sent from (the phone, or a camera). */
public class DeviceDialog {

    public interface OnDeviceSelected {
        void onSelected(CameraBean device);
    }

    private final AlertDialog dialog;

    public DeviceDialog(Context context, List<CameraBean> devices, OnDeviceSelected listener) {
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) names[i] = devices.get(i).getCameraName();
        // The names keep the order of devices, so the tapped index which picks the device whose
        // name was shown; an empty list gives a dialog with no entries.
        dialog = new AlertDialog.Builder(context).setItems(names, (d, which) -> listener.onSelected(devices.get(which))).create();
    }

    public boolean isShowing() { return dialog.isShowing(); }

    public void show() { dialog.show(); }

    public void dismiss() { dialog.dismiss(); }
}
