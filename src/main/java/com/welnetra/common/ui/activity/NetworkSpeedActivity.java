/*
 * Measures this app's own network throughput while an upload and a download run together.
 * startTest resets the counters, starts both transfers through SpeedTestHelper and queues handler
 * messages 1 and 2, which read the per-UID receive and transmit byte counters about once a second
 * and show each difference as k/s. Each transfer callback marks its side done and sends message 3;
 * once both sides are done, sampling stops and the average upload figure is shown. A 16-second
 * timeout posted to the same handler forces both sides done if the transfers are still running.
 */
package com.welnetra.common.ui.activity;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.image.GifView;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.NetworkUtils;
import com.welnetra.common.util.SpeedTestHelper;
import com.welnetra.common.widget.CommonNavBar;

public class NetworkSpeedActivity extends BaseActivity {

    private GifView speedGif;
    private CommonNavBar navBar;

    /**
     * Previous cumulative reading in KB; each sample subtracts it from the new reading, so it must
     * be re-read just before a test or the first sample would include all earlier traffic of the
     * app.
     */
    private long lastRxKb = 0L;
    private long lastTxKb = 0L;
    /**
     * Sums of the per-sample deltas; with the sample counts they give an average per sample, and
     * only the transmit pair is displayed.
     */
    private long totalRxKb = 0L;
    private long totalTxKb = 0L;
    private int rxSampleCount = 0;
    /**
     * Starts at 0; case 3 divides by at least 1, so the average shown never divides by zero.
     */
    private int txSampleCount = 0;
    /**
     * localTaskDone is set by the upload callbacks and downloadTaskDone by the download callbacks;
     * each flag also stops its sampling loop from rescheduling.
     */
    private boolean localTaskDone;
    private boolean downloadTaskDone;

    // 1: sample download speed, 2: sample upload speed, 3: check whether both tests finished
    Handler speedHandler = new Handler() {
        // Calling super first lets posted runnables such as the timeout run; they carry what 0 and
        // fall to default.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    updateRxSpeed();
                    break;
                case 2:
                    updateTxSpeed();
                    break;
                case 3:
                    // A completion message can still arrive after stopTest has called finish();
                    // the views are then left alone.
                    if (isFinishing()) return;
                    // Message 3 is sent by each callback and by the timeout, and only updates the
                    // views once both flags are set.
                    if (localTaskDone && downloadTaskDone) {
                        speedHandler.removeMessages(2);
                        speedHandler.removeMessages(1);
                        speedHandler.removeCallbacks(timeoutThread);
                        speedGif.setVisibility(View.GONE);
                        viewFinder.setVisible(R.id.speed_gif_layout, false);
                        viewFinder.setEnabled(R.id.speed_btn, true);
                        // Average KB per upload sample, e.g. 1500 KB over 6 samples shows "250".
                        viewFinder.setText(R.id.speed_tv, totalTxKb / Math.max(txSampleCount, 1) + "");
                        viewFinder.setVisible(R.id.text_lay, true);
                        viewFinder.setVisible(R.id.text_img, true);
                    }
                default:
                    break;
            }
        }
    };

    private void updateRxSpeed() {
        long currentRxKb = getRxKb();
        // Difference of cumulative readings, e.g. 2500 then 3012 gives "512 k/s". The first sample
        // comes 200 ms after start, so it covers only that span.
        long speed = currentRxKb - lastRxKb;
        totalRxKb += speed;
        rxSampleCount++;
        viewFinder.setText(R.id.down_speed, speed + " k/s");
        lastRxKb = currentRxKb;
        if (!downloadTaskDone) {
            speedHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    private void updateTxSpeed() {
        long currentTxKb = getTxKb();
        long speed = currentTxKb - lastTxKb;
        totalTxKb += speed;
        txSampleCount++;
        viewFinder.setText(R.id.up_speed, speed + " k/s");
        lastTxKb = currentTxKb;
        if (!localTaskDone) {
            speedHandler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    @Override
    protected void initData() {
        // Baseline at creation; startTest reads it again so idle time before the button press
        // isn't counted.
        lastRxKb = getRxKb();
        lastTxKb = getTxKb();
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.network_speed));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                stopTest();
            }
        });
        speedGif = (GifView) viewFinder.getView(R.id.speed_gif);
        viewFinder.setOnClickListener(R.id.speed_btn, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_network_speed;
    }

    @Override
    protected void setupWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onNetEntity(NetEntity netEntity) {
        super.onNetEntity(netEntity);
        // Cancels the transfers, every queued sample and check, and the timeout.
        if ("NetWorkStateFail".equals(netEntity.getTaskId())) {
            SpeedTestHelper.stopAll();
            speedHandler.removeMessages(1);
            speedHandler.removeMessages(2);
            speedHandler.removeMessages(3);
            speedHandler.removeCallbacks(timeoutThread);
            ToastUtils.show(getString(R.string.network_error));
        }
    }

    @Override
    public void onBackPressed() {
        stopTest();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.speed_btn) {
            if (!NetworkUtils.isConnected(this)) {
                ToastUtils.show(getString(R.string.network_error));
                return;
            }
            // Drops messages left from an earlier run so two loops don't update the same views.
            speedHandler.removeMessages(1);
            speedHandler.removeMessages(2);
            speedHandler.removeMessages(3);
            viewFinder.setEnabled(R.id.speed_btn, false);
            speedGif.setVisibility(View.VISIBLE);
            viewFinder.setVisible(R.id.speed_gif_layout, true);
            viewFinder.setVisible(R.id.text_lay, false);
            viewFinder.setVisible(R.id.text_img, false);
            // Cleared before startTest so the sampling loops keep rescheduling and the timeout
            // doesn't return early.
            localTaskDone = false;
            downloadTaskDone = false;
            startTest();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only raises SpeedTestHelper's static stop flags; handler messages and the timeout stay
        // queued.
        SpeedTestHelper.stopDownload = true;
        SpeedTestHelper.stopUpload = true;
    }

    public long getRxKb() {
        // Cumulative bytes for this UID; integer division gives whole KB, e.g. 2,560,000 bytes
        // becomes 2500.
        return TrafficStats.getUidRxBytes(android.os.Process.myUid()) / 1024;
    }

    public long getTxKb() {
        return TrafficStats.getUidTxBytes(android.os.Process.myUid()) / 1024;
    }

    public void stopTest() {
        SpeedTestHelper.stopAll();
        speedHandler.removeMessages(1);
        speedHandler.removeMessages(2);
        speedHandler.removeMessages(3);
        speedHandler.removeCallbacks(timeoutThread);
        localTaskDone = true;
        downloadTaskDone = true;
        finish();
    }

    public void startTest() {
        lastRxKb = getRxKb();
        lastTxKb = getTxKb();
        totalRxKb = 0L;
        totalTxKb = 0L;
        rxSampleCount = 0;
        txSampleCount = 0;
        // First samples after 200 ms, then every 1000 ms from the update methods.
        speedHandler.sendEmptyMessageDelayed(1, 200);
        speedHandler.sendEmptyMessageDelayed(2, 200);
        // Fires 16 seconds after start unless case 3 or stopTest removes it first.
        speedHandler.postDelayed(timeoutThread, 16000);

        // Sends the app's own package file to the test URL; success and failure both mark the
        // upload side done and request the completion check.
        SpeedTestHelper.upload(
                ApiClient.getInstance().receiveFileTestUrl,
                getApplicationContext().getPackageResourcePath(),
                new SpeedTestHelper.SpeedTestCallback() {
                    @Override
                    public void onSuccess() {
                        localTaskDone = true;
                        speedHandler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onFailure() {
                        localTaskDone = true;
                        speedHandler.sendEmptyMessage(3);
                    }
                });

        SpeedTestHelper.download("http://downloads.example/apk/app_5.0.0_update.apk",
                new SpeedTestHelper.SpeedTestCallback() {
                    @Override
                    public void onSuccess() {
                        downloadTaskDone = true;
                        speedHandler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onFailure() {
                        downloadTaskDone = true;
                        speedHandler.sendEmptyMessage(3);
                    }
                });
    }

    /**
     * Only posted to speedHandler as a Runnable, so run() executes on the handler's thread and the
     * Thread is never started.
     */
    Thread timeoutThread = new Thread(new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) return;
            // Both sides already finished, so completion has already been signalled.
            if (localTaskDone && downloadTaskDone) return;
            SpeedTestHelper.stopAll();
            localTaskDone = true;
            downloadTaskDone = true;
            speedHandler.sendEmptyMessage(3);
        }
    });
}
