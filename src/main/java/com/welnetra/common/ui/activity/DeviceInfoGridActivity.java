/*
 * Shows the user's cameras, excluding S1 devices, in a paged four-per-page video grid. Devices
 * come from the launching intent, and stored camera passwords come from DevicePwdDao. Both are
 * held in collections that initView hands to GridPlayerLayout. Paging, pausing, network events and
 * back navigation start and stop the players. Passwords typed into a player are written back to
 * the store on BackgroundThread. A shared Handler also auto-hides the top bar three seconds after
 * it is shown.
 */
package com.welnetra.common.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.db.DevicePwdDao;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.widget.avlib.player.GridPlayerLayout;
import com.welnetra.common.widget.avlib.player.PureVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ClickableViewAccessibility")
public class DeviceInfoGridActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PureVideoPlayer.PasswordListener {


    private int currentPage;
    private GridPlayerLayout playerLayout;
    /**
     * The same list instance is given to playerLayout in initView, and loadDevices fills it in
     * place.
     */
    private ArrayList<CameraBean> devices = new ArrayList<>(); // 摄像机列表
    private boolean controlsVisible = false;
    /**
     * Skips replaying on the first resume, because initView's delayed task starts page 0.
     */
    private boolean firstResume = true;
    private Handler handler = new Handler();
    private DevicePwdDao cameraStore;
    /**
     * Camera passwords read from DevicePwdDao, shared with playerLayout as the same map instance.
     */
    private Map<String, Map<String, Object>> pwdMap = new HashMap<>();
    /**
     * While true, network events are ignored so that the players stay stopped.
     */
    private boolean paused;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_info_grid;
    }

    @Override
    protected void initWindow() {
        setStatusBarColor(com.welnetra.common.R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initView() {
        ViewFinder.setText(R.id.topTitle, DateUtils.getYear() + "/" + DateUtils.getMonth() + "/" + DateUtils.getDay());
        ViewFinder.setOnClickListener(R.id.topBack, this);
        setControlsVisible(false);
        playerLayout = ViewFinder.getView(R.id.NVRInfo_PlayerLayout);
        playerLayout.setOnPageChangeListener(this);
        playerLayout.setCameras(devices);
        playerLayout.setPWDList(pwdMap);
        playerLayout.setPwdListener(this);
        // Each touch-down toggles the controls flag. Returning false lets the touch continue to
        // the views underneath.
        ViewFinder.getView(R.id.devices_info_activity).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setControlsVisible(!controlsVisible);
            }
            return false;
        });
        // After a 100 ms delay the grid switches to four videos and starts page 0. A separate
        // Handler is used, so setControlsVisible's removeCallbacks does not affect this task.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playerLayout.setVideoNumber(GridPlayerLayout.VideoNumber.FOUR);
                playerLayout.playPage(0,false);
            }
        },100);
    }

    @Override
    protected void loadDevices() {
        super.loadDevices();
        initCommon();
        Intent intent = getIntent();
        ArrayList<CameraBean> tempDevices = (ArrayList<CameraBean>) intent.getSerializableExtra("intent_bean");
        // S1 devices are skipped, so they never appear in the grid.
        for (CameraBean device : tempDevices) {
            if (DeviceType.S1.equals(device.getDeviceType())) {
                continue;
            }
            devices.add(device);
        }
        cameraStore = new DevicePwdDao(BaseContext.instance);
        // Stored passwords are read off the main thread. The result is merged into pwdMap on the main thread.
        BackgroundThread.postTask(new Runnable() {
            @Override
            public void run() {
                // Reads every stored password on the background thread; only the putAll is posted
                // back to the main thread.
                final Map<String, Map<String, Object>> stored = cameraStore.queryAll();
                handler.post(() -> pwdMap.putAll(stored));
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onNetEvent(NetEntity netEntity) {
        super.onNetEvent(netEntity);
        if (paused) {
            return;
        }
        if ("NetWorkStateSucc".equals(netEntity.getTaskId())) {
            // Restarts the current page when the network returns; a failure stops every player
            // through onStop.
            playerLayout.playPage(currentPage, true);
        } else if ("NetWorkStateFail".equals(netEntity.getTaskId())) {
            onStop();
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.topBack) {
            playerLayout.stopAll();
            BackgroundThread.quitBackground();
            finish();
        }
    }


    /**
     * The flag is inverted on screen: false shows the top bar and schedules hideTask, and true
     * hides it. For example, a tap that sets false shows the bar, and 3000 ms later hideTask sets
     * true and hides it again.
     */
    public void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        ViewFinder.setVisible(R.id.topLayout, !visible);
        // Cancels any pending hide so that repeated taps restart the 3 s timer instead of stacking
        // timers.
        handler.removeCallbacks(hideTask);
        if (!visible) {
            handler.postDelayed(hideTask, 3000);
        }
    }


    private Runnable hideTask = () -> {
        setControlsVisible(true);
    };

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Restarts the newly selected page by stopping it and then playing it.
        playerLayout.stopPage(position);
        playerLayout.playPage(position, false);
    }

    @Override
    public void onPasswordInput(CameraBean camera, String password) {
        if (isFinishing()) {
            return;
        } else {
            BackgroundThread.postTask(new Runnable() {
                @Override
                public void run() {
                    // A camera already in the store gets its password updated in a column chosen
                    // by whether its share flag is "1". Otherwise a new row is saved, with a
                    // station id only for "RA2" types and an empty string for the rest.
                    if (cameraStore.exists(camera.getCameraId())) {
                        LogUtils.info("更新密码；；；" +
                                cameraStore.updatePwd(camera.getCameraId(),
                                        password, "1".equals(camera.getShare()) ? cameraStore.isFirstColumn : cameraStore.isChangePwdColumn, "1".equals(camera.getShare()) ? "0" : "0"));
                    } else {
                        String stationId = "";
                        if ("RA2".equals(camera.getTypeId())) {
                            stationId = camera.getStationId();
                        }
                        cameraStore.save(stationId,camera.getCameraId(), password, 0);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        playerLayout.stopAll();
        BackgroundThread.quitBackground();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops only the visible page; onResume plays it again unless this is the first resume.
        playerLayout.stopPage(currentPage);
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no cameras, resume returns before clearing paused.
        if (devices.size() <= 0)
            return;
        paused = false;
        if (!firstResume) {
            playerLayout.playPage(currentPage, false);
        }
        firstResume = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        playerLayout.stopAll();
    }
}
