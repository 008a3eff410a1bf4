package device.connect;

import android.app.Activity;

import com.welnetra.common.util.DialogHelper;

/**
 * The older wizard's help for a step that did not go as shown (src/main/java/device): shows what
 * to do for the mode, for the device whose tag is given.
 */
public class ConnectModeDialog {

    public ConnectModeDialog(Activity activity, ConnectMode mode, String deviceTag) {
        DialogHelper.getInstance().showMessageDialog(activity, deviceTag + ": " + mode.getHint(), "OK", false, v -> DialogHelper.getInstance().dismiss());
    }
}
