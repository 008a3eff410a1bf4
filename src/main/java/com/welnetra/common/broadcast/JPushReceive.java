/*
 * Receives JPush broadcasts and routes them by action. A new registration id is stored and passed
 * on, custom messages and arriving notifications go to handleExtras, and opened notifications
 * start a screen chosen by the "type" value in the extras JSON. handleExtras acts on arrival, for
 * example by forcing a logout or showing a notice dialog, while the opened branch only navigates.
 * Both read the same extras JSON string, which getExtraValue parses again for each key it looks
 * up. Every screen is started from BaseContext.instance with the new-task and clear-top flags.
 */
package com.welnetra.common.broadcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.DeviceNotifier;
import com.norbenia.projectframe.util.LogUtils;
import com.welnetra.common.api.AppStateUtils;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.CallActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.ui.activity.HomeActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceive extends BroadcastReceiver {

    /**
     * Parses the extras JSON and acts on its "type" value. Only the "type" key triggers an action,
     * and JSON keys are unique, so each message runs at most one branch. Type 1 returns the
     * "extras" string, or "" when that key is absent, and every other path returns "". A JSON
     * error, including a missing "id" or "msg" for type 3, is logged and no action runs.
     */
    private String handleExtras(Context context, Bundle bundle) {

        if (bundle.getString(JPushInterface.EXTRA_EXTRA) == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
            LogUtils.debug("JPush", "value json: " + json.toString());
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();

                if ("type".equals(key)) {
                    String value = json.optString("extras");//取出json的value值
                    // For example, {"type":"1","extras":"abc"} returns "abc" without looking at
                    // any remaining keys.
                    if ("1".equals(json.optString(key))) {
                        return value;
                    } else if ("2".equals(json.optString(key))) { //其它用户登录提示

                        // Type 2 passes the push's message text to forceLogout.
                        BaseContext.instance.forceLogout(bundle.getString(JPushInterface.EXTRA_MESSAGE));
                    } else if ("3".equals(json.optString(key))) { //消息弹框提示

                        final int id = json.getInt("id");
                        final String msg = json.getString("msg");

                        // On a first launch the dialog is posted 3000 ms later on the background
                        // thread, which ensureThread starts first. Otherwise the dialog shows at
                        // once and the background thread is stopped.
                        if (DeviceNotifier.getInstance(context).getBoolean("START_FIRST")) {//首次启动App，延迟弹框
                            BackgroundThread.ensureThread();
                            BackgroundThread.postTaskDelayed(() -> BaseContext.instance.showNoticeDialog(String.valueOf(id), msg), 3000L);
                        } else {
                            BaseContext.instance.showNoticeDialog(String.valueOf(id), msg);
                            BackgroundThread.quitBackground();
                        }

                    } else if ("4".equals(json.optString(key))) {

                    } else if ("5".equals(json.optString(key))) {
                        // Type 5 clears all shown notifications only while the app is in the
                        // foreground, so in the background they stay for the user to open.
                        if (!AppStateUtils.isBackground()) {
                            JPushInterface.clearAllNotifications(BaseContext.instance);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.error("JPush", "Get message extra JSON error!");
        }
        return "";
    }

    /**
     * 获取推送值的key value
     *
     * @return
     */
    private String getExtraValue(String value, String key) {
        // Returns "" for an empty key, no extras, unparsable JSON or an absent key. For example,
        // {"type":"5","device_id":"a1"} with key "type" gives "5".
        if (TextUtils.isEmpty(key) || value == null) {
            return "";
        }
        String values = "";
        try {
            JSONObject json = new JSONObject(value);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String keys = it.next().toString();


                if (key.equals(keys)) {
                    values = json.optString(keys);//取出json的value值
                }
            }
        } catch (JSONException e) {
            LogUtils.error("JPush", "data get key Get message extra JSON error!");
        }
        return values;
    }

    // 打印所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // The notification id and the connection flag are read with their typed getters
                // because they are not strings. Extras are expanded into one line per JSON key,
                // and empty or unparsable extras add nothing.
                if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                    sb.append("\nkey:").append(key).append(", value:").append(bundle.getInt(key));
                } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                    sb.append("\nkey:").append(key).append(", value:").append(bundle.getBoolean(key));
                } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                    if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                        Log.i("JPush", "This message has no Extra data");
                        continue;
                    }

                    try {
                        JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                        Iterator<String> it = json.keys();

                        while (it.hasNext()) {
                            String myKey = it.next();
                            sb.append("\nkey:").append(key).append(", value: [").append(myKey).append(" - ").append(json.optString(myKey)).append("]");
                        }
                    } catch (JSONException e) {
                        Log.e("JPush", "Get message extra JSON error!");
                    }
                } else {
                    sb.append("\nkey:").append(key).append(", value:").append(bundle.getString(key));
                }
            }
        } else {
            return "";
        }
        return sb.toString();
    }


    /**
     * Logs each broadcast and then dispatches on its action. Rich push callbacks, connection
     * changes and unknown actions are only logged.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        LogUtils.debug("JPush", "is background: " + AppStateUtils.isBackground());
        LogUtils.info("JPush", "[PushReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

        String action = intent.getAction();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtils.info("JPush", "[PushReceiver] 接收Registration Id : " + regId);
            // The id is saved under "regid" before registerJPush is called with it.
            ProjectContext.preferences.putString("regid", regId);
            BaseContext.instance.registerJPush(regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            LogUtils.info("JPush", "[PushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            handleExtras(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            LogUtils.info("JPush", "[PushReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            LogUtils.info("JPush", "[PushReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            handleExtras(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {

            // Type 1 clears the notifications and opens DeviceInfoActivity with a CameraBean built
            // from the extras' device_name, device_id and device_type, with permission "1".
            if ("1".equals(getExtraValue(bundle.getString(JPushInterface.EXTRA_EXTRA), "type"))) {
                JPushInterface.clearAllNotifications(BaseContext.instance);
                LogUtils.info("JPush", "[PushReceiver] 用户点击打开了通知");

                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                // 打开自定义的Activity
                Intent i = new Intent(context, DeviceInfoActivity.class);
                CameraBean bean = new CameraBean();
                bean.setCameraName(getExtraValue(extra, "device_name"));
                bean.setCameraId(getExtraValue(extra, "device_id"));
                bean.setTypeId(getExtraValue(extra, "device_type"));
                bean.setPermission("1");
                i.putExtra("intent_bean", bean);
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP drops any screens above an existing instance
                // of the target.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseContext.instance.startActivity(i);

            } else if ("3".equals(getExtraValue(bundle.getString(JPushInterface.EXTRA_EXTRA), "type"))) { //消息跳转
                LogUtils.info("JPush", "[PushReceiver] 用户点击打开了通知");

                // Type 3 opens HomeActivity with no extras.
                Intent i = new Intent(context, HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseContext.instance.startActivity(i);
            } else if ("5".equals(getExtraValue(bundle.getString(JPushInterface.EXTRA_EXTRA), "type"))) { //doorbell or I9 MAX
                LogUtils.info("JPush", "[PushReceiver] 用户点击打开了通知");
                JPushInterface.clearAllNotifications(BaseContext.instance);
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                String deviceType = getExtraValue(extra, "device_type");
                // Only device types that DeviceType classes as I9MAX or I10M series open
                // CallActivity with the device id, the device type and "DOORBELL". For any other
                // type the notifications are cleared and no screen opens.
                if (DeviceType.isI9MAX(DeviceType.getDeveiceType(deviceType)) || DeviceType.isI10MSeries(DeviceType.getDeveiceType(deviceType))) {

                    Intent intent1 = new Intent(context, CallActivity.class);
                    intent1.putExtra("intent_device_Id", getExtraValue(extra, "device_id"));
                    intent1.putExtra("DEVICE_TYPE", getExtraValue(extra, "device_type"));
                    intent1.putExtra("intent_string", "DOORBELL");
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseContext.instance.startActivity(intent1);

                }
            } else if ("7".equals(getExtraValue(bundle.getString(JPushInterface.EXTRA_EXTRA), "type"))) { //商城
                // Type 7 opens HomeActivity with the "intent_start_mall" extra.
                Intent intent1 = new Intent(context, HomeActivity.class);
                intent1.putExtra("intent_start_mall", "intent_start_mall");
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseContext.instance.startActivity(intent1);
            } else if ("8".equals(getExtraValue(bundle.getString(JPushInterface.EXTRA_EXTRA), "type"))) { //网页
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                Intent intent1 = new Intent(context, BrowserActivity.class);
                // Type 8 passes the extras' "url" to BrowserActivity, which is "" when the key is
                // absent.
                intent1.putExtra("intent_string", getExtraValue(extra, "url"));
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseContext.instance.startActivity(intent1);
            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(action)) {
            LogUtils.info("JPush", "[PushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(action)) {
            // A missing connection extra reads as false.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            LogUtils.info("JPush", "[PushReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            LogUtils.info("JPush", "[PushReceiver] Unhandled intent - " + action);
        }
    }

}
