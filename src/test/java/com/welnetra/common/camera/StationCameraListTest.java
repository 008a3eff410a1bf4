/*
 * Seeds the home rig's fake server with an S1 station owned by the rig's user and two of its
 * cameras, then drives the station screens end to end. The first test taps the station's card,
 * opens the started list page itself, runs the P2P service the list asked for, and follows a
 * camera row to its playing live page. The second long-presses a camera on a list opened with a
 * hand-built station bean, confirms, and waits for server and list to drop it. The third shares
 * another account's station with the user over the raw API and checks that its card lists the
 * shared camera.
 */
package com.welnetra.common.camera;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.NetRequest;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.service.P2PService;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.StationCameraListActivity;
import com.welnetra.common.ui.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An S1 base station's card lists the station's cameras; one opens its live page; a long
 * press unpairs one.
 */
@RunWith(RobolectricTestRunner.class)
public class StationCameraListTest {

    private HomeRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
        // Cameras are added in this order, Driveway then Back door, which is the order the list
        // must show.
        rig.server.home.addDevice(rig.userId, "STA0001", "S1", "Garage station");
        rig.server.device.addStationCamera("STA0001", "SCAM001", "Q1", "Driveway", "45");
        rig.server.device.addStationCamera("STA0001", "SCAM002", "Q1", "Back door", "80");
        // The media SDK is set up here because the first test goes on to play video on a live
        // page.
        BaseContext.instance.initMediaSdk();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void stationCardListsItsCamerasAndOpensOnesLivePage() {
        HomeActivity home = rig.loginToHome();
        HomeRig.awaitOnMain(() -> cardNames(home).contains("Garage station"));
        // Settling after the card appears keeps the tap from landing while loading work is still
        // pending.
        HomeRig.awaitSettled();
        HomeRig.tapText(HomeRig.row(grid(home), R.id.tv_device_name, "Garage station"), "Garage station");
        // The tap only records the started intent; the test opens that activity itself with it.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(StationCameraListActivity.class.getName(), opened.getComponent().getClassName());

        StationCameraListActivity station = HomeRig.open(StationCameraListActivity.class, opened);
        View list = station.findViewById(R.id.recycleView);
        HomeRig.awaitOnMain(() -> HomeRig.rowTexts(list, R.id.station_camera_name_tv).size() == 2);
        assertEquals(List.of("Driveway", "Back door"), HomeRig.rowTexts(list, R.id.station_camera_name_tv));

        // The list starts the P2P links of its cameras; the host runs the service.
        Intent link = shadowOf(station).getNextStartedService();
        while (link != null && !P2PService.class.getName().equals(link.getComponent().getClassName())) {
            link = shadowOf(station).getNextStartedService();   // the app's own start services come first
        }
        // The first camera in the service's list is SCAM001, the first one added.
        assertEquals("SCAM001", ((List<CameraBean>) link.getSerializableExtra("list")).get(0).getCameraId());
        // The service is built and run by hand, with flags 0 and start id 1, since a recorded
        // start intent alone runs nothing.
        Robolectric.buildService(P2PService.class, link).create().startCommand(0, 1);

        HomeRig.tapText(HomeRig.row(list, R.id.station_camera_name_tv, "Driveway"), "Driveway");
        Intent live = shadowOf(station).getNextStartedActivity();
        // A camera row passes its CameraBean under "intent_bean", unlike the station card, which
        // uses "intent_string".
        assertEquals("SCAM001", ((CameraBean) live.getSerializableExtra("intent_bean")).getCameraId());
        DeviceInfoActivity page = HomeRig.open(DeviceInfoActivity.class, live);
        CameraRig.showSurfaces(page);
        CameraRig.awaitOnMain(() -> page.videoPlayer.getIsPlaying());
        assertTrue(page.videoPlayer.getIsPlaying());
    }

    @Test
    public void longPressUnpairsACameraFromTheStation() {
        rig.loginToHome();
        // The bean is built by hand with share "0", the owned case; the shared station's card in
        // the last test passes "1" instead.
        CameraBean station = new CameraBean();
        station.setCameraId("STA0001");
        station.setTypeId("S1");
        station.setShare("0");
        StationCameraListActivity page = HomeRig.open(StationCameraListActivity.class,
                new Intent(BaseContext.instance, StationCameraListActivity.class).putExtra("intent_string", station));
        View list = page.findViewById(R.id.recycleView);
        HomeRig.awaitOnMain(() -> HomeRig.rowTexts(list, R.id.station_camera_name_tv).size() == 2);
        // Settled before the long press so the row acted on belongs to the loaded list.
        HomeRig.awaitSettled();

        HomeRig.shown(HomeRig.row(list, R.id.station_camera_name_tv, "Back door"), "Back door").performLongClick();
        // btn_true is the confirm button of the dialog the long press opened.
        HomeRig.touch(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.btn_true)));
        HomeRig.awaitOnMain(() -> rig.server.device.stationCamerasOf("STA0001").equals(List.of("SCAM001")));
        HomeRig.awaitOnMain(() -> HomeRig.rowTexts(list, R.id.station_camera_name_tv).equals(List.of("Driveway")));
    }

    @Test
    public void stationSharedWithTheUserListsItsCamerasFromItsCard() {
        // A second account owns STA0002; register returns its id, which is used as the device's
        // owner.
        String owner = rig.server.register("13700000056", "owner123");
        rig.server.home.addDevice(owner, "STA0002", "S1", "Their station");
        rig.server.device.addStationCamera("STA0002", "SCAM003", "Q1", "Their gate", "60");
        Map<String, Object> invite = new HashMap<>();
        // The invite carries the owner's token and names the test user's phone as the one to share
        // with.
        invite.put("token", token("13700000056", "owner123"));
        invite.put("device_id", "STA0002");
        invite.put("share_username", HomeRig.PHONE);
        invite.put("permission", "0");
        new NetRequest("Share", "POST", ApiClient.getInstance().deviceShareUrl, invite).execute();
        Map<String, Object> accept = new HashMap<>();
        accept.put("token", token(HomeRig.PHONE, "secret12"));
        // The share's id is read from the server's records for STA0002; the only share is at index
        // 0.
        accept.put("id", rig.server.pets.sharesOf("STA0002").get(0).get("id"));
        // Status "1" is the accepting answer, sent with the test user's own token.
        accept.put("status", "1");
        new NetRequest("Accept", "POST", ApiClient.getInstance().deviceShareUpdateUrl, accept).execute();

        HomeActivity home = rig.loginToHome();
        HomeRig.awaitOnMain(() -> cardNames(home).contains("Their station"));
        HomeRig.awaitSettled();
        HomeRig.tapText(HomeRig.row(grid(home), R.id.tv_device_name, "Their station"), "Their station");
        Intent opened = shadowOf(home).getNextStartedActivity();
        // A shared station's card passes share "1" in its bean.
        assertEquals("1", ((CameraBean) opened.getSerializableExtra("intent_string")).getShare());
        // Only the shared-station request (user_id, mac_id) lists it: the owner's one refuses this user.
        StationCameraListActivity station = HomeRig.open(StationCameraListActivity.class, opened);
        View list = station.findViewById(R.id.recycleView);
        // The list holds only the shared station's camera, none from the user's own station.
        HomeRig.awaitOnMain(() -> HomeRig.rowTexts(list, R.id.station_camera_name_tv).equals(List.of("Their gate")));
    }

    /**
     * Logs in through the API with zone 86 and returns the token field of the result map.
     */
    private static String token(String phone, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", phone);
        params.put("password", password);
        params.put("zone", "86");
        return MapUtils.getString(new NetRequest("Login", "POST", ApiClient.getInstance().loginUrl, params).execute().getResultMap(), "token");
    }

    private static View grid(HomeActivity home) {
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        return fragment.getView().findViewById(R.id.recycle_view);
    }

    private static List<String> cardNames(HomeActivity home) {
        return HomeRig.rowTexts(grid(home), R.id.tv_device_name);
    }
}
