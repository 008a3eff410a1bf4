/*
 * Turns connectivity broadcasts into P2P service actions. A connected state schedules a restart of
 * the P2P layer 1.5 seconds later. A disconnected state cancels any pending restart, posts a
 * "NetWorkStateFail" entity and asks the service to uninitialise. The static flags are shared by
 * every receiver instance: they record whether a restart is pending, whether the last handled
 * state was a disconnect, and whether any connectivity broadcast has arrived.
 */
package device.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.LogUtils;

import com.welnetra.common.app.BaseContext;

import device.service.P2PService;

public class NetWorkStateReceiver extends BroadcastReceiver {
    /**
     * True from the moment a restart is queued until it runs or a disconnect cancels it.
     */
    public static boolean sHandling = false;
    public static boolean sDisconnected = false;
    private static Handler handler = new Handler();
    public static boolean sConnectivityChanged = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            sConnectivityChanged = true;
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                if (NetworkInfo.State.CONNECTED == info.getState()) {
                    // Repeated CONNECTED broadcasts inside the 1500 ms window queue nothing more,
                    // so a burst of them yields a single restart.
                    if (!sHandling) {
                        LogUtils.log("执行handle");
                        handler.postDelayed(() -> {
                            sHandling = false;
                            sDisconnected = false;
                            onNetworkConnected();
                        }, 1500);
                        sHandling = true;
                    }
                } else if (NetworkInfo.State.DISCONNECTED == info.getState()) {
                    // Clears everything pending on the shared handler, so a restart queued by an
                    // earlier CONNECTED broadcast does not run after this disconnect.
                    handler.removeCallbacksAndMessages(null);
                    sHandling = false;
                    sDisconnected = true;
                    onNetworkDisconnected();
                }
            }
        }
    }

    /**
     * 网络连接
     */
    private void onNetworkConnected() {
        P2PService.restartService(BaseContext.instance);
        LogUtils.log("xml______网络连接成功");
    }

    /**
     * 网络断开
     */
    private void onNetworkDisconnected() {
        NetEntity entity = new NetEntity();
        entity.setTaskId("NetWorkStateFail");
        BaseContext.instance.postEntity(entity);

        new Handler().postDelayed(() -> P2PService.unInitService(BaseContext.instance), 200);
        LogUtils.log("xml______网络连接失败");
    }

}
