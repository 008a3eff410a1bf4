/*
 * Relays download messages to an update dialog owned by an AboutFragment. Any message code other
 * than 101 is treated as a progress value for the dialog. Code 101 marks completion: it shows a
 * toast, closes the dialog, starts the APK install and hides the update badge.
 */
package com.welnetra.common.ui.fragment;

import android.os.Handler;
import android.os.Message;

import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.dialog.UpdateDialog;

class DownloadHandler extends Handler {
    final AboutFragment aboutFragment;
    final UpdateDialog downloadDialog;

    DownloadHandler(AboutFragment aboutfragment, UpdateDialog updatedialog) {
        aboutFragment = aboutfragment;
        downloadDialog = updatedialog;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what carries both meanings. For example, 57 sets the dialog progress to 57, while
        // 101 always means completion, so a progress of exactly 101 is never shown as progress.
        int what = msg.what;
        switch (what) {
            default:
                downloadDialog.setProgress(what);
                break;

            case 101:
                ToastUtils.show(aboutFragment.getString(R.string.The_download_is_complete));
                downloadDialog.dismiss();
                aboutFragment.updateService.installApk();
                aboutFragment.viewHolder.setVisible(R.id.update_ship_iv, false);
                break;

        }
    }
}
