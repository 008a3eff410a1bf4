/*
 * Collects the Wi-Fi name and password to give to a device being set up, and sends them down the
 * configuration path for its type. The device type comes from DeviceBindChecker and the target id
 * from the intent. onResume fills the fields from the phone's current 2.4 GHz connection or from
 * saved history, and asks smart devices that are not on 2.4 GHz to switch networks. The send
 * button checks that the user-id prefix, SSID and password fit in 70 GBK bytes. Gateways and the
 * G3 series then get a SET_WIFI command through the API; other devices have the password saved
 * locally and continue to the smart-connect or sound-wave screen.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.db.WifiPwdDao;
import com.welnetra.common.dialog.WifiListDialog;
import com.welnetra.common.util.DeviceInfoUtil;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

/**
 * 配网
 */
public class DeviceWifiSetActivity extends BaseActivity {
    /**
     * ssid 名称 输入框
     */
    private TextView wifiNameView;
    /**
     * ssid 密码 输入框
     */
    private EditText wifiPwdView;

    /**
     * wifi 密码 保存
     */
    private WifiPwdDao wifiHistoryStore;

    /**
     * 导航栏
     */
    private CommonNavBar navBar;

    /**
     * 设备 id
     */
    private String deviceId;

    public boolean permissionDenied;
    /**
     * GBK byte length of the user id, counted in the 70-byte limit. It is set in onResume when
     * connected on 2.4 GHz and after a pick from the Wi-Fi list, and stays 0 until then.
     */
    private int pwdPrefixLength;
    /**
     * GBK byte length of the SSID; the send button recomputes it before every length check.
     */
    private int ssidLength;
    /**
     * Device type being bound, read once in initView and tested by every routing decision below.
     */
    private DeviceType deviceInfo;

    /**
     * 提示 获取到的手机 wifi 是5G 网络
     */
    private void showWifi5GDialog() {
        DialogHelper.getInstance().showConfirmDialog(this,
                getResources().getString(R.string.wifi_5G_title),
                getResources().getString(R.string.wifi_5G_tips),
                getResources().getString(R.string.setting_sign_out_cancel),
                getResources().getString(R.string.reset_wifi),
                Boolean.FALSE,
                buttonType -> {
                    // Only the right button acts. Without the Wi-Fi and location permissions it
                    // requests them with code 4371 and returns, and onRequestPermissionsResult
                    // continues from there. With them, smart devices open the system Wi-Fi
                    // settings.
                    if (buttonType == DialogHelper.ButtonType.RIGHT) {
                        if (!checkPermissions(4371,
                                Manifest.permission.ACCESS_WIFI_STATE,
                                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest
                                        .permission.ACCESS_FINE_LOCATION)) {
                            return;
                        }
                        //复位配网
                        if (DeviceType.isSmart(deviceInfo))
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }

                }
        );
    }

    /**
     * 打开帮助页面
     */
    private void openHelpPage() {
        Intent help = new Intent(this, BrowserActivity.class);
        help.putExtra("intent_string", ApiClient.getInstance().helpUrl);
        startActivity(help);
    }

    /**
     * 打开wifi 列表
     */
    private void openWifiList() {
        // The list dialog receives the device type, and refresh is called after the dialog is
        // shown.
        WifiListDialog wifiListDialog = new WifiListDialog(this, deviceInfo);
        wifiListDialog.show();
        wifiListDialog.refresh();
        wifiListDialog.setCallback(result -> {
            // Picking a network fills the SSID, restores any saved password for it, and recomputes
            // the byte lengths used by the send check.
            wifiNameView.setText(result.SSID);
            wifiPwdView.setText(wifiHistoryStore.queryPwd(wifiNameView.getText().toString()));
            try {
                final String userId = "" + AccountManager.getInstance().getUserId();
                final byte[] userIdLength = userId.getBytes("GBK");
                pwdPrefixLength = userIdLength.length;
                ssidLength = wifiNameView.getText().toString().getBytes
                        ("GBK").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        });
    }


    private boolean hasSavedWifi;
    private ArrayList<Map<String, Object>> savedWifiList;

    /**
     * Stores the entered password under the SSID, updating the existing row when the SSID is in
     * the list loaded by onResume and inserting a row otherwise, then opens the device-specific
     * connect screen.
     */
    private void goToConnect() {
        if (savedWifiList != null) {
            for (int i = 0; i < savedWifiList.size(); i++) {
                if (wifiNameView.getText().toString().equals(savedWifiList.get
                        (i)
                        .get("ssidName"))) {
                    hasSavedWifi = true;
                }
            }
        }
        if (hasSavedWifi) {
            wifiHistoryStore.updatePwd
                    (wifiPwdView.getText().toString(), wifiNameView.getText().toString());
        } else {
            wifiHistoryStore.save(wifiNameView.getText().toString(), wifiPwdView.getText()
                    .toString());
        }
        // Smart devices need the phone itself on 2.4 GHz, so a missing connection or another band
        // stops here with a toast; by then the password has already been saved.
        if (DeviceType.isSmart(deviceInfo)) {
            WifiInfo wifiInfo = AndroidUtils.getWifiInfo(ProjectContext.appContext);
            if (wifiInfo == null || !DeviceInfoUtil.isWifi24GHz(wifiInfo.getFrequency())) {
                showToast(getString(R.string.device_on_supper));
                return;
            }

            Intent mIntent = new Intent(this, DeviceSmartConnectActivity.class);
            mIntent.putExtra("WIFI_NAME", wifiNameView.getText().toString());
            mIntent.putExtra("WIFI_PASSWORD", wifiPwdView.getText().toString());
            startActivity(mIntent);
        } else {
            // Devices that are not smart receive the SSID and password through the sound-wave
            // screen.
            Intent intent = new Intent(this, DeviceSonicWaveSendActivity.class);
            intent.putExtra(DeviceSonicWaveSendActivity.EXTRA_SSID, wifiNameView.getText().toString());
            intent.putExtra(DeviceSonicWaveSendActivity.EXTRA_SSID_PWD, wifiPwdView.getText().toString());
            startActivity(intent);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_wifiset;
    }

    @Override
    protected void initParams() {
        if (deviceInfo != null) {
            // Chooses the reset or connect title from the device type.
            navBar.setTitle(context.getString(deviceInfo.isResultWifi() ? R.string
                    .Text_DeviceWIFISet_ResetWIFI : R.string
                    .Text_DeviceWIFISet_ConnectWIFI));
            navBar.setTitle(context.getString(R.string.Text_DeviceWIFISet_ConnectWIFI));
        }
    }

    @Override
    protected void initView() {
        // Asks for the soft keyboard to be shown whenever the window gets focus, so the fields can
        // be typed into at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        wifiHistoryStore = new WifiPwdDao(this);

        deviceId = getIntent().getStringExtra("intent_string");
        deviceInfo = DeviceBindChecker.getInstance().getDevice();

        // Without a device type the rest of setup is skipped, and the nav bar, fields and click
        // listeners are left unset.
        if (deviceInfo == null) {
            logMessage("设备类型为空");
            return;
        }
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back,
                R.drawable.select_btn_nav_icon_home, "");
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                AndroidUtils.hideSoftInput(this);
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                ActivityStack.getInstance().returnToActivity(HomeActivity.class);
            }
        });
        // Q2P devices get their own prompt text, set before the prompt is recolored below.
        if (DeviceType.Q2P == deviceInfo) {
            viewFinder.setText(R.id.tv_prompt, getString(R.string.q2pro_wifi_support));
        }
        wifiNameView = (TextView) viewFinder.getView(R.id.et_wifi_name);
        wifiPwdView = (EditText) viewFinder.getView(R.id.et_wifi_pwd);

        //打开wifi 列表
        viewFinder.setOnClickListener(R.id.iv_wifi_list, this);
        //发送wifi 指令
        viewFinder.setOnClickListener(R.id.tv_send_wifi, this);

        //显示 wifi 密码
        viewFinder.setOnCheckedChangeListener(R.id.chk_show_pwd, (buttonView, isChecked) -> wifiPwdView.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance()));

        //修改字体颜色
        TextView getString = (TextView) viewFinder.getView(R.id.tv_prompt);
        SpannableString msp = new SpannableString(getString.getText().toString());
        // Colors the prompt from character 13 to its end with the primary color.
        msp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.default_colorPrimary)), 13, msp.length(), Spannable
                .SPAN_INCLUSIVE_INCLUSIVE);
        getString.setText(msp);
        String text = getString(R.string.Text_DeviceWIFISet1_tips);
        SpannableString tips = new SpannableString(text);
        // The last four characters of the help tip become a link to the help page;
        // LinkMovementMethod is needed for the span to receive taps.
        tips.setSpan(new ClickableActionSpan(v -> openHelpPage()), text.length() - 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tips.setSpan(new ForegroundColorSpan(ContextCompat.getColor
                (this,
                        R.color
                                .default_colorPrimary)), text.length() - 4, text
                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewFinder.setText(R.id.tv_help, tips);
        ((TextView) viewFinder.getView(R.id.tv_help)).setMovementMethod(LinkMovementMethod
                .getInstance());
    }

    @Override
    protected void initStatusBar() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_wifi_list) {
            // The list button works only while on Wi-Fi; smart devices go to the system settings,
            // others to the in-app list.
            if (AndroidUtils.isWifiConnected(this)) {
                if (!checkPermissions(4371,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest
                                .permission.ACCESS_FINE_LOCATION)) {
                    return;
                }
                if (DeviceType.isSmart(deviceInfo)) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } else {
                    openWifiList();
                }
            } else {
                showToast(getString(R.string.wifi_connect_fail));
            }
        } else if (i == R.id.tv_send_wifi) {
            // pwdArr starts empty, so the length check still runs if encoding throws.
            byte[] pwdArr = new byte[0];
            try {
                pwdArr = wifiPwdView.getText().toString().getBytes("GBK");
                // An SSID containing Chinese characters counts its GBK length twice; for example,
                // a two-character Chinese name is 4 GBK bytes and counts as 8, while an ASCII SSID
                // counts once.
                if (PhoneUtils.containsChinese(wifiNameView.getText().toString()))
                    ssidLength = wifiNameView.getText().toString().getBytes
                            ("GBK").length * 2;
                else
                    ssidLength = wifiNameView.getText().toString().getBytes
                            ("GBK").length;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (PhoneUtils.isEmpty(wifiNameView.getText())) {
                showToastRes(R.string.wifi_name_empty);
            } else if ((pwdPrefixLength + ssidLength + pwdArr.length) > 70) {
                showToastRes(R.string.wifi_name_pwd_too_long);
            } else {
                // Gateways and G3 series devices take the credentials over the API. Other devices
                // go through goToConnect unless their tag is "G3", in which case nothing happens.
                if (DeviceType.isGateway(deviceInfo) || DeviceType.isG3Series(deviceInfo))
                    sendWifiConfig(wifiNameView.getText().toString().trim()
                            , wifiPwdView.getText().toString().trim());
                else if (!"G3".equals(deviceInfo.getDeviceTAG()))
                    goToConnect();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4371) {
            // One denied permission is enough to mark the request as denied and skip the
            // follow-up.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    permissionDenied = true;
                    break;
                }
            }
            // With every permission granted, it repeats what the list button would have done.
            if (!permissionDenied) {
                if (DeviceType.isSmart(deviceInfo))
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                else {
                    openWifiList();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final WifiInfo wifiInfo = AndroidUtils.getWifiInfo(ProjectContext.appContext);
        // Reloaded on every resume, so goToConnect and the fallback prefill see the current
        // history.
        savedWifiList = wifiHistoryStore.queryAll();
        // When not on 2.4 GHz, smart devices get the reset prompt. Others prefill the SSID from
        // the last row of the saved list, and its password, when those values are not empty.
        if (wifiInfo == null || !DeviceInfoUtil.isWifi24GHz(wifiInfo.getFrequency())) {

            if (DeviceType.isSmart(deviceInfo))
                showWifi5GDialog();
            else {
                if (wifiNameView != null && savedWifiList.size() >= 1) {
                    String ssid = (String) savedWifiList.get(savedWifiList.size() - 1)
                            .get("ssidName");
                    if (!PhoneUtils.isEmpty(ssid))
                        wifiNameView.setText(ssid);
                    String queryPwd = wifiHistoryStore.queryPwd(ssid);
                    if (!PhoneUtils.isEmpty(queryPwd))
                        wifiPwdView.setText(queryPwd);
                }
            }
        } else {//当前是否连上wifi所显示的ssid 去库里找有没有对应的密码
            final String ssidName = wifiInfo.getSSID();
            // WifiInfo returns the SSID wrapped in double quotes when it decodes as UTF-8, so the
            // first and last characters are cut; for example, "Home" in quotes becomes Home.
            String ssidArea = ssidName.substring(1, ssidName.length() - 1);
            if (!PhoneUtils.isEmpty(ssidArea))
                viewFinder.setText(R.id.et_wifi_name, ssidArea);
            final String userId = "" + AccountManager.getInstance().getUserId();
            final byte[] userIdLength;
            try {
                userIdLength = userId.getBytes("GBK");
                pwdPrefixLength = userIdLength.length;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // Restores a saved password for the connected SSID; with none saved, the field keeps
            // its current text.
            String queryPwd = wifiHistoryStore.queryPwd(ssidArea);
            if (!PhoneUtils.isEmpty(queryPwd))
                viewFinder.setText(R.id.et_wifi_pwd, queryPwd);
        }
    }

    /**
     * 发送 输入的 wifi
     */
    public void sendWifiConfig(String wifiName, String wifiPwd) {
        // registerMediaListener is paired with stopPlayback at the start of the callback, which
        // runs for every result.
        registerMediaListener();
        ApiClient.getInstance().uploadDeviceData("DeviceWifiSetActivity", deviceId, CommandBuilder.buildMapCommand("SET_WIFI", new String[]{"wifi_name", "wifi_pwd"}, wifiName, wifiPwd),
                result -> ApiClient.getInstance().handleResult(result, resultCode -> {
                    stopPlayback();
                    // Success shows the server message and finishes with RESULT_OK; failure shows
                    // the message and keeps the screen open for another try.
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        showToast(resultCode.getMessage());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast(resultCode.getMessage());
                    }
                }));
    }

    /**
     * Forwards span clicks to the given listener. updateDrawState sets only the text color and
     * does not call the base class, so the link is drawn without the default underline.
     */
    class ClickableActionSpan extends ClickableSpan {
        private final View.OnClickListener listener;

        public ClickableActionSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.second_text_color));
        }
    }

}
