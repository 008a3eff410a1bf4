/*
 * Checks a server version against the installed one, downloads a newer APK through the system
 * DownloadManager and later hands the file to the installer. startDownload first checks the system
 * downloads provider's enabled state and offers a settings dialog if it is disabled. Otherwise it
 * records apkPath and the DownloadManager, enqueues the download and starts trackProgress, whose
 * timer polls the download and reports through the caller's Handler. installApk reads apkPath, so
 * it relies on startDownload having taken its download branch first. isForceUpdate and
 * isNewerVersion are static helpers that use no instance state.
 */
package com.welnetra.common.service;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.StringChecks;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * App更新下载
 */

public class AppUpdater {

    private Context context;
    /**
     * trackProgress cancels this timer and task before making new ones, so at most one poll runs
     * per updater.
     */
    private Timer progressTimer;
    private TimerTask progressTask;
    private String apkPath;
    private DownloadManager downloadManager;

    public AppUpdater(Context context) {
        this.context = context;
    }

    /**
     * Polls the download every 500 ms, after a 10 ms delay, on the timer's own thread and sends
     * empty messages: 0 to 100 for progress, 101 on success and 103 on failure. It cancels the
     * timer in the last two cases.
     */
    private void trackProgress(final Handler handler, final long downloadId) {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTask.cancel();
        }
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);

            public void run() {
                Cursor c = downloadManager.query(query);
                c.moveToFirst();
                int current = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int total = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // 100L widens the product to long before dividing, so large byte counts don't
                // overflow int; e.g. 2,500,000 of 10,000,000 bytes gives 25.
                long progress = current * 100L / total;
                if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    handler.sendEmptyMessage(101);
                    progressTimer.cancel();
                } else if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    handler.sendEmptyMessage(103);
                    progressTimer.cancel();
                }
                else {
                    // Clamping to 100 keeps progress values apart from 101 and 103.
                    int count = (progress > 100L ? 100 : (int) progress);
                    handler.sendEmptyMessage(count);
                }
                c.close();
            }
        };
        progressTimer.schedule(progressTask, 10, 500);
    }

    /**
     * True only when the "update" entry parses to 1; a missing or empty entry gives false, and a
     * non-numeric one makes Integer.valueOf throw NumberFormatException.
     */
    public static boolean isForceUpdate(NetEntity netEntity) {
        String forceUpdate = MapUtils.getString(netEntity.getResultMap(), "update");
        return (!StringChecks.isEmptyOrNullString(forceUpdate) && (1 == Integer.valueOf(forceUpdate)));
    }

    /**
     * 判断给定版本是否比当前版本新
     */
    public static boolean isNewerVersion(String version) {
        String currentVersion = AndroidUtils.getPackageInfo(BaseContext.instance).versionName;
        if (TextUtils.isEmpty(currentVersion))
            return false;
        if (TextUtils.isEmpty(version))
            return false;
        if (version.toLowerCase().startsWith("v")) {
            version = version.substring(1, version.length());
        }
        String[] vA = currentVersion.split("\\.");
        String[] vS = version.split("\\.");
        // vAi is sized from and filled with the given version's parts, and vSi with the installed
        // version's; a non-numeric part such as "2-beta" makes Integer.parseInt throw.
        int vAi[] = new int[vS.length];
        int vSi[] = new int[vA.length];

        for (int j = 0; j < vS.length; j++) {
            vAi[j] = Integer.parseInt(vS[j]);
        }
        for (int j = 0; j < vA.length; j++) {
            vSi[j] = Integer.parseInt(vA[j]);
        }

        Boolean result = false;
        if (vAi.length >= 1 && vSi.length >= 1) {
            // Only the installed version is padded with zeros: given 1.2.1 against installed 1.2
            // compares [1,2,1] with [1,2,0] and returns true. Given 1.2 against 1.2.1 compares two
            // parts only and returns false, as do equal versions.
            if (vAi.length > vSi.length) {
                vSi = Arrays.copyOf(vSi, vAi.length);
            }
            for (int i = 0; i < vAi.length; i++) {
                if (vAi[i] > vSi[i]) {
                    result = true;
                    break;
                }
                if (vAi[i] < vSi[i]) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    public void installApk() {
        LogUtils.log("filePath:" + apkPath);
        File saveFile = new File(apkPath);
        AndroidUtils.installApk(ProjectContext.instance, saveFile);

    }

    public void startDownload(Map<String, Object> version, Handler handle) {
        PackageManager pm = context.getPackageManager();
        // A disabled system downloads provider is caught here, and the user is offered its
        // settings screen instead of a download.
        int state = pm.getApplicationEnabledSetting("com.android.providers.downloads");
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.tips_1));
            builder.setMessage(context.getResources().getString(R.string.download_permission_fail));
            builder.setPositiveButton(context.getResources().getString(R.string.Common_btn_Sure), (dialog, which) -> {
                dialog.dismiss();
                try {
                    Intent intent = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Reached when no activity handles the provider's details screen; the general
                    // application list opens instead.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    context.startActivity(intent);
                }

            });
            builder.setNegativeButton(context.getResources().getString(R.string.Common_btn_Cancel), (dialog, which) -> {
                dialog.dismiss();
            });
            builder.create().show();
        } else {
            apkPath = FileUtils.getFilePath(Environment.DIRECTORY_DOWNLOADS) + File.separator + "zhishenghuo" + MapUtils.getString(version, "version_number") + ".apk";
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // A URL not starting with "http" ends the call quietly with nothing enqueued and no
            // progress messages, though apkPath and downloadManager are already set.
            if (!MapUtils.getString(version, "url").startsWith("http"))
                return;
            Uri uri = Uri.parse(MapUtils.getString(version, "url"));
            long downloadId = downloadManager.enqueue(new DownloadManager.Request(uri)
                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                    .setAllowedOverRoaming(false)
                    .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "zhishenghuo" + MapUtils.getString(version, "version_number") + ".apk")
            );
            trackProgress(handle, downloadId);
        }
    }

}
