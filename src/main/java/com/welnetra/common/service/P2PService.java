/*
 * Queues camera link work on the IntentService worker thread, so requests are handled one at a
 * time in arrival order. Two static helpers build intents for the app-wide and main-page link
 * actions. onHandleIntent dispatches on the action string to four handlers. Three of them drive
 * LinkController per camera according to the camera's state. The fourth re-initialises the media
 * SDK and sends a network-success entity. Two further actions are accepted and do nothing.
 */
package com.welnetra.common.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.norbenia.projectframe.bean.NetEntity;
import com.welnetra.common.api.LinkController;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;

import java.util.ArrayList;

/**
 * P2P连接后台服务
 */
public class P2PService extends IntentService {

    public P2PService() {
        super("P2PService");
    }

    public static void startLink(Context context, ArrayList<CameraBean> list) {
        Intent intent = new Intent(context, P2PService.class);
        intent.setAction("WELNETRA.service.link.APP");
        intent.putExtra("list", list);
        // Uses plain startService, so the caller must be in a state where the platform allows
        // starting a background service.
        context.startService(intent);
    }

    /** Links the cameras the home page shows first (the older device tab's list); refresh: a pull asked for it. */
    public static void startLinkMain(Context context, ArrayList<?> list, boolean refresh) {
        ArrayList<CameraBean> cameras = new ArrayList<>();
        // Accepts either CameraBean items or maps, which are converted through MapUtils.toBean.
        // Any other element type fails the cast to Map.
        for (Object o : list) cameras.add(o instanceof CameraBean ? (CameraBean) o : com.norbenia.projectframe.util.MapUtils.toBean((java.util.Map) o, CameraBean.class));
        Intent intent = new Intent(context, P2PService.class);
        intent.setAction("WELNETRA.service.link.MAIN");
        intent.putExtra("list", cameras);
        intent.putExtra("is_refresh", refresh);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            if ("WELNETRA.service.restartP2PService".equals(intent.getAction())) {
                restartNetwork();
            } else if ("WELNETRA.service.link.APP".equals(intent.getAction())) {
                // The unchecked cast relies on the extra being an ArrayList of CameraBean, as both
                // helpers put it.
                ArrayList<CameraBean> android_list = (ArrayList<CameraBean>) intent.getSerializableExtra("list");
                connectCameras(android_list);
            } else if ("WELNETRA.service.link.MAIN".equals(intent.getAction())) {
                ArrayList<CameraBean> main_list = (ArrayList<CameraBean>) intent.getSerializableExtra("list");
                boolean isRefresh = intent.getBooleanExtra("is_refresh", false);
                linkMain(main_list, isRefresh);
            } else if ("WELNETRA.service.link.STATION".equals(intent.getAction())) {
                ArrayList<CameraBean> station_list = (ArrayList<CameraBean>) intent.getSerializableExtra("list");
                linkStation(station_list);
            } else if ("WELNETRA.service.unInit".equals(intent.getAction())) {
            } else if ("WELNETRA.service.resetP2PService".equals(intent.getAction())) {
            }
        }
    }

    /**
     * 由App调用的连接队列，最多连接前10个设备
     *
     * @param list 设备列表
     */
    private void connectCameras(ArrayList<CameraBean> list) {
        // Caps the work at the first 10 entries: a 25-item list links indices 0 to 9, while a
        // 3-item list links all 3.
        for (int i = 0; i < (list.size() < 10 ? list.size() : 10); i++) {
            CameraBean bean = list.get(i);
            //S1不需要连接
            if (DeviceType.S1 != bean.getDeviceType()) {
                // A camera in state "0" has its link torn down; any other state starts a link.
                if ("0".equals(bean.getCameraState())) {
                    LinkController.getInstance().destroyLink(bean.getCameraId());
                } else {
                    LinkController.getInstance().startLink(bean.getCameraId());
                }
            }
        }
    }

    /**
     * 连接设备列表，刷新时重新获取连接
     *
     * @param list 设备列表
     * @param isRefresh 是否刷新
     */
    private void linkMain(ArrayList<CameraBean> list, boolean isRefresh) {
        for (CameraBean bean : list) {
            //S1不需要连接
            if (!DeviceType.S1.equals(bean.getDeviceType())) {
                if ("0".equals(bean.getCameraState())) {
                    LinkController.getInstance().destroyLink(bean.getCameraId());
                } else {
                    // A refresh calls getLink instead of startLink. Unlike connectCameras, this
                    // handler processes the whole list with no cap of 10.
                    if (isRefresh) {
                        LinkController.getInstance().getLink(bean.getCameraId());
                    } else {
                        LinkController.getInstance().startLink(bean.getCameraId());
                    }
                }
            }
        }
    }

    /**
     * 重新连接网络
     */
    private void restartNetwork() {
        BaseContext.instance.initMediaSdk();
        NetEntity entity = new NetEntity();
        entity.setTaskId("NetWorkStateSucc");
        // A NetEntity with task id "NetWorkStateSucc" is sent through BaseContext once the media
        // SDK has been re-initialised.
        com.welnetra.common.app.BaseContext.instance.sendNetEntity(entity);
    }

    /**
     * 由基站刷新连接
     *
     * @param list 设备列表
     */
    private void linkStation(ArrayList<CameraBean> list) {
        for (CameraBean bean : list) {
            // States "0" and "3" tear the link down and every other state calls getLink. Unlike
            // the other two handlers, S1 devices are not skipped here.
            if ("0".equals(bean.getCameraState()) || "3".equals(bean.getCameraState())) {
                LinkController.getInstance().destroyLink(bean.getCameraId());
            } else {
                LinkController.getInstance().getLink(bean.getCameraId());
            }
        }
    }
}
