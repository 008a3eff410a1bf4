package com.lanmenex.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.norbenia.projectframe.base.Bean.LibEntity;
import com.norbenia.projectframe.util.MsgUtil;
import com.norbenia.projectframe.util.PrefUtil;

import commonbase.helper.LoadingDialog;

import device.ui.activity.AlertMsgActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义JPush接收器
 */
public class JPushReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every branch except connection change reads this bundle, so those actions are expected
        // to carry extras.
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.d("JPush", "[JPushReceive] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d("JPush", "[JPushReceive] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            showPushMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            //累加未读数并发送本地广播
            int unread = PrefUtil.getInstance(context).getInt("unread");
            // Any stored count of 0 or less restarts at 1. For example, 0 becomes 1 and 3 becomes
            // 4.
            unread = unread > 0 ? unread + 1 : 1;
            PrefUtil.getInstance(context).putInt("unread",unread);
            Intent unreadintent = new Intent("cn.jpush.android.intent.local.NOTIFICATION_RECEIVED");
            LocalBroadcastManager.getInstance(context).sendBroadcast(unreadintent);
            Log.d("JPush", "[JPushReceive] 接收到推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d("JPush", "[JPushReceive] 用户点击打开了通知");
            //打开自定义的Activity
            Intent i = new Intent(context, AlertMsgActivity.class);
            // The notification's JPush extras are passed through unchanged to AlertMsgActivity.
            i.putExtras(bundle);
            // NEW_TASK is required when starting an activity from a receiver context. CLEAR_TOP
            // reuses an existing AlertMsgActivity and closes the activities above it.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d("JPush", "[JPushReceive] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w("JPush", "[JPushReceive]" + intent.getAction() + " connected state change to " + connected);
        } else if ("ProjectFrame.BROADCAST".equals(intent.getAction())) {
            LibEntity libEntity = (LibEntity) bundle.getSerializable(LibEntity.class.getName());
            if (libEntity == null) return;
            // Login and logout broadcasts keep the push alias in step with the account, using the
            // same alias values as AppContext.
            if ("updata_login".equals(libEntity.getTaskId())) {
                String userId = commonbase.manager.AccountManager.getInstance().getUserId() + "";
                Log.d("JPush", "==> updatae login userId=" + commonbase.manager.AccountManager.getInstance().getUserId());
                bindAlias(context, userId);
            } else if ("updata_login_out".equals(libEntity.getTaskId())) {
                Log.d("JPush", "==> logout");
                JPushInterface.clearAllNotifications(context);
                bindAlias(context, "__0_logout");
            }
        } else {
            Log.d("JPush", "[JPushReceive] Unhandled intent - " + intent.getAction());
        }
    }

    private void bindAlias(Context context, String alias) {
        JPushInterface.setAlias(context, alias, (code, s, set) -> {
            if (code != 0) {
                MsgUtil.log("JPushInterface.setAlias failure, code = " + code);
            }
        });
    }

    private void showPushMessage(Context context, Bundle bundle) {

        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        MsgUtil.log("message:" + message + "||extras" + extras);
        // Messages without extras are dropped, and so are empty extras unless the message is
        // FLOW_ALARM.
        if (extras == null || (TextUtils.isEmpty(extras) && !"FLOW_ALARM".equals(message))) return;
        try {
            // Extras must be a JSON object with TITLE and MESSAGE strings. Bad JSON or a missing
            // key is caught and logged, and no dialog is shown.
            JSONObject jsonObject = new JSONObject(extras);
            LoadingDialog.getInstance().show(jsonObject.getString("TITLE"), jsonObject.getString("MESSAGE"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
