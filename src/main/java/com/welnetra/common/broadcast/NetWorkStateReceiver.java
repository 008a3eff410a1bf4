/*
 * Reports network loss and recovery app-wide by sending NetEntity objects with the task ids
 * "NetWorkStateFail" or "NetWorkStateSucc" through BaseContext, and clears activities when the
 * locale changes. One lazily built instance is registered and unregistered through the static
 * methods. Connects are debounced through a shared Handler: a recovery notice fires 1.5 s after
 * the first CONNECTED event, while a disconnect cancels it and reports failure at once. The public
 * static flags expose the last known state to other code.
 */
package com.welnetra.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.LogUtils;
import com.welnetra.common.app.BaseContext;

/**
 * 监听网络变化
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

	private static Handler handler = new Handler();
	private static NetWorkStateReceiver instance = null;
	public static boolean hasNetworkChange = false;// 是否发生过网络变化
	public static boolean isDisconnected = false;// 网络状态是否断开
	public static boolean isHandling = false;// 是否已有待执行的网络恢复处理
	/**
	 * This is an instance field on a singleton, so only the very first connectivity broadcast
	 * after the instance is created is dropped. Registering again later does not reset it.
	 */
	private boolean isFirstEvent = true;// 过滤注册后收到的第一次广播

	private NetWorkStateReceiver() {
	}

	public static NetWorkStateReceiver getInstance() {
		if (instance == null)
			synchronized (NetWorkStateReceiver.class) {
				if (instance == null) {
					instance = new NetWorkStateReceiver();
				}
			}
		return instance;
	}

	/**
	 * 无网络状态事件
	 */
	private void notifyNetworkFail() {
		NetEntity entity = new NetEntity();
		entity.setTaskId("NetWorkStateFail");
		BaseContext.instance.sendNetEntity(entity);
	}

	/**
	 * 有网络状态事件
	 */
	private void notifyNetworkSucc() {

		NetEntity entity = new NetEntity();
		entity.setTaskId("NetWorkStateSucc");
		BaseContext.instance.sendNetEntity(entity);
	}
	/**
	 * 注册广播接收者
	 */
	public static void register(Context context) {
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("android.intent.action.LOCALE_CHANGED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		context.registerReceiver(getInstance(), filter);
	}
	/**
	 * 注销广播接收者
	 */
	public static void unregister(Context context) {
		context.unregisterReceiver(getInstance());
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) { //获取网络状态
			if (isFirstEvent) {
				isFirstEvent = false;
				return;
			}
			hasNetworkChange = true;
			// Events without network info only set hasNetworkChange, and states other than
			// CONNECTED and DISCONNECTED are ignored.
			NetworkInfo adNetwork = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (adNetwork != null) {
				if (NetworkInfo.State.CONNECTED == adNetwork.getState()) {

					// 网络连接情况 去除频繁切换
					if (!isHandling) {
						LogUtils.log("执行handle");
						handler.postDelayed(() -> {
							isHandling = false;
							isDisconnected = false;
							notifyNetworkSucc();
						}, 1500);
						isHandling = true;
					}
				} else if (NetworkInfo.State.DISCONNECTED == adNetwork.getState()) {
					// Removes every pending callback on this handler, which in this class is only
					// the delayed success task.
					handler.removeCallbacksAndMessages(null);
					isHandling = false;
					isDisconnected = true;
					notifyNetworkFail();
				}
			}
		} else if ("android.intent.action.LOCALE_CHANGED".equals(intent.getAction())) {
			// A locale change clears the app's activities through BaseContext.
			BaseContext.instance.clearActivities();
		}
	}
}
