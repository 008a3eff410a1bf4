/*
 * Hosts the app's four tab fragments and starts background work when it opens. initData reuses any
 * fragments the FragmentManager already holds, shows the device tab, asks the server for a version
 * check and a splash ad, forwards intent extras to other screens for logged-in users, and asks for
 * location permission. Server replies come back through onDateReturn, and the task id on each
 * reply decides what happens next. Tab switches share one transaction field between the show
 * methods and hideFragments. The back key, broadcast task ids and permission results each have
 * their own handler.
 */
package com.lanmenex.android.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import android.widget.RadioButton;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.ApiResult.ResultCode;
import com.lanmenex.android.R;

import com.welnetra.common.app.BaseContext;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.AccountManager;
import commonbase.manager.LocationHelper;
import com.welnetra.common.util.DialogHelper.ButtonType;
import com.welnetra.common.util.DialogHelper.ClickCallback;
import com.welnetra.common.util.DialogHelper;
import commonbase.ui.activity.BaseActivity;

import device.ui.activity.ImportShareCodeActivity;
import device.ui.fragment.DeviceFragment;

import live.ui.activity.PhoneRecordActivity;
import live.ui.activity.VideoPlayerActivity;
import live.ui.fragment.FindFragment;

import mall.ui.fragment.StoreFragment;

import com.welnetra.common.dialog.UpdateDialog;
import com.welnetra.common.service.AppUpdater;
import mine.ui.fragment.MineFragment;

public class MainActivity extends BaseActivity {
    /**
     * These two ids tag the version-check and splash-ad requests made in initData. onDateReturn
     * tells the replies apart only by comparing against mainTaskId, so the two values must stay
     * different.
     */
    public static final String mainTaskId = MainActivity.class.getName();
    public static final String splashTaskId = MainActivity.class.getName() + "splash";

    private RadioButton findTab, storeTab, deviceTab, mineTab;

    /**
     * Each fragment stays null until it is found by tag in initData or created by its show method
     * on first use.
     */
    private FindFragment findFragment;
    private StoreFragment storeFragment;
    private MineFragment mineFragment;
    private DeviceFragment deviceFragment;

    private FragmentManager fragmentManager;
    /**
     * This transaction is shared state: each show method assigns it, and hideFragments then adds
     * its hide operations to it before the same method commits it.
     */
    private FragmentTransaction transaction;
    /**
     * It starts at 0, so on the first back press the elapsed time is far over 2000 ms and the
     * toast is shown instead of exiting.
     */
    private long lastBackPressTime = 0;

    /**
     * Set again in onRequestPermissionsResult each time a result arrives for request code 4374.
     */
    private boolean cameraAllowed = true;

    @Override
    protected int setContentById() {
        return 2131427393;
    }

    @Override
    protected void initView() {

        // Tabs
        findTab = viewUtils.getView(R.id.find_btn);
        findTab.setOnClickListener(this);
        storeTab = viewUtils.getView(R.id.store_btn);
        storeTab.setOnClickListener(this);
        viewUtils.setOnClickListener(R.id.action_btn, this);
        deviceTab = viewUtils.getView(R.id.device_btn);
        deviceTab.setOnClickListener(this);
        mineTab = viewUtils.getView(R.id.mine_btn);
        mineTab.setOnClickListener(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.log("onRestoreInstanceState");
        // performClick checks the device RadioButton and also goes through onClick to
        // showDeviceFragment, so the device tab is the one selected and visible after a restore.
        deviceTab.performClick();
    }

    @Override
    protected void initData() {

        // Default fragment
        fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager puts back fragments under the tags they were added
        // with. Looking them up by the same tags reuses those instances, and the show methods then
        // skip adding a second copy.
        findFragment = (FindFragment) fragmentManager.findFragmentByTag(FindFragment.TAG);
        storeFragment = (StoreFragment) fragmentManager.findFragmentByTag(StoreFragment.TAG);
        deviceFragment = (DeviceFragment) fragmentManager.findFragmentByTag(DeviceFragment.TAG);
        mineFragment = (MineFragment) fragmentManager.findFragmentByTag(MineFragment.TASK_TAG);
        showDeviceFragment();

        // Intro
        viewUtils.setVisible(R.id.live_intro, !BaseContext.preferences.getBoolean("NOT_FIRST_LIVE_TIPS"));

        // Both requests pass this activity as the callback, so both replies arrive in
        // onDateReturn, each carrying its task id.
        ApiClient.getInstance().checkVersion(mainTaskId, AndroidUtils.getPackageInfo(this).versionName, this);
        ApiClient.getInstance().fetchSplashAd(splashTaskId, this);

        // The play URL and invite code extras are only acted on when a user is logged in.
        // Otherwise they are ignored.
        if (AccountManager.getInstance().isLoggedIn()) {
            // Play the video passed in the intent
            String playUrl = getIntent().getStringExtra("intent_string");
            if (!TextUtils.isEmpty(playUrl)) {
                Intent intent = new Intent(this, VideoPlayerActivity.class);
                intent.putExtra("intent_string", playUrl);
                startActivity(intent);
            }
            // Import the invite code passed in the intent
            String inviteCode = getIntent().getStringExtra("intent_bean");
            if (!TextUtils.isEmpty(inviteCode)) {
                Intent intent = new Intent(this, ImportShareCodeActivity.class);
                intent.putExtra("intent_string", inviteCode);
                startActivity(intent);
            }
        }

        // Location permission request
        if (AndroidUtils.requestPermissions(this, 4373, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestLocation();
        }

    }

    @Override
    public void onDateReturn(NetEntity object) {
        // Only a SUCCESS result does anything; every other result code falls to the empty default
        // branch.
        ApiClient.getInstance().parseResult(object, result -> {
            switch (result) {
                case SUCCESS:
                    if (mainTaskId.equals(object.getTaskId())) {
                        showUpgradeDialog(object);
                    } else {
                        // Any reply whose task id is not mainTaskId is treated as the splash ad.
                        // Its image and url are saved here for SplashActivity.loadSplashAd to read
                        // on a later launch.
                        BaseContext.preferences.putString("SPLASH_AD_IMAGE", MapUtils.getString(object.getResultMap(), "image"));
                        BaseContext.preferences.putString("SPLASH_AD_URL", MapUtils.getString(object.getResultMap(), "url"));
                    }
                    break;
                default:
                    break;
            }
        });

    }

    /**
     * This is kept in a field so the download Handler can call installApk() once the file is
     * complete.
     */
    AppUpdater upgradeManager;

    /**
     * Show upgrade dialog.
     *
     * @param object NetEntity
     */
    private void showUpgradeDialog(NetEntity object) {
        // A null entity, or a version_number that isNewerVersion rejects, shows no dialog.
        if (object != null && AppUpdater.isNewerVersion(MapUtils.getString(object.getResultMap(), "version_number"))) {
            // Show upgrade dialog
            UpdateDialog dialog = new UpdateDialog(this, object.getResultMap());
            // The dialog is shown before its listener is attached. The download only starts once
            // the update action fires the listener.
            dialog.show();
            dialog.setUpdateListener(() -> {
                // Upgrade
                upgradeManager = new AppUpdater(MainActivity.this);
                // The Handler turns download messages into dialog updates by msg.what: 101
                // dismisses the dialog and installs the APK, 102 resets the progress and asks
                // about storage permission, 103 shows a toast and resets the progress. A negative
                // value fills the bar to 100, and any other value is passed straight to
                // setProgress.
                upgradeManager.startDownload(object.getResultMap(), new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        if (msg.what == 101) {
                            //下载完成
                            dialog.setProgress(100);
                            dialog.dismiss();
                            upgradeManager.installApk();
                        } else if (msg.what == 102) {
                            //无读写权限
                            dialog.setProgress(0);
                            // Only the RIGHT button opens the system app-details settings for this
                            // package, where the permission can be granted. The other button just
                            // closes the dialog.
                            DialogHelper.getInstance().showConfirm(MainActivity.this, "当前应用缺少存储权限", getString(R.string.Common_Btn_Cancel), getString(R.string.Common_Btn_Sure), false, (ClickCallback) button -> {
                                if (button == ButtonType.RIGHT) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + MainActivity.this.getPackageName()));
                                    MainActivity.this.startActivity(intent);
                                }
                            });
                        } else if (msg.what == 103) {
                            //下载失败
                            toast("下载失败");
                            dialog.setProgress(0);
                        } else if (msg.what < 0) {
                            // A negative what is shown as a full bar rather than passed to
                            // setProgress.
                            dialog.setProgress(100);
                        } else {
                            dialog.setProgress(msg.what);
                        }
                    }
                });
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.find_btn:
                showFindFragment();
                break;
            case R.id.store_btn:
                showStoreFragment();
                break;
            case R.id.device_btn:
                showDeviceFragment();
                break;
            case R.id.mine_btn:
                showMineFragment();
                break;
            case R.id.action_btn:
                viewUtils.setVisible(R.id.action_add_layout, true);
                break;
            case R.id.live_intro:
                // Intro
                BaseContext.preferences.putBoolean("NOT_FIRST_LIVE_TIPS", true);
                viewUtils.setVisible(R.id.live_intro, false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // getRepeatCount() == 0 ignores repeats from holding the key down. Returning true consumes
        // the press, so the default back handling does not finish this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitOnDoubleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 双击退出应用
     */
    public void exitOnDoubleBack() {
        // Example: a press at t=10000 shows the toast and stores 10000. A second press at t=11500
        // gives 1500, which is not over 2000, so the app exits. A press at t=12500 instead would
        // reset the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            toast(R.string.older_exit_press_again);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // The pending toast is cancelled, and every activity in ActivityStack is finished 300
            // ms later.
            ToastUtils.cancel();
            // 延迟退出
            new Handler().postDelayed(() -> ActivityStack.getInstance().finishAll(), 300);
        }
    }

    /**
     * 请求定位
     */
    private void requestLocation() {
        LocationHelper.getInstance().startLocation((result, location) -> {
            if (result == ResultCode.SUCCESS) {
                // Succeeded
                String string = "{\"city\":\"" + location.getCity() + "\",\"code\":\"" + location.getCityCode() + "\",\"lat\":\"" + location.getLatitude() + "\",\"lon\":\"" + location.getLongitude() + "\"}";
                BaseContext.preferences.putString("Location_city_lib", string);
                BaseContext.preferences.putString("Location_city_", location.getCityCode() + "");
            } else {
                // Failed
                BaseContext.preferences.putString("Location_city_lib", "{\"city\":\"\",\"code\":\"\",\"lat\":\"0.00\",\"lon\":\"0.00\"}");
                BaseContext.preferences.putString("Location_city_", "");
                toast("定位失败");
            }
        });
    }

    /**
     * 显示发现
     */
    public void showFindFragment() {
        // Each show method follows the same order: begin a transaction, add the fragment under its
        // tag if it has not been created, hide the others, show the target, then commit.
        transaction = fragmentManager.beginTransaction();
        if (findFragment == null) {
            findFragment = new FindFragment();
            transaction.add(R.id.frament_container, findFragment, FindFragment.TAG);
        }
        // hideFragments works on the transaction field, so it has to run after beginTransaction. A
        // fragment added in this same transaction is not yet in the manager, so it is skipped.
        // Because show is queued after the hides, the target ends up visible.
        this.hideFragments();
        transaction.show(findFragment);
        transaction.commit();
    }

    /**
     * 显示商城
     */
    public void showStoreFragment() {
        transaction = fragmentManager.beginTransaction();
        if (storeFragment == null) {
            storeFragment = new StoreFragment();
            transaction.add(R.id.frament_container, storeFragment, StoreFragment.TAG);
        }
        this.hideFragments();
        transaction.show(storeFragment);
        transaction.commit();
    }

    /**
     * 显示设备
     */
    public void showDeviceFragment() {
        transaction = fragmentManager.beginTransaction();
        if (deviceFragment == null) {
            deviceFragment = new DeviceFragment();
            transaction.add(R.id.frament_container, deviceFragment, DeviceFragment.TAG);
        }
        this.hideFragments();
        transaction.show(deviceFragment);
        transaction.commit();
    }

    /**
     * 显示我的
     */
    public void showMineFragment() {
        transaction = fragmentManager.beginTransaction();
        if (mineFragment == null) {
            mineFragment = new MineFragment();
            transaction.add(R.id.frament_container, mineFragment, MineFragment.TASK_TAG);
        }

        this.hideFragments();
        transaction.show(mineFragment);
        transaction.commit();
    }

    /**
     * 隐藏所有Fragment
     */
    protected void hideFragments() {
        // The field is null only if no show method has run yet, and then there is nothing to hide.
        if (transaction != null) {
            // Each fragment is hidden only when the manager holds it under its tag and the field
            // is set. This leaves out fragments that exist in neither place.
            if (fragmentManager.findFragmentByTag(FindFragment.TAG) != null && findFragment != null) {
                transaction.hide(findFragment);
            }
            if (fragmentManager.findFragmentByTag(StoreFragment.TAG) != null && storeFragment != null) {
                transaction.hide(storeFragment);
            }
            if (fragmentManager.findFragmentByTag(DeviceFragment.TAG) != null && deviceFragment != null) {
                transaction.hide(deviceFragment);
            }
            if (fragmentManager.findFragmentByTag(MineFragment.TASK_TAG) != null && mineFragment != null) {
                transaction.hide(mineFragment);
            }
        }
    }

    /**
     * Switches tabs on broadcast task ids.
     *
     * @param object
     */
    @Override
    public void onNetEntity(NetEntity object) {
        super.onNetEntity(object);
        // Broadcast task ids choose a tab by calling performClick, which checks the RadioButton
        // and runs onClick: home and store go to the find tab, find goes to the device tab, and uc
        // goes to the mine tab.
        if ("home".equals(object.getTaskId())) {
            findTab.performClick();
        } else if ("store".equals(object.getTaskId())) {
            findTab.performClick();
            // Shopping
            new Handler().postDelayed(() -> {
                if (findFragment != null) {
                    findFragment.triggerShoppingClick();
                }
            }, 500);
        } else if ("find".equals(object.getTaskId())) {
            deviceTab.performClick();
        } else if ("uc".equals(object.getTaskId())) {
            mineTab.performClick();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4373) {
            // Location
            boolean locationAllowed = grantResults.length > 0;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    // Permission denied
                    DialogHelper.getInstance().showMessageDialog(this, "当前应用缺少定位权限或开启定位", getString(R.string.Common_Btn_Sure), false, button -> {
                    });
                    locationAllowed = false;
                }
            }
            if (locationAllowed) {
                requestLocation();
            }
        } else if (requestCode == 4374) {
            // The flag starts at true for each result. If grantResults is empty the loop never
            // clears it, and PhoneRecordActivity is started.
            cameraAllowed = true;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    // Permission denied
                    DialogHelper.getInstance().showMessageDialog(this, "当前应用缺少摄像/录音权限", getString(R.string.Common_Btn_Sure), false, button -> {

                    });
                    cameraAllowed = false;
                }
            }
            // Continue
            if (cameraAllowed) {
                viewUtils.startActivity(this, PhoneRecordActivity.class);
            }
        }
    }
}
