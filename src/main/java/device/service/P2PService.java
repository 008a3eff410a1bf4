/*
 * Runs P2P lifecycle and device-link work on the IntentService worker thread, which handles queued
 * intents one at a time. Each static helper builds an explicit intent with an action string and
 * starts the service, and onHandleIntent matches that action to a private worker. Reset and
 * restart both tear down and reinitialise the media P2P layer, but only restart posts a success
 * entity; uninitialising posts a failure entity before teardown. The link workers read "mactype",
 * "status" and "macid" from each device map and call link, relink or unlink on the device manager.
 */
package device.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.MapUtils;
import com.galsania.avlib.basemedia.MediaControl;

import com.welnetra.common.app.BaseContext;

import com.welnetra.common.bean.DeviceType;
import device.manager.DeviceManager2;

import java.util.ArrayList;
import java.util.Map;

public class P2PService extends IntentService {
    public P2PService() {
        super("P2PService");
    }

    public static void resetService(Context context) {
        Intent mmService = new Intent(context, P2PService.class);
        mmService.setAction("Lanmenex.service.resetP2PService");
        context.startService(mmService);
    }

    public static void restartService(Context context) {
        Intent mmService = new Intent(context, P2PService.class);
        mmService.setAction("Lanmenex.service.restartP2PService");
        context.startService(mmService);
    }

    public static void unInitService(Context context) {
        Intent mmService = new Intent(context, P2PService.class);
        mmService.setAction("Lanmenex.service.unInit");
        context.startService(mmService);
    }


    /**
     * The list travels as a Serializable extra, which is why the receiving side casts it back to
     * an ArrayList of maps.
     */
    public static void startLinkMain(Context context, ArrayList<Map<String, Object>> devices, boolean refresh) {
        Intent mmService = new Intent(context, P2PService.class);
        mmService.putExtra("is_refresh", refresh);
        mmService.putExtra("list", devices);
        mmService.setAction("Lanmenex.service.link.MAIN");
        context.startService(mmService);
    }


    /**
     * A null intent, or an action matching none of the branches, is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            if ("Lanmenex.service.restartP2PService".equals(intent.getAction())) {
                restartP2P();
            } else if ("Lanmenex.service.link.APP".equals(intent.getAction())) {
                ArrayList<Map<String, Object>> devices = (ArrayList<Map<String, Object>>) intent.getSerializableExtra("list");
                linkAppDevices(devices);
            } else if ("Lanmenex.service.link.MAIN".equals(intent.getAction())) {
                ArrayList<Map<String, Object>> devices = (ArrayList<Map<String, Object>>) intent.getSerializableExtra("list");
                linkMainDevices(devices, intent.getBooleanExtra("is_refresh", false));
            } else if ("Lanmenex.service.link.STATION".equals(intent.getAction())) {
                ArrayList<Map<String, Object>> devices = (ArrayList<Map<String, Object>>) intent.getSerializableExtra("list");
                linkStationDevices(devices);
            } else if ("Lanmenex.service.unInit".equals(intent.getAction())) {
                unInitP2P();
            } else if ("Lanmenex.service.resetP2PService".equals(intent.getAction())) {
                resetP2P();
            }
        }
    }

    private void resetP2P() {
        MediaControl.getInstance().unInitP2P();
        MediaControl.getInstance().initP2P(true);
    }

    /**
     * The success entity is posted only after initP2P returns, so listeners hear of success once
     * the layer is rebuilt.
     */
    private void restartP2P() {
        MediaControl.getInstance().unInitP2P();
        MediaControl.getInstance().initP2P(true);

        NetEntity entity = new NetEntity();
        entity.setTaskId("NetWorkStateSucc");
        BaseContext.instance.postEntity(entity);
    }

    /**
     * The failure entity goes out before teardown, so listeners are told of the loss first.
     */
    private void unInitP2P() {
        NetEntity entity = new NetEntity();
        entity.setTaskId("NetWorkStateFail");
        BaseContext.instance.postEntity(entity);
        MediaControl.getInstance().unInitP2P();
    }

    /**
     * Handles at most the first five entries: with eight devices only indices 0 to 4 are visited.
     * IPC devices are skipped; status "0" unlinks and any other status links. The list must be
     * non-null.
     */
    private void linkAppDevices(ArrayList<Map<String, Object>> devices) {
        int index = devices.size() > 5 ? 5 : devices.size();
        for (int i = 0; i < index; i++) {
            Map<String, Object> map = devices.get(i);
            if (!DeviceType.IPC.getDeviceTAG().equals(MapUtils.getString(map, "mactype"))) {
                if ("0".equals(MapUtils.getString(map, "status"))) {
                    DeviceManager2.getInstance().unlink(MapUtils.getString(map, "macid"));
                } else {
                    DeviceManager2.getInstance().link(MapUtils.getString(map, "macid"));
                }
            }
        }
    }

    /**
     * Visits every device. Because it has no braces, the IPC check at the top guards the whole
     * if/else below it. For a non-"0" status the refresh flag picks relink over link.
     */
    private void linkMainDevices(ArrayList<Map<String, Object>> devices, boolean linkUnOnlineDevices) {
        for (Map<String, Object> map : devices) {
            if (!DeviceType.IPC.getDeviceTAG().equals(MapUtils.getString(map, "mactype")))
                if ("0".equals(MapUtils.getString(map, "status"))) {
                    DeviceManager2.getInstance().unlink(MapUtils.getString(map, "macid"));
                } else {
                    if (linkUnOnlineDevices) {
                        DeviceManager2.getInstance().relink(MapUtils.getString(map, "macid"));
                    } else {
                        DeviceManager2.getInstance().link(MapUtils.getString(map, "macid"));
                    }
                }
        }
    }

    /**
     * Unlike the other link workers, this one has no IPC filter: every entry is linked or unlinked
     * by its status.
     */
    private void linkStationDevices(ArrayList<Map<String, Object>> devices) {
        for (Map<String, Object> map : devices) {
            if ("0".equals(MapUtils.getString(map, "status"))) {
                DeviceManager2.getInstance().unlink(MapUtils.getString(map, "macid"));
            } else {
                DeviceManager2.getInstance().link(MapUtils.getString(map, "macid"));
            }
        }
    }
}
