/*
 * Turns per-user push messages into in-app events. Binding subscribes, through MediaControl, to a
 * topic named after the current user id, with this service registered as the message listener.
 * Every message is first passed raw to each registered MessageListener and then parsed as JSON.
 * Doorbell messages from I9MAX or I10M series devices trigger a settings query and open the call
 * screen if it allows. Device calls from QT2 devices open the call screen directly. The listener
 * list is created in onCreate, and the topic is cancelled in onDestroy.
 */
package com.welnetra.common.service;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.listener.OnTopicMessageListener;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.ui.activity.CallActivity;
import com.welnetra.common.util.StringChecks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 消息推送订阅服务
 */
public class NotifyService extends Service implements OnTopicMessageListener {

    /**
     * Null until onCreate, which is why addListener and removeListener both check for null first.
     */
    private List<MessageListener> listeners;

    public void addListener(MessageListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(MessageListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            // Removes one matching entry, so a listener added twice stays registered once.
            listeners.remove(listener);
        }
    }

    public class LocalBinder extends Binder {
        public NotifyService getService() {
            return NotifyService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.i("NotifyService", "onBind()");
        // With no user id available nothing is subscribed, and onMessage is not wired up for this
        // bind.
        subscribeTopic();
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.i("NotifyService", "onCreate()");
        listeners = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        // Cancels the subscription made in subscribeTopic.
        MediaControl.getInstance().cancelTopic();
        super.onDestroy();
        LogUtils.i("NotifyService", "onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.i("NotifyService", "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.i("NotifyService", "onUnbind()");
        return super.onUnbind(intent);
    }

    /**
     * 订阅推送频道
     */
    private void subscribeTopic() {
        String topic = AccountManager.getInstance().getUserId();
        if (!StringChecks.isEmptyOrNullString(topic)) {
            LogUtils.i("NotifyService", "topic: " + topic + "-1f4");
            // Passes this service as the OnTopicMessageListener, so incoming messages arrive in
            // onMessage below.
            MediaControl.getInstance().setTopic(topic, "1f4", this);
        }
    }

    /**
     * This overrides Context.unbindService, so the topic is cancelled here only when this service
     * unbinds through its own context. A client unbinding from this service does not reach it;
     * onDestroy cancels the topic as well.
     */
    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        MediaControl.getInstance().cancelTopic();
    }

    @Override
    public void onMessage(String msg) {
        LogUtils.i("NotifyService", "msg: " + msg);
        // Listeners get the raw string before any parsing, so they also see messages that are not
        // JSON or not call events.
        if (!listeners.isEmpty()) {
            for (MessageListener listener : listeners) {
                listener.onMessageReceived(msg);
            }
        }

        try {
            // A parse failure throws a JSONException, which is caught below and only printed;
            // listeners have already been notified by then.
            Map<String, Object> local_msg_map = JsonUtil.toMap(msg);
            if (local_msg_map != null) {
                // These casts require the fields to be strings when present. A missing field gives
                // null, which the literal-first equals checks below tolerate.
                String type = (String) local_msg_map.get("type");
                String cameraId = (String) local_msg_map.get("device_id");
                String device_type = (String) local_msg_map.get("device_type");
                // Example: type "DOORBELL" from an I9MAX device goes to checkDoorbell, and type
                // "DEVICE_CALL" from a QT2 device opens the call screen at once. Any other pairing
                // of type and device is ignored.
                if ("DOORBELL".equals(type) && (DeviceType.isI9MAX(DeviceType.getDeveiceType(device_type))
                        || DeviceType.isI10MSeries(DeviceType.getDeveiceType(device_type)))) {
                    checkDoorbell(cameraId, device_type);
                } else if ("DEVICE_CALL".equals(type) && DeviceType.isQT2(DeviceType.getDeveiceType(device_type))) {
                    startCallActivity(cameraId, device_type);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询摄像头门铃推送设置，bell_push 为 "2" 时打开呼叫界面
     *
     * @param deviceId 设备ID
     * @param type     设备类型
     */
    private void checkDoorbell(String deviceId, String type) {
        ApiClient.getInstance().queryDeviceSetting("NotifyService", deviceId, new NetEntity.RequestCallBack() {
            @Override
            public void onRequestFinish(NetEntity entity) {
                // handleResult maps the response to a ResultCode. Only SUCCESS combined with a
                // bell_push of "2" opens the call screen; any other value or result does nothing.
                ApiClient.getInstance().handleResult(entity, new ApiClient.OnFinishListener() {
                    @Override
                    public void onFinish(ApiResult.ResultCode code) {
                        if (code == ApiResult.ResultCode.SUCCESS) {
                            String doorbell_push = MapUtils.getString(entity.getResultMap(), "bell_push");
                            if ("2".equals(doorbell_push)) {
                                startCallActivity(deviceId, type);
                            }
                        }
                    }
                });
            }
        });
    }

    private void startCallActivity(String cameraId, String type) {
        // The "intent_string" extra is always "DOORBELL", including on the DEVICE_CALL path.
        Intent callIntent = new Intent(NotifyService.this, CallActivity.class);
        callIntent.putExtra("intent_device_Id", cameraId);
        callIntent.putExtra("DEVICE_TYPE", type);
        callIntent.putExtra("intent_string", "DOORBELL");
        // NEW_TASK is required to start an activity from a service context, and
        // EXCLUDE_FROM_RECENTS keeps the call screen out of the recents list.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(callIntent);
    }

    public interface MessageListener {
        void onMessageReceived(String msg);
    }
}
