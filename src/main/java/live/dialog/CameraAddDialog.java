package live.dialog;

import android.app.AlertDialog;
import android.content.Context;

/** Tells that a device live needs a camera added first. */
public class CameraAddDialog {
    private final AlertDialog dialog;

    public CameraAddDialog(Context context) {
        dialog = new AlertDialog.Builder(context).setMessage("Add a camera first").setPositiveButton(android.R.string.ok, null).create();
    }

    public boolean isShowing() { return dialog.isShowing(); }

    public void show() { dialog.show(); }
}
