/*
 * Runs a 120-second countdown while a wireless device joins the network, and polls the server on
 * every fifth second until the device reports success or time runs out. A Handler reposts tickTask
 * once a second. onResume and onPause start and stop it, and the finished flag keeps a later
 * resume from restarting it once the outcome is settled. When DeviceManager2 marks a WiFi reset
 * each poll goes through queryWifiStatus, otherwise through queryConnectStatus, and both pass a
 * positive answer to onDeviceBound. Expiry leads to onCountdownExpired, which shows a
 * retry-or-cancel dialog that cannot be dismissed.
 */
package device.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.widget.image.GifView;

import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;

import device.R;
import com.welnetra.common.bean.DeviceType;
import device.manager.DeviceManager2;

import java.util.HashMap;

public class WirelessDeviceCheckBind extends BaseActivity {

    private CommonNavBar navBar;
    /**
     * Seconds left. The label shows this value before the first tick, and each tick decrements it
     * first, so the label reads 120, 119, and so on down to 0.
     */
    private int countdown = 120;
    private Handler handler = new Handler();
    /**
     * Set by pauseCountdown; tick checks it before posting the next tick.
     */
    private boolean paused = false;
    /**
     * Once true, resumeCountdown does nothing, so coming back to this screen after a result or a
     * timeout does not start a new countdown.
     */
    private boolean finished = false;
    /**
     * Kept as one instance so that removeCallbacks cancels exactly the Runnable that was posted.
     */
    private Runnable tickTask = () -> tick();
    private boolean isReset;
    private String macId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wirelessdevice_checkbind;
    }

    @Override
    protected void initView() {
        navBar = viewHolder.getView(R.id.CommonNavBar);
        navBar.setRightIconAndTitle(R.drawable.select_nav_gohome, "");
        navBar.setOnNavBarClick((action)->{
            if(action== NavBarPosition.LEFT_FIRST){
                finish();
            }else if(action== NavBarPosition.RIGHT_FIRST){
                ActivityStack.getInstance().finishAllExcept(com.lanmenex.android.ui.activity.MainActivity.class);
            }
        });
        // The string resource takes the remaining seconds as its format argument, and each tick
        // formats it the same way.
        String countdownText=getString(R.string.WirelessDevice_text_3,countdown);
        viewHolder.setText(R.id.DeviceNetConnect_CountDown, (CharSequence) countdownText);
        GifView gv = viewHolder.getView(R.id.WDevice_GV);
        int i = DeviceManager2.getInstance().getDeviceType().getWifiConnectGif();
        // A device type that reports 0 has no gif of its own, so the default wifi_setup animation
        // is used.
        gv.setMovieResource(i == 0 ? R.raw.wifi_setup : i);
    }

    @Override
    protected void initData() {
        // Read once here. The title, tick's choice of status query and onDeviceBound's choice of
        // next screen all depend on it.
        isReset = DeviceManager2.getInstance().isResetWifi();
        navBar.setTitle(resources.getString(isReset ? R.string.Text_DeviceWIFISet_ResetWIFI : R.string.Text_DeviceWIFISet_ConnectWIFI));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen stays on only while the activity is in the foreground; onPause clears the
        // flag.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        resumeCountdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pauseCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so that nothing runs on the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        handler=null;
    }

    private void resumeCountdown(){
        if(finished)return;
        paused=false;
        // The first tick comes one second after resume, so after a pause the countdown carries on
        // from the value where it stopped.
        handler.postDelayed(tickTask,1000);
    }
    private void pauseCountdown(){
        paused=true;
        handler.removeCallbacks(tickTask);
    }
    private void tick(){
        //倒计时
        countdown--;
        String countdownText=getString(R.string.WirelessDevice_text_3,countdown);
        viewHolder.setText(R.id.DeviceNetConnect_CountDown, (CharSequence) countdownText);
        // Queries fire when the decremented value is a multiple of 5: at 115, 110 and so on down
        // to 0. A full run therefore sends 24 queries.
        if(countdown%5==0){
            if(isReset){
                queryWifiStatus();
            }else{
                queryConnectStatus();
            }
        }
        // The next tick is posted before the expiry check. At 0, onCountdownExpired calls
        // pauseCountdown, which removes that pending tick and ends the loop.
        if(!paused){
            handler.postDelayed(tickTask,1000);
        }
        if(countdown<=0){
            onCountdownExpired();
        }
    }
    private void queryConnectStatus() {
        ApiClient.getInstance().queryHomeInfo("checkStatus", entity->ApiClient.getInstance().handleResult(entity,r->{
            if(r== ResultCode.SUCCESS){
                // bind_status is read from "data", but device_id is read from the top level of the result.
                HashMap<String,Object> map=MapUtils.getMap(entity.getResultMap(),"data");
                String status = MapUtils.getString(map, "bind_status");
                // An empty status, or any value other than "1" or "0", is ignored, and polling
                // continues on the next fifth tick.
                if(!PhoneUtils.isEmpty(status)){
                    if("1".equals(status)){//绑定成功，跳转到命名界面
                        onDeviceBound(MapUtils.getString(entity.getResultMap(),"device_id"));
                    }else if("0".equals(status)){
                        // A "0" status ends the flow: the countdown stops for good, and the
                        // server's own message is shown before the user returns to the main
                        // screen.
                        pauseCountdown();
                        finished=true;
                        //跳回主界面
                        DialogHelper.getInstance().showMessageDialog(this, MapUtils.getString(map, "message"), getString(R.string.confirm), false, (v)->{
                            ActivityStack.getInstance().finishAllExcept(com.lanmenex.android.ui.activity.MainActivity.class);
                        });
                    }
                }
            }
        }));
    }
    private void queryWifiStatus() {
        macId = DeviceManager2.getInstance().getMacId();
        // With no mac id the query is skipped. The countdown keeps running and tries again five
        // seconds later.
        if(TextUtils.isEmpty(macId))return;
        ApiClient.getInstance().queryDeviceData("checkSetWifiStatus", macId, entity->ApiClient.getInstance().handleResult(entity,r->{
            if(r== ResultCode.SUCCESS){
                HashMap<String,Object> map=MapUtils.getMap(entity.getResultMap(),"data");
                String online = MapUtils.getString(map, "online");
                if(!PhoneUtils.isEmpty(online)){
                    if("1".equals(online)){
                        // For a WiFi reset the mac id itself is passed on as the device id. Any
                        // other online value leaves polling running.
                        onDeviceBound(macId);
                    }else if("0".equals(online)){

                    }
                }
            }
        }));
    }
    private void onDeviceBound(String deviceId) {
        // Stopping the countdown first keeps further polls and the expiry dialog from firing while
        // the next screen is shown.
        pauseCountdown();
        finished=true;
        if(isReset){
            //跳回主界面
            DialogHelper.getInstance().showMessageDialog(this, getString(R.string.WirelessDevice_Dialog_ResetWifiSuccess),
                    getString(R.string.Common_Btn_Sure), false, (v)->{
                        // Keeps the main, device detail and device settings screens and closes
                        // every other activity.
                        ActivityStack.getInstance().finishAllExcept(com.lanmenex.android.ui.activity.MainActivity.class,DeviceDetailActivity.class,DeviceSettingActivity.class);
                    });
        }else{
            //跳转命名界面
            Intent intent = new Intent(this, DeviceUpdaeNameActivity.class);
            intent.putExtra("DEVICE_UUID", deviceId);
            intent.putExtra("DEVICE_TYPE", DeviceType.A2);
            intent.putExtra("IS_BIND", true);
            // The rename activity is started before the stack is trimmed and is named among the
            // screens kept, so the trim does not close it.
            startActivity(intent);
            ActivityStack.getInstance().finishAllExcept(com.lanmenex.android.ui.activity.MainActivity.class,DeviceUpdaeNameActivity.class);
        }
    }
    private void onCountdownExpired() {
        pauseCountdown();
        finished=true;
        showConnectFailedDialog();
    }


    private void showConnectFailedDialog() {
        // The dialog layout is inflated into a holder. Its two buttons are wired below before the
        // dialog is built around its root view.
        ItemViewHolder dialogBuilder = ItemViewHolder.create(this, R.layout.dialog_device_wificonnect_failed);
        dialogBuilder.setOnClickListener(R.id.tv_connect_retry, (v) -> {
            //返回声波发送界面重试
            DialogHelper.getInstance().dismiss();
            try {
                // The retry target is resolved by class name at runtime. If it cannot be found,
                // the stack trace is printed and this activity still finishes.
                ActivityStack.getInstance().backToActivity(Class.forName("device.ui.activity.SonicWaveSendActivity"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            finish();

        });
        dialogBuilder.setOnClickListener(R.id.tv_connect_cancel, (v) -> {
            //退回主界面
            try {
                DialogHelper.getInstance().dismiss();
                ActivityStack.getInstance().finishAllExcept(Class.forName("com.lanmenex.android.ui.activity.MainActivity"));
            } catch (ClassNotFoundException e) {
                LogUtils.logFailure(e);
            }
        });
        Dialog dialog = DialogHelper.getInstance().createDialog(this, dialogBuilder.getItemView());
        // Neither back nor a touch outside can dismiss it, so the user must choose retry or
        // cancel.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onClick(View view) {

    }
}
