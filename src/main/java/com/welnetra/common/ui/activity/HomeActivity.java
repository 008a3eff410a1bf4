/*
 * Runs the app's main screen: a bottom navigation bar that switches among four fragments in one
 * container, plus a bottom sheet for starting a device live or a phone live. onTabSelected and
 * onStart turn navigation positions into showFragment indices. showFragment hides every attached
 * fragment and then shows or adds the chosen one, all in a single transaction. Tapping the
 * add-live button refreshes the auth status or the remaining flow from the server and opens the
 * sheet 200 ms later. Taps on the sheet go through onClick, which reads the shared authStatus and
 * restFlow fields to pick a prompt or start a live screen.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.DeviceNotifier;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.ui.fragment.HomeFragment;
import com.welnetra.common.ui.fragment.MallFragment2;
import com.welnetra.common.ui.fragment.MessageFragment;
import com.welnetra.common.ui.fragment.MineFragment;
import com.welnetra.common.util.ClickThrottle;
import com.welnetra.common.util.DensityUtils;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.PopAnimations;
import com.welnetra.common.widget.BottomNavView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeActivity extends BaseActivity implements BottomNavView.OnTabSelectListener, NotifyService.MessageListener {
    /**
     * The fragment fields are filled lazily by showFragment, either from the fragment manager's
     * tag lookup or by creating a new fragment. A null field means that tab has not been shown by
     * this activity instance.
     */
    private HomeFragment homeFragment;
    private MallFragment2 mallFragment;
    private MessageFragment messageFragment;
    private MineFragment mineFragment;
    public BottomNavView bottomNavView;

    /**
     * A new sheet is built on every showLiveDialog call, and its buttons report to this activity's
     * onClick, which dismisses it before showing a prompt.
     */
    private Dialog liveDialog;
    /**
     * Both fields are set to this activity in beforeInitView; context is used inside callbacks to
     * start activities.
     */
    private Context context;
    private Activity activity;

    /**
     * Holds the status string that onClick maps through the cases "0" to "3", mirrored in the
     * frame manager under the key "auth". initView and onResume load it from the cache, and
     * checkAuthStatus overwrites it when the server returns a non-empty data map.
     */
    public String authStatus;
    /**
     * Holds the remaining flow as a string, set only by loadRestFlow and parsed as a float when a
     * live is started. It stays null until that request succeeds, and null is treated the same as
     * no remaining flow.
     */
    public String restFlow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initData() {
        // Clears the START_FIRST flag once the home screen loads its data.
        DeviceNotifier.getInstance(this).putBoolean("START_FIRST", false);
        refreshUnreadDot();
        fetchUserSig();
    }

    @Override
    protected void beforeInitView() {
        setStatusBarColor(R.color.transparent);
        // The notify service is bound only for a logged-in account.
        if (AccountManager.getInstance().isLoggedIn()) {
            BaseContext.instance.bindNotifyService();
        }
        context = this;
        activity = this;
    }

    @Override
    protected void initView() {
        // Starts from the cached value so the live sheet can branch before any server refresh
        // returns.
        authStatus = ProjectContext.frameManager.getString("auth");

        bottomNavView = viewFinder.getView(R.id.bottom_nav_view);
        bottomNavView.setVisDot(false);
        bottomNavView.setOnCheckedChangeListener(this);
        // The add-live button shares onClick with the three buttons of the live sheet.
        viewFinder.setOnClickListener(R.id.iv_add_live,this);
    }

    @Override
    public void onTabSelected(int position) {
        // Navigation positions 0, 1, 3 and 4 map to showFragment indices 1, 2, 3 and 4. Position 2
        // selects no fragment, so whatever is visible stays as it is.
        if (position == 0) {
            showFragment(1);
        } else if (1 == position) {
            showFragment(2);
        } else if (2 == position) {
        } else if (3 == position) {
            showFragment(3);
        } else if (4 == position) {
            showFragment(4);
        }
    }

    /**
     * 查询用户真实性认证状态
     */
    public void checkAuthStatus() {
        // Shows the loading dialog and requests the user settings, then dismisses the dialog
        // whether or not the request succeeds. On success, data.status is copied into authStatus
        // and the "auth" cache, but an empty data map leaves both unchanged. On failure, the
        // result's message is toasted.
        DialogHelper.getInstance().showLoading(this);
        ApiClient.getInstance().fetchUserSettings("HomeActivity", entity -> ApiClient.getInstance().handleResult(entity, result -> {
            DialogHelper.getInstance().dismiss();
            if (result == ApiResult.ResultCode.SUCCESS) {
                Map<String, Object> resultMap = MapUtils.getMap(entity.getResultMap(), "data");
                if (resultMap.size() > 0) {
                    authStatus = MapUtils.getString(resultMap, "status");
                    ProjectContext.frameManager.putString("auth", authStatus);
                }
            } else {
                showToast(result.getMessage());
            }
        }));
    }

    public void refreshUnreadDot() {
        // Shows the dot_tips badge when data.unread is non-zero and hides it at zero. The value is
        // cast straight to int, so it must arrive as an Integer. A failed result is only logged.
        ApiClient.getInstance().queryUserAuth("HomeActivity", entity -> ApiClient.getInstance().handleResult(entity, result -> {
            if (result == ApiResult.ResultCode.SUCCESS) {
                Map<String, Object> resultMap = MapUtils.getMap(entity.getResultMap(), "data");
                int unread = (int) resultMap.get("unread");
                if (unread == 0) {
                    viewFinder.setVisible(R.id.dot_tips, false);
                } else {
                    viewFinder.setVisible(R.id.dot_tips, true);
                }

            } else {
                LogUtils.error(result.getMessage());
            }
        }));
    }

    /**
     * 显示当前fragment
     */
    private void showFragment(int currentTab) {
        // Index 1 is home, 2 is mall, 3 is message and 4 is mine. hideFragments first queues hides
        // for every attached fragment, and then the chosen fragment is shown or added, so only the
        // chosen one is left visible once the transaction commits.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(fragmentManager, transaction);
        switch (currentTab) {
            case 1:
                if (homeFragment == null) {
                    // After the activity is recreated, the field is null but the manager may still
                    // hold the restored fragment under its tag. Adopting that fragment here keeps
                    // a second copy from being added.
                    homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("HomeFragment");
                }
                // A new fragment is added only when neither the field nor the tag lookup finds
                // one.
                if (homeFragment == null && fragmentManager.findFragmentByTag("HomeFragment") == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.container, homeFragment, "HomeFragment");
                } else {
                    // A fragment restored under the tag has already been taken into the field
                    // above, so the field and the tag lookup agree here.
                    transaction.show(homeFragment);
                }

                break;
            case 2:
                if (mallFragment == null) {
                    mallFragment = (MallFragment2) fragmentManager.findFragmentByTag("MallFragment2");
                }
                if (mallFragment == null && fragmentManager.findFragmentByTag("MallFragment2") == null) {
                    mallFragment = new MallFragment2();
                    transaction.add(R.id.container, mallFragment, "MallFragment2");
                } else {
                    // When the activity was launched to open the mall, the optional intent_string
                    // extra is passed to the existing fragment as new arguments before it is
                    // shown.
                    if ("intent_start_mall".equals(getIntent().getStringExtra("intent_start_mall"))) {
                        Bundle bundle = new Bundle();
                        if (!TextUtils.isEmpty(getIntent().getStringExtra("intent_string")))
                            bundle.putString("intent_string", getIntent().getStringExtra("intent_string"));
                        mallFragment.setArguments(bundle);
                    }
                    transaction.show(mallFragment);
                }
                break;
            case 3:
                if (messageFragment == null) {
                    messageFragment = (MessageFragment) fragmentManager.findFragmentByTag("MessageFragment");
                }
                if (messageFragment == null && fragmentManager.findFragmentByTag("MessageFragment") == null) {
                    messageFragment = new MessageFragment();
                    transaction.add(R.id.container, messageFragment, "MessageFragment");
                } else {
                    transaction.show(messageFragment);
                }
                break;
            case 4:
                if (mineFragment == null) {
                    mineFragment = (MineFragment) fragmentManager.findFragmentByTag("MineFragment");
                }
                if (mineFragment == null && fragmentManager.findFragmentByTag("MineFragment") == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.container, mineFragment, "MineFragment");
                } else {
                    transaction.show(mineFragment);
                }

                break;
        }
        // commitAllowingStateLoss lets the tab switch go through even after the activity state has
        // been saved. The switch may then be missing when that state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏Fragment
     */
    private void hideFragments(FragmentManager fragmentManager, FragmentTransaction transaction) {
        // A fragment is hidden only when its field is set and the manager still holds it under its
        // tag, so a fragment that was never added is never passed to hide.
        if (homeFragment != null && fragmentManager.findFragmentByTag("HomeFragment") != null) {
            transaction.hide(homeFragment);
        }
        if (mallFragment != null && fragmentManager.findFragmentByTag("MallFragment2") != null) {
            transaction.hide(mallFragment);
        }
        if (messageFragment != null && fragmentManager.findFragmentByTag("MessageFragment") != null) {
            transaction.hide(messageFragment);
        }
        if (mineFragment != null && fragmentManager.findFragmentByTag("MineFragment") != null) {
            transaction.hide(mineFragment);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_add_live) {
            // Status "2" fetches the remaining flow, and any other status re-queries the auth
            // status, so the field the sheet needs is refreshed while the sheet opens.
            if (!authStatus.equals("2")) {
                checkAuthStatus();
            } else {
                loadRestFlow();//判断是否还有剩余流量
            }
            // The sheet opens after 200 ms whether or not that request has returned, so an early
            // tap on the sheet can still read the previous authStatus or restFlow.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLiveDialog();
                }
            }, 200);
        } else if (view.getId() == R.id.ll_device_live) {
            // Maps authStatus to a branch: "0" to 1, "1" to 2, "2" to 0 (live allowed) and "3" to
            // 3. Any other value leaves -1, and the tap then does nothing.
            int i = -1;
            switch (authStatus) {
                case "0":
                    i = 1;
                    break;
                case "1":
                    i = 2;
                    break;
                case "2":
                    i = 0;
                    break;
                case "3":
                    i = 3;
                    break;
                default:
                    break;
            }
            switch (i) {
                case 1:
                    liveDialog.dismiss();
                    // The right button opens the verification screen by class name through
                    // startActivityByName.
                    DialogHelper.getInstance().showChooseDialog(this, getString(R.string.ertification_info), getString(R.string.cancel), getString(R.string.perfect_information), false, buttonType -> {
                        if (buttonType == DialogHelper.ButtonType.LEFT) {
                            DialogHelper.getInstance().dismiss();
                        } else if (buttonType == DialogHelper.ButtonType.RIGHT) {
                            startActivityByName("com.selvomex.live.activity.VerifiedActivity");
                        }
                    });
                    break;
                case 2:
                    liveDialog.dismiss();
                    //审核中
                    DialogHelper.getInstance().showTipDialog(this, getString(R.string.audit_info), getString(R.string.i_know), false, buttonType -> {
                        DialogHelper.getInstance().dismiss();
                    });
                    break;
                case 3:
                    liveDialog.dismiss();
                    //认证失败
                    DialogHelper.getInstance().showChooseDialog(this, getString(R.string.forbid_info), getString(R.string.cancel), getString(R.string.recertification), false, buttonType -> {
                        if (buttonType == DialogHelper.ButtonType.LEFT) {
                            DialogHelper.getInstance().dismiss();
                        } else if (buttonType == DialogHelper.ButtonType.RIGHT) {
                            startActivityByName("com.selvomex.live.activity.VerifiedActivity");
                        }
                    });
                    break;
                case 0:
                    liveDialog.dismiss();
                    // Device live needs at least one camera in the home list. When homeFragment
                    // has not been created, the list counts as empty.
                    ArrayList<CameraBean> cameraList = homeFragment != null ? homeFragment.adapter.getItems() : null;//查询是否绑定了摄像头
                    // A device live needs at least one camera in the list. Otherwise the
                    // bind-device prompt appears, and its right button opens DeviceListActivity.
                    if (cameraList != null && cameraList.size() > 0) {
                        // restFlow must parse as a float above zero. For example, "0.5" starts a
                        // device live with live_type 0, while "0" or null shows the buy-flow
                        // prompt.
                        if (restFlow != null && Float.parseFloat(restFlow) > 0) {//判断是否还有剩余流量
                            startLive(0);
                        } else {
                            DialogHelper.getInstance().showChooseDialog(this, getString(R.string.live_flows_inadequate), getString(R.string.cancel), getString(R.string.go_buy), false, buttonType -> {
                                if (buttonType == DialogHelper.ButtonType.LEFT) {
                                    DialogHelper.getInstance().dismiss();
                                } else if (buttonType == DialogHelper.ButtonType.RIGHT) {
                                    // The purchase URL from ApiClient is passed to BrowserActivity
                                    // under the same intent_string key the mall reads.
                                    String url = ApiClient.getInstance().buyFlowUrl;
                                    Intent intent = new Intent(this, BrowserActivity.class);
                                    intent.putExtra("intent_string", url);
                                    startActivity(intent);
                                }
                            });
                        }
                    } else {
                        liveDialog.dismiss();
                        DialogHelper.getInstance().showChooseDialog(this, getString(R.string.please_bind_device), getString(R.string.cancel), getString(R.string.go_bind), false, buttonType -> {
                            if (buttonType == DialogHelper.ButtonType.LEFT) {
                                DialogHelper.getInstance().dismiss();
                            } else if (buttonType == DialogHelper.ButtonType.RIGHT) {
                                startActivity(new Intent(this, DeviceListActivity.class));
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        } else if (view.getId() == R.id.ll_phone_live) {
            // Uses the same status mapping as the device branch, but a phone live needs remaining
            // flow and no camera.
            int i = -1;
            switch (authStatus) {
                case "0":
                    i = 1;
                    break;
                case "1":
                    i = 2;
                    break;
                case "2":
                    i = 0;
                    break;
                case "3":
                    i = 3;
                    break;
                default:
                    break;
            }
            switch (i) {
                case 1:
                    liveDialog.dismiss();
                    //未完善资料
                    DialogHelper.getInstance().showChooseDialog(this, getString(R.string.ertification_info), getString(R.string.cancel), getString(R.string.perfect_information), false, buttonType -> {
                        if (buttonType == DialogHelper.ButtonType.LEFT) {
                            DialogHelper.getInstance().dismiss();
                        } else if (buttonType == DialogHelper.ButtonType.RIGHT) {
                            startActivityByName("com.selvomex.live.activity.VerifiedActivity");
                        }
                    });
                    break;
                case 2:
                    liveDialog.dismiss();
                    //审核中
                    DialogHelper.getInstance().showTipDialog(this, getString(R.string.audit_info), getString(R.string.i_know), false, buttonType -> {
                        DialogHelper.getInstance().dismiss();
                    });
                    break;
                case 3:
                    liveDialog.dismiss();
                    //认证失败
                    DialogHelper.getInstance().showChooseDialog(this, getString(R.string.forbid_info), getString(R.string.cancel), getString(R.string.recertification), false, buttonType -> {
                        if (buttonType == DialogHelper.ButtonType.LEFT) {
                            DialogHelper.getInstance().dismiss();
                        } else if (buttonType == DialogHelper.ButtonType.RIGHT) {
                            startActivityByName("com.selvomex.live.activity.VerifiedActivity");
                        }
                    });
                    break;
                case 0:
                    liveDialog.dismiss();
                    if (restFlow != null && Float.parseFloat(restFlow) > 0) {//判断是否还有剩余流量
                        registerMediaListener();
                        // Before a new phone live starts, the existing rooms are checked so that a
                        // running phone room can be resumed or ended instead.
                        ApiClient.getInstance().queryLiveRooms("HomeActivity",
                                netEntity -> ApiClient.getInstance().handleResult(netEntity, resultCode -> {
                                    DialogHelper.getInstance().dismiss();
                                    stopPlayback();
                                    switch (resultCode) {
                                        case SUCCESS:
                                            List<Map<String, Object>> listmap = MapUtils.getList(netEntity.getResultMap(), "data");
                                            // The first room whose live_type is "1" opens the
                                            // recover dialog and returns. If no room matches,
                                            // including an empty list, a new phone live starts
                                            // with type 1. A FAIL result is only logged.
                                            for (int i1 = 0; i1 < listmap.size(); i1++) {
                                                Map<String, Object> map = listmap.get(i1);
                                                if (MapUtils.getString(map, "live_type").equals("1")) {
                                                    showRecoverLiveDialog(map);
                                                    return;
                                                }
                                            }
                                            startLive(1);
                                            break;
                                        case FAIL:
                                            LogUtils.debug("HomeActivity获取直播间信息失败");
                                            break;
                                    }
                                })
                        );
                    } else {
                        DialogHelper.getInstance().showChooseDialog(this, getString(R.string.live_flows_inadequate), getString(R.string.cancel), getString(R.string.go_buy), false, buttonType -> {
                            if (buttonType == DialogHelper.ButtonType.LEFT) {
                                DialogHelper.getInstance().dismiss();
                            } else if (buttonType == DialogHelper.ButtonType.RIGHT) {
                                String url = ApiClient.getInstance().buyFlowUrl;
                                Intent intent = new Intent(this, BrowserActivity.class);
                                intent.putExtra("intent_string", url);
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        } else if (view.getId() == R.id.iv_close) {
            // Dismisses the sheet only when it exists and is showing.
            if (liveDialog != null && liveDialog.isShowing()) {
                liveDialog.dismiss();
            }
        }
    }

    private void showRecoverLiveDialog(Map<String, Object> map) {
        // Offers to end or resume the running room described by map. Left ends it through
        // stopLive, which starts a fresh phone live once the stream has ended. Right opens the
        // room screen by class name, with the map's fields added to the intent by
        // PopAnimations.putLiveExtras. Each button returns early when
        // ClickThrottle.isWithinInterval(800) is true.
        DialogHelper.getInstance().showChooseDialog(this, getResources().getString(R.string.mobile_manage_living), getResources().getString(R.string.mobile_manage_cancel), getResources().getString(R.string.mobile_manage_recover), false, buttonType -> {
            if (buttonType == DialogHelper.ButtonType.LEFT) {
                if (ClickThrottle.isWithinInterval(800))
                    return;
                //调关闭直播间接口
                stopLive(MapUtils.getString(map, "device_id"));
            }
            if (buttonType == DialogHelper.ButtonType.RIGHT) {
                if (ClickThrottle.isWithinInterval(800))
                    return;
                try {
                    Class<?> clazz = Class.forName("com.selvomex.live.activity.TXLiveRoomActivity");
                    Intent intent = new Intent(context, clazz);
                    PopAnimations.putLiveExtras(intent, map);
                    context.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void stopLive(String device_id) {
        // An empty or null device_id returns before any request is sent.
        if (TextUtils.isEmpty(device_id))
            return;
        // Two requests are sent without waiting for each other. The result of updateCommodities
        // only dismisses the dialog, so the next live depends only on endLiveStream.
        ApiClient.getInstance().updateCommodities("stopLive", device_id, null, netEntity -> ApiClient.getInstance().handleResult(netEntity, resultCode -> {
            DialogHelper.getInstance().dismiss();
            switch (resultCode) {
                case SUCCESS:

                    break;
                case FAIL:
                    break;
            }
        }));

        ApiClient.getInstance().endLiveStream("stopLive", device_id, entity -> ApiClient.getInstance().handleResult(entity, resultCode -> {
            DialogHelper.getInstance().dismiss();
            switch (resultCode) {
                case SUCCESS:
                    // Once the old stream has ended, a new phone live starts.
                    startLive(1);
                    break;
                case FAIL:
                    ToastUtils.show(context, "请求失败请重试");
                    break;

            }
        }));

    }

    /**
     * 查询剩余流量
     */
    private void loadRestFlow() {
        // Shows the loading dialog and dismisses it when the result arrives. On success with a
        // non-empty data map, rest_flow is stored in restFlow. Otherwise restFlow keeps its
        // previous value, and a failure toasts the result's message.
        DialogHelper.getInstance().showLoading(this);
        ApiClient.getInstance().queryDevicePlan("HomeActivity", netEntity -> ApiClient.getInstance().handleResult(netEntity, resultCode -> {
            DialogHelper.getInstance().dismiss();
            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                Map<String, Object> resultMap = MapUtils.getMap(netEntity.getResultMap(), "data");
                if (resultMap.size() > 0) {
                    restFlow = MapUtils.getString(resultMap, "rest_flow");
                }
            } else {
                showToast(resultCode.getMessage());
            }
        }));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called here, so getIntent() in onStart keeps returning the launching
        // intent, not the new one.
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cached value is read first so onClick has a status while checkAuthStatus is still in
        // flight.
        authStatus = ProjectContext.frameManager.getString("auth");
        checkAuthStatus();
        // Detaches this activity from the notify service's message listeners.
        BaseContext.instance.removeNotifyListener(this);
        refreshUnreadDot();
    }

    @Override
    protected void onStart() {
        // The permissions are requested on every start, under the request code shown.
        super.onStart();
        //动态申请存储、定位、电话、相机、录音权限
        AndroidUtils.requestPermissions(HomeActivity.this, 4371, Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A mall launch extra or a checked tab 1 wins: the mall is shown with tab 1 checked. The
        // extra is then blanked, so later calls to onStart fall through to the checked tab.
        if ("intent_start_mall".equals(getIntent().getStringExtra("intent_start_mall"))
                || bottomNavView.isTab1Checked()) {//选中
            showFragment(2);
            bottomNavView.setItemTabCheck(1);
            getIntent().putExtra("intent_start_mall", "");
        } else {

            // Otherwise the fragment for the checked tab is shown again. When tab 2 is checked
            // nothing changes, and in every other case home (index 1) is shown with tab 0 checked.
            if (bottomNavView.isTab3Checked()) {
                showFragment(3);
                bottomNavView.setItemTabCheck(3);
            } else if (bottomNavView.isTab4Checked()) {
                showFragment(4);
                bottomNavView.setItemTabCheck(4);
            } else if (!bottomNavView.isTab2Checked()) {
                showFragment(1);
                bottomNavView.setItemTabCheck(0);
            }

        }

    }

    private void showLiveDialog() {

        // Builds a new sheet on each call instead of reusing the previous one.
        liveDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View contentView = LayoutInflater.from(this).inflate(R.layout.select_live_dialog, null);
        liveDialog.setContentView(contentView);
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // The sheet width is the screen width in pixels minus DensityUtils.dp2px(this, 1f).
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(this, 1f);
        liveDialog.findViewById(R.id.ll_device_live).setOnClickListener(this);
        liveDialog.findViewById(R.id.ll_phone_live).setOnClickListener(this);
        liveDialog.findViewById(R.id.iv_close).setOnClickListener(this);
        // The changed params are applied back before show so the new width takes effect.
        contentView.setLayoutParams(layoutParams);
        liveDialog.setCanceledOnTouchOutside(true);
        liveDialog.getWindow().setGravity(Gravity.BOTTOM);
        liveDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        liveDialog.show();

    }

    /**
     * Resolves the start-live screen by class name at run time. If the class is absent, the
     * exception is printed and nothing opens. Callers here pass live_type 0 for a device live and
     * 1 for a phone live.
     */
    private void startLive(int live_type) {
        try {
            Class<?> clazz = Class.forName("com.selvomex.live.activity.StartLiveActivity");
            Intent intent = new Intent(HomeActivity.this, clazz);
            intent.putExtra("live_type", live_type);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    //按类名启动activity
    private void startActivityByName(String activityFullName) {
        // Starts an activity found only by its full class name. A missing class prints the
        // exception and starts nothing.
        try {
            Class<?> clazz = Class.forName(activityFullName);
            Intent intent = new Intent(HomeActivity.this, clazz);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(String msg) {
        // Incoming notify messages are only logged.
        LogUtils.info("HomeActivity", "msg: " + msg);
    }

}
