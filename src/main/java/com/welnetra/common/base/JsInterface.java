/*
 * Bridges an embedded web page to native screens: methods marked @JavascriptInterface can be
 * called by page scripts to read session and device values, open native screens or further browser
 * pages, share to WeChat, start payments and ask for pictures. Before the page calls in, the host
 * supplies the activity, camera, device id, device type and flags through the setters, and the
 * bridge methods read that shared state. Most navigation methods build an Intent, clear the
 * hosting BrowserActivity's resumed flag and start the target; many also record the chosen device
 * type in DeviceBindChecker for the next screen. Results go back to the page as "javascript:" URLs
 * loaded into the web view, while picture and payment events are broadcast as NetEntity task ids
 * through BaseContext.
 */
package com.welnetra.common.base;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.LogUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.welnetra.common.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.api.PayManager;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.CameraSettingsActivity;
import com.welnetra.common.ui.activity.DeviceScanCodeActivity;
import com.welnetra.common.ui.activity.DeviceSettingsActivity;
import com.welnetra.common.ui.activity.DeviceWifiSetActivity;
import com.welnetra.common.ui.activity.GatewayListActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.LockSettingsActivity;
import com.welnetra.common.ui.activity.LoginActivity;
import com.welnetra.common.ui.activity.SelectedSceneActivity;
import com.welnetra.common.ui.activity.SmartGatewayCfgActivity;
import com.welnetra.common.widget.CustomWebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class JsInterface {
    /**
     * Host screen used as the Context for intents, dialogs and toasts; only setActivity assigns
     * it, so it must be set before the page calls any navigating, sharing, paying or dialog
     * method.
     */
    private BaseActivity activity;
    private CustomWebView webView;
    /**
     * Shared by several navigation methods; each one that uses it assigns a new Intent first, so
     * extras from an earlier call are not carried over.
     */
    private Intent intent;
    private CameraBean camera;
    private DeviceType deviceType;
    private String deviceId;
    /**
     * Passed on as the "intent_boolean" extra whenever a new browser page is opened here.
     */
    private boolean infoMsg;
    private String url;
    private String alarmCount;
    /**
     * Request type handed to the page by getType; stays 0 until setReqType is called.
     */
    private int reqType;
    /**
     * Wi-Fi reset flag: sent on as "reset_wifi", copied into the DeviceType before Wi-Fi setup,
     * and in GATEWAY_CONFIG it makes the camera id the device id instead of the page's GID.
     */
    public boolean mIsSetWifi;

    /**
     * Keeps a loading dialog up for the length of a share: onStart shows it and each of the three
     * end callbacks dismisses it, so a new end callback must dismiss it as well or the dialog
     * stays open.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            DialogHelper.getInstance().showLoadingDialog(activity);
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            DialogHelper.getInstance().dismissDialog();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            DialogHelper.getInstance().dismissDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            DialogHelper.getInstance().dismissDialog();
        }
    };

    /**
     * Only the web view is fixed here; everything else arrives through the setters.
     */
    public JsInterface(CustomWebView webView) {
        this.webView = webView;
    }

    public void setAlarmCount(String alarmCount) {
        this.alarmCount = alarmCount;
    }

    public void setIsSetWiFi(boolean mIsSetWifi) {
        this.mIsSetWifi = mIsSetWifi;
    }

    public void setInfoMsg(boolean isInfoMsg) {
        this.infoMsg = isInfoMsg;
    }

    public void setReqType(int reqType) {
        this.reqType = reqType;
    }

    @JavascriptInterface
    public int getType() {
        return reqType;
    }

    public String getUrl() {
        return url;
    }

    @JavascriptInterface
    public String getcount() {
        return alarmCount;
    }

    @JavascriptInterface
    public String getResString(String res) {
        if ("TOKEN".equals(res)) {
            return AccountManager.getInstance().getToken();
        } else if ("PRODUCT_ID".equals(res)) {
            // Uses the set device id, or when it is null or empty falls back to the
            // "intent_device_Id" extra of the hosting activity's launch intent, the same rule as
            // getMacId.
            return StringChecks.isEmptyOrNullString(deviceId) ? activity.getIntent().getStringExtra("intent_device_Id") : deviceId;
        } else if ("DEVICE_ID".equals(res)) {
            // Reads deviceType, which only setDeviceType(DeviceType) assigns, so the host must set
            // it before the page asks for this key.
            return deviceType.getDeviceTAG();
        } else if ("SYSTEM_LA".equals(res)) {
            // 无论系统语言如何都返回中文
            AndroidUtils.getLanguage();
            return "cn";
        } else if ("APP_ID".equals(res)) {
            return "YOUR_APP_ID";
        }
        return "";
    }

    @JavascriptInterface
    public void onBack() {
        goBack();
    }

    @android.webkit.JavascriptInterface
    public void onBackPressed() {
        goBack();
    }

    @android.webkit.JavascriptInterface
    public String getAppId() {
        return "YOUR_APP_ID";
    }

    @android.webkit.JavascriptInterface
    public void openNewBrowser(String url, boolean isHideStatus) {
        LogUtils.logMessage("打开浏览器URL为" + url);
        intent = new Intent(activity, BrowserActivity.class);
        if (camera != null) {
            intent.putExtra("intent_bean", camera);
        }
        intent.putExtra("intent_string", url);
        // The device id extra is left out when the id is null or empty.
        if (!StringChecks.isEmptyOrNullString(this.deviceId)) {
            intent.putExtra("intent_device_Id", this.deviceId);
        }
        intent.putExtra("reset_wifi", mIsSetWifi);
        intent.putExtra("intent_boolean", infoMsg);
        intent.putExtra("IS_SCREAM", isHideStatus);
        // The hosting BrowserActivity's resumed flag is cleared before it is covered by the new
        // screen, a step repeated before most navigations in this class.
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).resumed = false;
        }
        activity.startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public void openNewBrowser(String url) {
        LogUtils.logMessage("打开浏览器URL为" + url);
        intent = new Intent(activity, BrowserActivity.class);
        if (camera != null) {
            intent.putExtra("intent_bean", camera);
        }
        intent.putExtra("intent_string", url);
        if (!StringChecks.isEmptyOrNullString(this.deviceId)) {
            intent.putExtra("intent_device_Id", this.deviceId);
        }
        intent.putExtra("reset_wifi", mIsSetWifi);
        intent.putExtra("intent_boolean", infoMsg);
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).resumed = false;
        }
        activity.startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public void toShare(String json) {
        LogUtils.logTagged("JSInterface", "json: " + json);
        HashMap<String, Object> map = new HashMap<>();
        try {
            map = JsonUtil.parseMap(json);
            // Each value is cast to String, so the keys must hold JSON strings; only the
            // JSONException from parsing is caught below.
            String type = (String) map.get("TYPE");
            String title = (String) map.get("TITLE");
            String desc = (String) map.get("DESC");
            String logo = (String) map.get("LOGO");
            String image = (String) map.get("IMAGE");
            String wxUrl = (String) map.get("URL");

            if ("SHARE_WX_CHAT".equals(type) || "SHARE_WX_MOMENT".equals(type)) {
                UMWeb web = new UMWeb(wxUrl, title, desc, new UMImage(activity, image));
                new ShareAction(activity).withMedia(web).setPlatform("SHARE_WX_CHAT".equals(type) ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener).share();
            } else if ("SHARE_WX_CHAT_IMAGE".equals(type) || "SHARE_WX_MOMENT_IMAGE".equals(type)) {
                UMImage img = new UMImage(activity, image);
                new ShareAction(activity).withMedia(img).setPlatform("SHARE_WX_CHAT_IMAGE".equals(type) ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener).share();
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed, and no share is started.
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void cloudVideoTrial(String url) {
        // Broadcasts the same "pay_succ" task id that notifyPaySuccess sends after a finished
        // payment.
        NetEntity entity = new NetEntity();
        entity.setTaskId("pay_succ");
        BaseContext.instance.sendNetEntity(entity);
    }

    public void setCamera(CameraBean bean) {
        this.camera = bean;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceType(String type) {
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @android.webkit.JavascriptInterface
    public void toNativePage(String page, String extra) {
        LogUtils.d("H5跳转原生：page=" + page + ", ext=" + extra);
        if ("LOGIN".equals(page)) {
            AccountManager.getInstance().clearUserData(true);
            // Started from the application context rather than an activity, which requires the
            // FLAG_ACTIVITY_NEW_TASK added below.
            intent = new Intent(BaseContext.instance, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  //设置新的task
            if (activity instanceof BrowserActivity) {
                ((BrowserActivity) activity).resumed = false;
            }
            BaseContext.instance.startActivity(intent);
            // Runs after the login screen is started, so the login screen ends up as the only
            // activity left on the stack.
            ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
        } else if ("MALL_HOME".equals(page)) {
            intent = new Intent(activity, HomeActivity.class);
            if (extra != null) {
                intent.putExtra("intent_string", extra);
            }
            // Same extras as openMall(String); the two must stay in step.
            intent.putExtra("intent_start_mall", "intent_start_mall");
            if (activity instanceof BrowserActivity) {
                ((BrowserActivity) activity).resumed = false;
            }
            activity.startActivity(intent);
        } else if ("DEVICE_SCAN".equals(page)) {
            Intent scanIntent = new Intent(activity, DeviceScanCodeActivity.class);
            if (!StringChecks.isEmptyOrNullString(extra)) {
                scanIntent.putExtra("device_type_str", extra);
            }
            if (activity instanceof BrowserActivity) {
                ((BrowserActivity) activity).resumed = false;
            }
            activity.startActivity(scanIntent);
        } else if ("DEVICE_ADD".equals(page)) {
            Intent bindIntent = new Intent(activity, SelectedSceneActivity.class);
            bindIntent.putExtra("IS_BIND", true);
            DeviceBindChecker.getInstance().setDevice(DeviceType.getDeveiceType(extra));//记录当前添加的设备类型
            if (activity instanceof BrowserActivity) {
                ((BrowserActivity) activity).resumed = false;
            }
            activity.startActivity(bindIntent);
        } else if ("DEVICE_WIFI".equals(page)) {
            // An unknown type string gives null, and then only a log line is written and no screen
            // opens.
            DeviceType deviceType = DeviceType.getDeveiceType(extra);
            if (deviceType != null) {
                deviceType.setResultWifi(mIsSetWifi);
                if (deviceId != null) {
                    deviceType.setDeviceUUID(deviceId);
                }
                DeviceBindChecker.getInstance().setDevice(deviceType);//记录当前配置wifi的设备类型
                if (activity instanceof BrowserActivity) {
                    ((BrowserActivity) activity).resumed = false;
                }
                activity.startActivity(new Intent(activity, DeviceWifiSetActivity.class));
            } else {
                LogUtils.logTagged("JSInterface", "is not fond type");
            }
        } else if ("DEVICE_SET".equals(page)) {
            // Picks the settings screen from the type: gateway child devices get
            // DeviceSettingsActivity, LOCK gets LockSettingsActivity, and every other type gets
            // CameraSettingsActivity.
            intent = DeviceType.isGatewayCildDevice(DeviceType.getDeveiceType(extra)) ? new Intent(activity, DeviceSettingsActivity.class) :
                    (DeviceType.LOCK == (DeviceType.getDeveiceType(extra)) ? new Intent(activity, LockSettingsActivity.class) : new Intent(activity, CameraSettingsActivity.class));
            if (camera != null) {
                intent.putExtra("intent_bean", camera);
            }
            intent.putExtra("IS_BIND", true);
            DeviceBindChecker.getInstance().setDevice(DeviceType.getDeveiceType(extra));//记录当前设备类型
            if (activity instanceof BrowserActivity) {
                ((BrowserActivity) activity).resumed = false;
            }
            activity.startActivity(intent);
        } else if ("GATEWAY_LIST".equals(page)) {
            intent = new Intent(activity, GatewayListActivity.class);
            intent.putExtra("device_type", extra);
            DeviceBindChecker.getInstance().setDevice(DeviceType.getDeveiceType(extra));//记录当前设备类型
            if (activity instanceof BrowserActivity) {
                ((BrowserActivity) activity).resumed = false;
            }
            activity.startActivity(intent);
        } else if ("GATEWAY_CONFIG".equals(page)) {
            try {
                Map<String, Object> map = JsonUtil.parseMap(extra);
                intent = new Intent(activity, SmartGatewayCfgActivity.class);
                // Example: with extra {"GID":"g1","PID":"p1"} and mIsSetWifi false, device_id is
                // "g1" and device_type is "p1"; with mIsSetWifi true the id comes from the camera,
                // which must then be set.
                intent.putExtra("device_id", mIsSetWifi ? camera.getCameraId() : (String) map.get("GID"));
                intent.putExtra("device_type", (String) map.get("PID"));
                DeviceBindChecker.getInstance().setDevice(DeviceType.getDeveiceType((String) map.get("PID")));//记录当前配置wifi的设备类型
                if (activity instanceof BrowserActivity) {
                    ((BrowserActivity) activity).resumed = false;
                }
                activity.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("CALL_PHONE".equals(page)) {
            // Asks for confirmation first; only the right-hand button places the call, and the
            // dialog is dismissed whichever button is pressed. telCall does the same.
            DialogHelper.getInstance().showConfirmMessage(activity, activity.getString(R.string.call_phone),
                    activity.getString(R.string.setting_sign_out_cancel), activity.getString(R.string.Common_btn_Sure), false, type -> {
                        if (type == DialogHelper.ButtonType.RIGHT) {
                            Intent intent1 = new Intent(Intent.ACTION_CALL);
                            Uri data = Uri.parse("tel:" + extra);
                            intent1.setData(data);
                            if (activity instanceof BrowserActivity) {
                                ((BrowserActivity) activity).resumed = false;
                            }
                            // ACTION_CALL dials at once instead of opening the dialer, and it is
                            // started from the application context, hence FLAG_ACTIVITY_NEW_TASK.
                            BaseContext.instance.startActivity(intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                        DialogHelper.getInstance().dismissDialog();
                    });
        }
    }

    @android.webkit.JavascriptInterface
    public void toLogin() {
        // Does the same as the LOGIN branch of toNativePage: clear the user data, open login in a
        // new task and finish every other activity.
        AccountManager.getInstance().clearUserData(true);
        Intent intent = new Intent(BaseContext.instance, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  //设置新的task
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).resumed = false;
        }
        BaseContext.instance.startActivity(intent);
        ActivityStack.getInstance().finishAllExcept(LoginActivity.class);

    }

    @android.webkit.JavascriptInterface
    public void toHomePager() {
        // Starts HomeActivity with no extras.
        activity.startActivity(new Intent(activity, HomeActivity.class));
    }

    @android.webkit.JavascriptInterface
    public void toWifiPager(String deviceType) {
        DeviceType type = DeviceType.getDeveiceType(deviceType);
        if (type != null) {
            type.setResultWifi(mIsSetWifi);
            if (deviceId != null) {
                type.setDeviceUUID(deviceId);
            }
            DeviceBindChecker.getInstance().setDevice(type);//记录当前配置wifi的设备类型
            if (activity instanceof BrowserActivity) {
                ((BrowserActivity) activity).resumed = false;
            }
            activity.startActivity(new Intent(activity, DeviceWifiSetActivity.class));
        } else {
            LogUtils.logTagged("JSInterface", "is not fond type");
        }
    }


    @android.webkit.JavascriptInterface
    public void toSettingPager(String deviceType) {
        // Always opens CameraSettingsActivity whatever the type; the type string is only recorded
        // in DeviceBindChecker, and the camera extra is whatever setCamera last gave, possibly
        // null.
        Intent intent = new Intent(activity, CameraSettingsActivity.class);
        intent.putExtra("IS_BIND", true);
        intent.putExtra("intent_bean", camera);
        DeviceBindChecker.getInstance().setDevice(DeviceType.getDeveiceType(deviceType));//记录当前设备类型
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).resumed = false;
        }
        activity.startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public void toScanPager(String deviceType) {
        Intent intent = new Intent(activity, DeviceScanCodeActivity.class);
        if (!StringChecks.isEmptyOrNullString(deviceType)) {
            intent.putExtra("device_type_str", deviceType);
        }
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).resumed = false;
        }
        activity.startActivity(intent);
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).finish();
        }
    }

    @android.webkit.JavascriptInterface
    public void toAddDevicePager(String deviceType) {
        // Matches the DEVICE_ADD branch of toNativePage.
        Intent intent = new Intent(activity, SelectedSceneActivity.class);
        intent.putExtra("IS_BIND", true);
        DeviceBindChecker.getInstance().setDevice(DeviceType.getDeveiceType(deviceType));//记录当前添加的设备类型
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).resumed = false;
        }
        activity.startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public String getMacId() {
        // Same fallback as the PRODUCT_ID key: the set device id, or else the launch intent's
        // "intent_device_Id" extra.
        return StringChecks.isEmptyOrNullString(deviceId) ? activity.getIntent().getStringExtra("intent_device_Id") : deviceId;
    }

    @android.webkit.JavascriptInterface
    public int isConnectedWiFi() {
        // Returns 1 only when Wi-Fi connection info exists and has a non-empty BSSID, otherwise 0;
        // the page gets an int, not a boolean.
        WifiInfo connectionInfo = AndroidUtils.getWifiInfo(ProjectContext.instance);
        if (connectionInfo == null || StringChecks.isEmptyOrNullString(connectionInfo.getBSSID())) {
            return 0;
        } else {
            return 1;
        }
    }

    @android.webkit.JavascriptInterface
    public String getToken() {
        return AccountManager.getInstance().getToken();
    }

    @android.webkit.JavascriptInterface
    public String getUserId() {
        return AccountManager.getInstance().getUserId();
    }

    @android.webkit.JavascriptInterface
    public String getLang() {
        // 无论系统语言如何都返回中文
        AndroidUtils.getLanguage();
        return "cn";
    }

    @android.webkit.JavascriptInterface
    public void openMall(String extra) {
        // Opens HomeActivity with the "intent_start_mall" marker; extra is added as
        // "intent_string" only when it is not null.
        intent = new Intent(activity, HomeActivity.class);
        if (extra != null) {
            intent.putExtra("intent_string", extra);
        }
        intent.putExtra("intent_start_mall", "intent_start_mall");
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).resumed = false;
        }
        activity.startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public void openMall() {
        // Sets the shared initialized flag and then delegates with a null extra, so no
        // "intent_string" is sent.
        ProjectContext.instance.initialized = true;
        openMall(null);
    }

    @android.webkit.JavascriptInterface
    public void goPurchase(String purchaseUrl) {
        // Opens a browser page with only the URL and the infoMsg flag; unlike openNewBrowser it
        // passes no camera, device id or Wi-Fi flag.
        intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("intent_string", purchaseUrl);
        intent.putExtra("intent_boolean", infoMsg);
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).resumed = false;
        }
        activity.startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public String getProductId() {
        // Returns the tag of the DeviceType set through setDeviceType, the same value as
        // getResString("DEVICE_ID").
        return this.deviceType.getDeviceTAG();
    }

    @android.webkit.JavascriptInterface
    public String getDeviceType() {
        // Maps the device type to a category code, testing in this order so the first match wins:
        // OD or doorbell gives "2", I9MAX gives "3", the Q1 Pro, A5 or QT2 series give "4", and
        // anything else, including an unset type, falls through to "1".
        if (DeviceType.OD == deviceType || DeviceType.isDoorbell(deviceType)) {
            return "2";
        } else if (DeviceType.isI9MAX(deviceType)) {
            return "3";
        } else if (DeviceType.isQ1ProSeries(deviceType) || DeviceType.isA5Series(deviceType) || DeviceType.isQT2(deviceType))
            return "4";
        return "1";
    }

    @android.webkit.JavascriptInterface
    public String getDeviceTypeStr() {
        // Uses the camera's own device type rather than the deviceType field; empty string when no
        // camera is set.
        return camera != null ? camera.getDeviceType().getDeviceTAG() : "";

    }

    @android.webkit.JavascriptInterface
    public void goBack() {
        // A hosting browser handles the back step itself through goBackOrExit, while any other
        // activity is simply finished.
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).goBackOrExit();
        } else {
            activity.finish();
        }
    }

    @android.webkit.JavascriptInterface
    public void back(int type) {
        // Only type 1 sets the initialized flag first; every value then goes back the same way.
        if (type == 1) {
            ProjectContext.instance.initialized = true;
        }
        goBack();
    }

    @android.webkit.JavascriptInterface
    public void closePage() {
        LogUtils.d("CLOSE_PAGE");
        // Sets the initialized flag on every call, unlike back(int), which sets it only for type
        // 1.
        ProjectContext.instance.initialized = true;
        goBack();
    }

    @android.webkit.JavascriptInterface
    public void takePicture(String isBanner) {
        LogUtils.d("H5触发takePicture(isBanner)");
        // A null or empty argument counts as "0", and only exactly "1" picks the banner task; for
        // example "2" still broadcasts TAKE_PICTURE.
        String banner = (isBanner == null || isBanner.equals("")) ? "0" : isBanner;//1-banner调用
        NetEntity entity = new NetEntity();
        if (banner.equals("1")) {
            entity.setTaskId("TAKE_PICTURE_BANNER");
        } else {
            entity.setTaskId("TAKE_PICTURE");
        }
        BaseContext.instance.sendNetEntity(entity);
    }

    /**
     * H5触发chooseImg
     */
    @android.webkit.JavascriptInterface
    public void chooseImg(String isBanner) {
        // Same rule as takePicture(String): only "1" gives CHOOSE_IMG_BANNER, anything else,
        // including null or empty, gives CHOOSE_IMG.
        LogUtils.d("H5触发chooseImg(isBanner)");
        String banner = (isBanner == null || isBanner.equals("")) ? "0" : isBanner;//1-banner调用
        NetEntity entity = new NetEntity();
        if (banner.equals("1")) {
            entity.setTaskId("CHOOSE_IMG_BANNER");
        } else {
            entity.setTaskId("CHOOSE_IMG");
        }
        BaseContext.instance.sendNetEntity(entity);
    }

    @android.webkit.JavascriptInterface
    public void takePicture() {
        LogUtils.d("H5触发takePicture()");
        // Equivalent to takePicture with a non-banner argument.
        NetEntity entity = new NetEntity();
        entity.setTaskId("TAKE_PICTURE");
        BaseContext.instance.sendNetEntity(entity);
    }

    /**
     * H5触发chooseImg
     */
    @android.webkit.JavascriptInterface
    public void chooseImg() {
        LogUtils.d("H5触发chooseImg()");
        // Equivalent to chooseImg with a non-banner argument.
        NetEntity entity = new NetEntity();
        entity.setTaskId("CHOOSE_IMG");
        BaseContext.instance.sendNetEntity(entity);
    }

    /**
     * H5触发getStatusBarHeight
     */
    @android.webkit.JavascriptInterface
    public int getStatusBarHeight() {
        Resources resources = activity.getResources();
        // Looks up the platform's "status_bar_height" dimen by name; if it were absent the id
        // would be 0 and getDimensionPixelSize would throw Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    public void setImgFromApp(String base64) {
        // The argument goes into the script as it is, so the caller must pass a ready JavaScript
        // expression such as a quoted string.
        String imgUrl = "javascript:setImgFromApp(" + base64 + ")";
        LogUtils.d("图片结果<1>-上传：" + imgUrl);
        webView.loadUrl(imgUrl);
    }

    public void setImgFromApp(List<String> imgPath) {
        // A null or empty list sends nothing to the page.
        if (imgPath != null && imgPath.size() >= 1) {
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:setImgFromApp(");
            // One path is passed as a single argument and several are wrapped in an array; for
            // example the items 'a' and 'b' give javascript:setImgFromApp(['a','b']). Items are
            // not quoted here, so each must already be a JavaScript literal.
            if (imgPath.size() == 1) {
                sb.append(imgPath.get(0));
                sb.append(")");
            } else {
                sb.append("[");
                sb.append(imgPath.get(0));
                for (int i = 1; i < imgPath.size(); i++) {
                    sb.append(",");
                    sb.append(imgPath.get(i));
                }
                sb.append("])");
            }
            LogUtils.d("图片结果<2>-上传：" + sb.toString());
            webView.loadUrl(sb.toString());
        }
    }

    /**
     * 获取订单id
     * 参数一：orderId
     * 参数二：signs
     * 参数三：支付方式 mall_wechat_app、wechat_app 微信，mall_alipay_app、alipay_app 支付宝
     */
    @android.webkit.JavascriptInterface
    public void getOrderId(String orderId, String signs, String type) {
        // Maps the page's payment type to a code: mall_wechat_app 0, wechat_app 1, mall_alipay_app
        // 2, alipay_app 3; any other string leaves -1 and nothing happens.
        LogUtils.logMessage("orderId：" + orderId);
        int payMethod = -1;
        switch (type) {
            case "mall_wechat_app":
                payMethod = 0x00;
                break;
            case "wechat_app":
                payMethod = 0x01;
                break;
            case "mall_alipay_app":
                payMethod = 0x02;
                break;
            case "alipay_app":
                payMethod = 0x03;
                break;
        }
        switch (payMethod) {
            case 0x00:
                // Each method first checks that the matching payment client is installed and shows
                // a toast instead of paying when it is missing.
                if (AndroidUtils.isAppInstalled(activity, "com.tencent.mm")) {
                    payWechat(orderId, signs, "mall");
                } else {
                    activity.showToast(activity.getString(R.string.install_wechat));
                }
                break;
            case 0x01:
                if (AndroidUtils.isAppInstalled(activity, "com.tencent.mm")) {
                    payWechat(orderId, signs);
                } else {
                    activity.showToast(activity.getString(R.string.install_wechat));
                }
                break;
            case 0x02:
            case 0x03:
                if (AndroidUtils.isAppInstalled(activity, "com.eg.android.AlipayGphone")) {
                    // Both Alipay codes share this branch, and the code picks how success is
                    // reported: 0x02 gives "mall", 0x03 gives "service".
                    payAli(orderId, signs, payMethod == 0x02 ? "mall" : "service");
                } else {
                    activity.showToast(activity.getString(R.string.Please_install_Alipay_client));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 确认后拨打电话
     */
    @android.webkit.JavascriptInterface
    public void telCall(String tel) {
        DialogHelper.getInstance().showConfirmMessage(activity, activity.getString(R.string.call_phone), activity.getString(R.string.setting_sign_out_cancel), activity.getString(R.string.Common_btn_Sure), false, (DialogHelper.ButtonType type) -> {
            if (type == DialogHelper.ButtonType.RIGHT) {
                Intent intent1 = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + tel);
                intent1.setData(data);
                if (activity instanceof BrowserActivity) {
                    ((BrowserActivity) activity).resumed = false;
                }
                BaseContext.instance.startActivity(intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            DialogHelper.getInstance().dismissDialog();
        });
    }

    /**
     * 微信支付
     */
    private void payWechat(String orderId, String signs) {
        // Non-mall payments report success as "service".
        payWechat(orderId, signs, "service");
    }

    private void payWechat(String orderId, String signs, String payWay) {
        // Only a SUCCESS result reaches the page; every other result code is ignored here.
        PayManager.getInstance().pay(activity, orderId, signs, PayManager.PayType.WECHAT, (ApiResult.ResultCode code) -> {
            if (code == ApiResult.ResultCode.SUCCESS) {
                notifyPaySuccess(payWay);
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void payAli(String orderId, String signs) {
        // Same "service" default as payWechat(String, String).
        payAli(orderId, signs, "service");
    }

    private void payAli(String orderId, String signs, String payWay) {
        PayManager.getInstance().pay(activity, orderId, signs, PayManager.PayType.ALI, (ApiResult.ResultCode code) -> {
            if (code == ApiResult.ResultCode.SUCCESS) {
                notifyPaySuccess(payWay);
            }
        });
    }

    /**
     * 通知支付成功
     */
    private void notifyPaySuccess(String payWay) {
        // "mall" always reloads, calls mall_pay_success, broadcasts "pay_succ" and closes the
        // activity. For any other way the page is closed only when the current URL contains
        // ApiClient's payUrl and the text "pay"; otherwise the page is just reloaded and told
        // pay_success.
        LogUtils.i("JSInterface", "pay success way: " + payWay);
        if ("mall".equals(payWay)) {
            webView.reload();
            webView.loadUrl("javascript:mall_pay_success()");
            NetEntity entity = new NetEntity();
            entity.setTaskId("pay_succ");
            BaseContext.instance.sendNetEntity(entity);
            activity.finish();
        } else {
            String url = webView.getUrl();
            if (url.contains(ApiClient.getInstance().payUrl) && url.contains("pay")) {
                webView.reload();
                webView.loadUrl("javascript:pay_success()");
                NetEntity entity = new NetEntity();
                entity.setTaskId("pay_succ");
                BaseContext.instance.sendNetEntity(entity);
                activity.finish();
            } else {
                webView.reload();
                webView.loadUrl("javascript:pay_success()");
            }
        }
    }

    /**
     * 支付方式
     * 参数一：订单参数
     * 参数二：signs
     * 参数三：WECHAT 微信支付，ALI 支付宝支付
     */
    @android.webkit.JavascriptInterface
    public void toPay(String params, String signs, String type) {
        // Maps "WECHAT" to 0 and "ALI" to 1; any other type does nothing. Both go through the
        // two-argument helpers, so success is always reported as "service".
        int payMethod = -1;
        switch (type) {
            case "WECHAT":
                payMethod = 0x00;
                break;
            case "ALI":
                payMethod = 0x01;
                break;
        }
        switch (payMethod) {
            case 0x00:
                if (AndroidUtils.isAppInstalled(activity, "com.tencent.mm")) {
                    payWechat(params, signs);
                } else {
                    activity.showToast(activity.getString(R.string.install_wechat));
                }
                break;
            case 0x01:
                if (AndroidUtils.isAppInstalled(activity, "com.eg.android.AlipayGphone")) {
                    payAli(params, signs);
                } else {
                    activity.showToast(activity.getString(R.string.Please_install_Alipay_client));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存图片
     */
    @JavascriptInterface
    public void saveImage(String base64Code, final String objName) {
        // An empty or null code saves nothing. Bridge methods run off the main thread and the save
        // result arrives through a callback, so the reply to the page is posted to the UI thread
        // before the WebView is used; the result is inserted as it is into a call to the function
        // named objName.
        if (!TextUtils.isEmpty(base64Code)) {
            ImageLoader.saveImage(activity, base64Code, result -> {
                activity.runOnUiThread(() -> {
                    webView.loadUrl("javascript:" + objName + "(" + result + ")");
                });
            });
        }
    }

}
