/*
 * Drives the about screen's update dialog from download messages. A what of 101 toasts completion,
 * closes the dialog, starts the install through the activity's updater and hides the update
 * marker; 103 shows a failure toast and leaves the dialog open; any other value is shown as
 * progress.
 */
package com.welnetra.common.ui.activity;

import android.os.Handler;
import android.os.Message;

import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.dialog.UpdateDialog;
import com.welnetra.common.util.ToastUtil;

class UpgradeHandler extends Handler {

    final AboutActivity activity;
    final UpdateDialog loadingDialog;

    UpgradeHandler(AboutActivity activity, UpdateDialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                ToastUtils.showToast(activity.getString(R.string.The_download_is_complete));
                loadingDialog.dismiss();
                // The updater is read from the activity when the message arrives, so the activity
                // must have set it before 101 comes in.
                activity.upgradeService.installApk();
                activity.viewFinder.setVisible(R.id.update_ship_iv, false);
                break;
            case 103:
                ToastUtil.showIconToast(activity, R.drawable.pop_icon_fail, activity.getString(R.string.upgrade_fail));
                break;
            default:
                loadingDialog.setProgress(msg.what);
        }
    }
}
