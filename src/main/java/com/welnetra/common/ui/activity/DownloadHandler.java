/*
 * Turns download messages into UI updates for the main screen. A message whose what is 101 reports
 * completion, closes the progress dialog and starts the APK install; any other what value is
 * passed to the dialog as the current progress.
 */
package com.welnetra.common.ui.activity;

import android.os.Handler;
import android.os.Message;

import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.dialog.UpdateDialog;
import com.welnetra.common.service.AppUpdater;

class DownloadHandler extends Handler {
    final AppUpdater upgradeService;
    final MainActivity activity;
    final UpdateDialog loadingDialog;

    /**
     * Built with Handler's no-Looper constructor, so messages run on the thread that creates this
     * object.
     */
    DownloadHandler(MainActivity activity, UpdateDialog loadingDialog, AppUpdater upgradeService) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
        this.upgradeService = upgradeService;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                ToastUtils.showToast(activity.getString(R.string.The_download_is_complete));
                loadingDialog.dismiss();
                upgradeService.installApk();
                break;

            default:
                loadingDialog.setProgress(msg.what);
                break;
        }
    }

}
