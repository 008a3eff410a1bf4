/*
 * Downloads one video into the public Movies folder. onBind reads the URL from "intent_string" and
 * the name from "video_name", starts a DownloadThread and returns a LocalBinder. The client uses
 * that binder to reach the service and call setListener. The thread checks the network and the
 * target path, streams the response into <name>.mp4 and asks the media scanner to index it. It
 * reports onStart, onSuccess or onFail with localized strings. The thread starts before the binder
 * reaches the client, so a callback that fires before setListener has no listener to reach.
 */
package com.welnetra.common.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.NetworkUtils;
import com.welnetra.common.util.StringChecks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频下载服务
 */
public class LoadFileService extends Service {

    /**
     * Set in onBind, and rewritten to https on Android 8.0 and later when it starts with "http:".
     */
    private String url;
    private String fileName;
    private DownloadCallback listener;

    public void setListener(DownloadCallback listener) {
        this.listener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        url = intent.getStringExtra("intent_string");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!StringChecks.isEmptyOrNullString(url) && url.startsWith("http:")) {
                url = url.replaceFirst("http:", "https:");
            }
        }

        fileName = intent.getStringExtra("video_name");
        new DownloadThread().start();
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public class LocalBinder extends Binder {
        public LoadFileService getService() {
            return LoadFileService.this;
        }
    }

    private class DownloadThread extends Thread {
        @Override
        public void run() {
            // Without a network, onFail gets the network_fail text before anything is created on
            // disk.
            if (!NetworkUtils.isNetworkAvailable(com.welnetra.common.app.BaseContext.instance)) {
                Map<String, Object> fail_map = new HashMap<>();
                if (listener != null)
                    listener.onFail(getString(R.string.network_fail));
                return;
            }

            String dirPath = FileUtils.getFilePath(Environment.DIRECTORY_MOVIES);
            // Example: video_name "v1" gives "<Movies dir>/v1.mp4", while a missing name gives
            // "null.mp4" through string concatenation.
            String path = dirPath + File.separator + fileName + ".mp4";
            File file = new File(path);
            // A name resolving outside the Movies directory is rejected, and the callback uses the
            // same network_fail text as a network error.
            if (!isInsideDir(new File(dirPath), file)) {
                if (listener != null)
                    listener.onFail(getString(R.string.network_fail));
                return;
            }
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            HttpURLConnection urlConnection = null;
            try {
                URL Url = new URL(url);
                urlConnection = (HttpURLConnection) Url.openConnection();

                if (urlConnection != null) {
                    // onStart fires once the connection object exists but before the request is
                    // sent; the request goes out when getInputStream is called.
                    if (listener != null)
                        listener.onStart();

                    // Opening the stream truncates any existing file of the same name.
                    OutputStream os = new FileOutputStream(file);
                    InputStream is = urlConnection.getInputStream();

                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }

                    os.close();
                    is.close();
                    //通知媒体库扫描
                    LoadFileService.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(file)));
                    // Success is reported only after both streams are closed and the scan
                    // broadcast has been sent.
                    if (listener != null)
                        listener.onSuccess(getString(R.string.Events_download_completed));
                }
            } catch (Exception e) {
                // Any exception, including a bad URL or an HTTP error status from getInputStream,
                // reports network_fail. Bytes already written stay in the file.
                if (listener != null)
                    listener.onFail(getString(R.string.network_fail));

                e.printStackTrace();
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
    }

    /**
     * True only for paths strictly below dirPath after canonical resolution. The appended
     * separator stops a sibling directory with a longer name from matching, and an IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * All three callbacks are invoked on the download thread, not the main thread, so an
     * implementer touching views must post that work itself.
     */
    public interface DownloadCallback {
        void onStart();

        void onSuccess(String msg);

        void onFail(String msg);
    }
}
