/*
 * Fills the fields in initData from the connected network if a scan shows it on 2.4 GHz. Otherwise
 * it uses the last network saved in WifiPwdDao. The picker button needs a live Wi-Fi connection
 * and location and Wi-Fi permissions. The send button needs a non-empty SSID and at most 70 GBK
 * bytes for user id, SSID and password together; connectWifi then stores the password and opens
 * the next screen. userIdLength and length are shared by the prefill, the picker callback and the
 * send check.
 */
package device.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ToastUtils;

import com.welnetra.common.app.BaseContext;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.db.WifiPwdDao;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;

import device.R;
import device.manager.DeviceManager2;
import com.welnetra.common.dialog.WifiListDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import commonbase.widget.NavBarType;

/**
 * Collects the Wi-Fi name and password and hands them to SonicWaveSendActivity. Entered passwords
 * are stored per SSID by WifiPwdDao.
 */
public class DeviceWiFiSetActivity extends BaseActivity {

    private CommonNavBar navBar;
    private EditText  pwdEdit;
    public boolean hasPermissionDenied;
    /**
     * isResetMode picks the title; isSmartMode hides the Wi-Fi list button.
     */
    private boolean isSmartMode, isResetMode;  // 判断是否是智能配网模式
    private String deviceUuid;
    /**
     * GBK byte count of the user id as text; it stays 0 unless the connected-network prefill or
     * the picker sets it.
     */
    private int userIdLength;
    /**
     * SSID byte count for the 70-byte check; each send sets it again, and so does a pick from the
     * list.
     */
    private int length;
    private WifiPwdDao wifiConfig;
    /**
     * Saved networks loaded once in initData, each a map with the key "ssidName"; the last row is
     * the default.
     */
    private ArrayList<Map<String, Object>> ssidList;

    private EditText ssidEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_wifiset;
    }

    @Override
    protected void initView() {
       // Created here because initData queries it right after.
       wifiConfig = new WifiPwdDao(this);
        navBar = (CommonNavBar) viewHolder.getView(R.id.CommonNavBar);
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setRightIconAndTitle(R.drawable.select_nav_gohome, "");

        navBar.setOnNavBarClick(action -> {
            if (action == NavBarPosition.LEFT_FIRST) {
                AndroidUtils.hideKeyboard(this);
                finish();
            } else if (action == NavBarPosition.RIGHT_FIRST) {
                // The home icon closes every screen except MainActivity.
                ActivityStack.getInstance().finishAllExcept(com.lanmenex.android.ui.activity.MainActivity.class);
            }
        });
        ssidEdit = (EditText) viewHolder.getView(R.id.et_wifi_name);
        pwdEdit = (EditText) viewHolder.getView(R.id.et_wifi_pwd);
        viewHolder.setOnClickListener(R.id.iv_wifi_list, this);
        viewHolder.setOnClickListener(R.id.tv_send_wifi, this);
        viewHolder.setOnCheckedChangeListener(R.id.chk_show_pwd, (buttonView, isChecked) -> {
            // The checkbox switches the password between shown and masked and swaps its own label
            // to match.
            pwdEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            viewHolder.setText(R.id.chk_show_pwd, (CharSequence) resources.getString(isChecked ? R.string.Btn_DeviceWIFISet_HidenPwd : R.string.Btn_DeviceWIFISet_ShowPwd));
        });
    }

    @Override
    protected void initData() {
        isResetMode = DeviceManager2.getInstance().isResetWifi();
        isSmartMode = getIntent().getBooleanExtra("is_smart_mode", false);
        deviceUuid = getIntent().getStringExtra("DEVICE_UUID");

        navBar.setTitle(resources.getString(isResetMode ? R.string.Text_DeviceWIFISet_ResetWIFI : R.string.Text_DeviceWIFISet_ConnectWIFI));
        viewHolder.setVisible(R.id.iv_wifi_list, !isSmartMode);
        WifiInfo wifiInfo= AndroidUtils.getWifiInfo(BaseContext.instance);
        ssidList=wifiConfig.queryAll();
        // isWifiInScanResults also requires the network to be in the 2.4 GHz band.
        if (wifiInfo != null && isWifiInScanResults(wifiInfo)) {  //当前已连WiFi判断是否存在WiFi列表中
                String ssid = wifiInfo.getSSID();
                // WifiInfo.getSSID returns the name in double quotes when it is valid UTF-8;
                // cutting the first and last character turns "\"Home\"" into Home.
                ssid = ssid.substring(1, ssid.length() - 1);
                ssidEdit.setText(ssid);
                try {
                    userIdLength = ((AccountManager.getInstance().getUserId() + "")).getBytes("GBK").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            String ssidPwd= wifiConfig.queryPwd(ssid);  //判断已连WiFi是否保存了密码
            if (!PhoneUtils.isEmpty(ssidPwd)){
                pwdEdit.setText(ssidPwd);
            }
        }else if (ssidList.size()>=1){      //否则默认显示最后一个保存密码的WiFi
            String ssidName= (String) ssidList.get(ssidList.size()-1).get("ssidName");
            if (!PhoneUtils.isEmpty(ssidName)){
                ssidEdit.setText(ssidName);
            }
            String ssidPwd=wifiConfig.queryPwd(ssidName);
            if (!PhoneUtils.isEmpty(ssidPwd)){
                pwdEdit.setText(ssidPwd);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_wifi_list) {
            // Without a Wi-Fi connection the picker is not opened, and a toast asks the user to
            // check Wi-Fi.
            if (!AndroidUtils.isWifiConnected(this)) {
                showToast("请检查wifi是否连接");
                return;
            }
            // Request code 0x1113 ties this call to onRequestPermissionsResult, which opens the
            // picker when no permission was denied.
            if (checkPermissions(0x1113, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showWifiPicker();
            }
        } else if (id == R.id.tv_send_wifi) {
                // Starts empty, so if encoding fails the password counts as zero bytes.
                byte[] pwdLength=new byte[0];
                try {
                     pwdLength = pwdEdit.getText().toString().getBytes("GBK");
                    // An SSID with any non-ASCII character counts double its GBK bytes: "Home"
                    // counts 4, and "家" (2 GBK bytes) also counts 4.
                    if (!ssidEdit.getText().toString().matches("\\p{ASCII}*")){
                        length = ssidEdit.getText().toString().getBytes("GBK").length*2;
                    } else {
                        length = ssidEdit.getText().toString().getBytes("GBK").length;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (PhoneUtils.isEmpty(ssidEdit.getText())) {
                    showToastRes(R.string.Toast_DeviceWIFISet_WiFINameNotNull);
                }else if (userIdLength+length+pwdLength.length>70){  // 用户ID、WiFi名称和密码的总字节数不能超过70
                    ToastUtils.showToast("wifi名称或密码过长");
                }else  {
                    connectWifi();
                }
        }
    }
    //连接wifi
    private boolean isSSIDMatchesConfigured;
    /**
     * Matches the SSID exactly and case-sensitively against the list loaded in initData, then
     * updates that entry or saves a new one.
     */
    private void connectWifi() {
        isSSIDMatchesConfigured = false;
        if (ssidList!=null){
        for (int i = 0; i < ssidList.size(); i++) {
            if (ssidEdit.getText().toString().equals(ssidList.get(i).get("ssidName"))) {
                isSSIDMatchesConfigured = true;
            }
        }
        }
            if (isSSIDMatchesConfigured) {
                // updatePwd takes the password first and the SSID second, the reverse of save
                // below.
                wifiConfig.updatePwd(pwdEdit.getText().toString(), ssidEdit.getText().toString());  //匹配上WiFi更新保存的WiFi密码
            } else {
                wifiConfig.save( ssidEdit.getText().toString(),pwdEdit.getText().toString());   //保存WiFi账号和密码
            }
        // The next screen receives the SSID and password as plain text extras.
        Intent sonicIntent = new Intent(DeviceWiFiSetActivity.this, SonicWaveSendActivity.class);
        sonicIntent.putExtra("WIFI_SSID", ssidEdit.getText().toString());
        sonicIntent.putExtra("WIFI_SSID_PWD", pwdEdit.getText().toString());
        startActivity(sonicIntent);
    }

    private void showWifiPicker() {
        // The dialog is built for the current device type. Picking a network fills the SSID and
        // any saved password, and recomputes the byte counts without doubling for non-ASCII names.
        WifiListDialog dialog = new WifiListDialog(this, DeviceManager2.getInstance().getDeviceType());
        dialog.show();
        dialog.refresh();
        dialog.setCallback(result -> {
            ssidEdit.setText(result.SSID);
            pwdEdit.setText(wifiConfig.queryPwd(ssidEdit.getText().toString()));
            try {
             userIdLength = ((AccountManager.getInstance().getUserId() + "")).getBytes("GBK").length;
             length = ssidEdit.getText().toString().getBytes("GBK").length;
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    } );
    }
    /**
     * 判断当前WIFI是否在搜索列表中且为2.4G频段
     */
    @SuppressLint("NewApi")
    private boolean isWifiInScanResults(WifiInfo wifiInfo) {
        WifiManager wifiManager = (WifiManager) BaseContext.instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        for (ScanResult result : scanResults) {
            // Matches on BSSID and unquoted SSID, ignoring case; the first match decides the
            // result.
            if (result.BSSID.equalsIgnoreCase(wifiInfo.getBSSID())
                    && result.SSID.equalsIgnoreCase(wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1))) {
                // Frequency is in MHz: 2437 counts as 2.4 GHz, 5180 does not; with no match the
                // method returns false.
                return result.frequency > 2400 && result.frequency < 2500;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0x1113) {
            for (int i = 0; i < grantResults.length; i++) {
                // Any denied permission sets the flag, and the picker stays closed while the flag
                // is set.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDenied = true;
                }
            }
            if (!hasPermissionDenied) {
                showWifiPicker();
            }
        }
    }
}
