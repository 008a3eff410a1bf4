/*
 * Downloads a batch of videos in the background. onBind takes a list of maps from the
 * "intent_bean" extra, starts one DownloadThread and returns a binder with no methods. The thread
 * walks the list in order and saves each "play_url" as "<DownFile dir>/<video_name>.mp4". It asks
 * the media scanner to index each saved file and reports every item to the listener. A failed item
 * moves on to the next one, while a lost network ends the whole batch.
 */
package com.welnetra.common.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.norbenia.projectframe.util.FileUtil;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.util.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频下载后台服务
 */
public class DownloadService extends Service {

    /**
     * Replaced by the list passed in onBind. Each map is read for its "video_name" and "play_url"
     * entries.
     */
    private ArrayList<Map<String, Object>> tasks = new ArrayList<>();
    private DownloadListener listener;

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The thread reads this field on every loop pass, so it must be assigned before the thread
        // starts, as it is here.
        tasks = (ArrayList<Map<String, Object>>) intent.getSerializableExtra("intent_bean");
        new DownloadThread().start();
        return new DownloadBinder();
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public class DownloadBinder extends Binder {
    }

    class DownloadThread extends Thread {
        @Override
        public void run() {
            for (int i = 0; i < tasks.size(); i++) {
                // Checked before each item. A lost connection reports one failure with an empty
                // map and returns, so later items are neither tried nor reported.
                if (!NetworkUtils.isNetworkAvailable(BaseContext.instance)) {
                    Map<String, Object> fail_map = new HashMap<>();
                    if (listener != null)
                        listener.onDownloadFailed(fail_map);
                    return;
                }

                Map<String, Object> map = tasks.get(i);
                String filename = MapUtils.getString(map, "video_name");
                String url = MapUtils.getString(map, "play_url");

                HttpURLConnection urlConnection = null;
                String dirPath = FileUtil.getFileDirPath("DownFile");
                // Example: video_name "clip1" gives "<DownFile dir>/clip1.mp4". The name is used
                // as given, so any separators or ".." in it change the target path.
                String path = dirPath + File.separator + filename + ".mp4";
                LogUtils.d("下载位置：" + path);
                File file = new File(path);
                // A name that resolves outside the download directory, such as "../x", gets a
                // failure callback and the loop moves on to the next item.
                if (!isInsideDir(new File(dirPath), file)) {
                    Map<String, Object> fail_map = new HashMap<>();
                    if (listener != null)
                        listener.onDownloadFailed(fail_map);
                    continue;
                }
                // A createNewFile failure is only printed. The FileOutputStream below then either
                // creates the file itself or throws into the catch.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    URL Url = new URL(url);
                    urlConnection = (HttpURLConnection) Url.openConnection();

                    if (urlConnection != null) {
                        // Opening the stream truncates any existing file of the same name, so
                        // downloading the same item again overwrites it.
                        OutputStream os = new FileOutputStream(file);
                        InputStream is = urlConnection.getInputStream();

                        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }

                        os.close();
                        is.close();
                        //通知媒体库扫描
                        DownloadService.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(file)));
                    }
                } catch (Exception e) {
                    // Any exception, including a malformed URL or an HTTP error status raised by
                    // getInputStream, reports an empty map. continue then skips the success
                    // callback for this item, and finally still disconnects.
                    Map<String, Object> fail_map = new HashMap<>();
                    if (listener != null)
                        listener.onDownloadFailed(fail_map);

                    e.printStackTrace();
                    continue;
                } finally {
                    if (urlConnection != null)
                        urlConnection.disconnect();
                }

                // Reached only when the copy finished without an exception; the original task map
                // is passed back.
                if (listener != null)
                    listener.onDownloadSuccess(map);
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before the comparison. Adding a trailing separator
     * keeps a sibling such as "DownFile2" from matching the base "DownFile". An IOException counts
     * as outside.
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
     * Success receives the task map, but failure receives a new empty map, so the argument alone
     * does not identify which item failed.
     */
    public interface DownloadListener {
        void onDownloadSuccess(Map<String, Object> map);

        void onDownloadFailed(Map<String, Object> map);
    }
}
