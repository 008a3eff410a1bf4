/*
 * Tests device sharing between two accounts, and device grouping, against HomeRig's server. Each
 * test starts with one camera, CAM1, in the rig user's home and a second registered account,
 * FRIEND. The sharing test switches accounts by logging in through LoginActivity, so the order of
 * logins and server calls decides which side the share screen shows. The group tests seed rooms
 * and device placement straight into rig.server.home, then check both the lists on screen and the
 * room names on the server after the screens act.
 */
package com.welnetra.common.unreachable;

import android.content.Intent;
import android.widget.EditText;

import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.FamilyListActivity;
import com.welnetra.common.ui.activity.FamilyShareActivity;
import com.welnetra.common.ui.activity.GroupingNameActivity;
import com.welnetra.common.ui.activity.LoginActivity;
import com.welnetra.common.ui.activity.SelectDeviceActivity;
import com.welnetra.common.ui.activity.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.welnetra.common.home.HomeRig.awaitOnMain;
import static com.welnetra.common.home.HomeRig.tap;
import static com.welnetra.common.unreachable.GatewayLockWizardsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unreachable screens: the share lists (given, accepted), naming a device group and picking its devices. */
@RunWith(RobolectricTestRunner.class)
public class SharingScreensTest {

    /**
     * The account that receives shares; setUp registers it with the password that loginAs uses
     * later.
     */
    private static final String FRIEND = "13700000015";
    private HomeRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
        rig.server.home.addDevice(rig.userId, "CAM1", "Q2P", "Porch camera");
        rig.server.register(FRIEND, "secret34");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void sharedDevicesListOnBothSides() {
        rig.loginToHome();
        boolean[] sent = new boolean[1];
        // The share is made through ApiClient as the rig's logged-in user; the flag shows the
        // server has answered.
        ApiClient.getInstance().shareDeviceName("test", "CAM1", FRIEND, "", 0, entity -> sent[0] = true);
        awaitOnMain(() -> sent[0]);

        ShareActivity mine = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // Page 0 lists the devices this user has shared; it loads asynchronously, so the test
        // polls the row texts.
        awaitOnMain(() -> List.of("Porch camera").equals(HomeRig.rowTexts(page(mine, 0), R.id.device_name)));
        // The count line shows one person, FRIEND.
        assertEquals("People shared with: 1", HomeRig.rowTexts(page(mine, 0), R.id.device_num).get(0));
        // Tapping the device row starts FamilyListActivity with the device's CameraBean under
        // intent_string.
        tap(HomeRig.shown(HomeRig.row(page(mine, 0), R.id.device_name, "Porch camera"), "Porch camera"));
        Intent toFamily = started(mine, FamilyListActivity.class);
        assertEquals("CAM1", ((CameraBean) toFamily.getSerializableExtra("intent_string")).getCameraId());

        // From here on, the friend is the logged-in account.
        loginAs(FRIEND, "secret34");
        boolean[] accepted = new boolean[1];
        // The share's id comes from the server's first share record for CAM1; status 1 is the
        // value this test sends to accept it.
        String id = String.valueOf(rig.server.pets.sharesOf("CAM1").get(0).get("id"));
        ApiClient.getInstance().setDeviceStatus("test", id, "1", entity -> accepted[0] = true);
        awaitOnMain(() -> accepted[0]);
        ShareActivity friends = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // The right radio button turns the screen to page 1, the accepted shares.
        tap(HomeRig.shownRow(friends.findViewById(R.id.fragment_rb_right)));
        awaitOnMain(() -> List.of("Porch camera").equals(HomeRig.rowTexts(page(friends, 1), R.id.device_name)));
        // The accepted row names who shared it: the rig's own phone.
        assertEquals("Shared by " + HomeRig.PHONE, HomeRig.rowTexts(page(friends, 1), R.id.device_num).get(0));
        // FamilyShareActivity is only built, which checks that it gets through setup.
        Robolectric.buildActivity(FamilyShareActivity.class).setup();
    }

    @Test
    public void namingAGroupCreatesItAndItsDevicesShowTheirGroups() {
        rig.loginToHome();
        GroupingNameActivity naming = Robolectric.buildActivity(GroupingNameActivity.class).setup().get();
        // The preset room is picked and then the name field is emptied. The room created on the
        // server must still carry the picked name.
        tap(HomeRig.row(naming.findViewById(R.id.recyclerview_location), R.id.nick_location, "书房"));
        ((EditText) naming.findViewById(R.id.et_name)).setText("");
        tap(HomeRig.shownRow(naming.findViewById(R.id.NavBar_RightText)));
        awaitOnMain(naming::isFinishing);
        assertTrue(rig.server.home.roomNames(rig.userId).contains("书房"));

        // addRoom returns the room that moveDevice takes, so CAM1 is placed in the new room; CAM2
        // is added afterwards and is not moved.
        rig.server.home.moveDevice("CAM1", rig.server.home.addRoom(rig.userId, "客厅"));
        rig.server.home.addDevice(rig.userId, "CAM2", "Q2P", "Garden camera");
        // The extras name the group and the device id it holds; that device's row must start out
        // checked.
        Intent toDevices = new Intent().putExtra("group_nick", "客厅").putExtra("group_device_macid", "CAM1");
        SelectDeviceActivity devices = Robolectric.buildActivity(SelectDeviceActivity.class, toDevices).setup().get();
        // Both home devices are listed, in this order, whatever group they are in.
        awaitOnMain(() -> List.of("Porch camera", "Garden camera").equals(HomeRig.rowTexts(devices.findViewById(R.id.device_list), R.id.tv_device_name)));
        assertTrue(((android.widget.CheckBox) HomeRig.row(devices.findViewById(R.id.device_list), R.id.tv_device_name, "Porch camera")
                .findViewById(R.id.cb_iv)).isChecked());
    }

    @Test
    public void groupsListWithTheirDevicesAndALongPressDeletesOne() {
        // One room holds CAM1 and the other holds nothing, which gives the counts checked below.
        rig.server.home.moveDevice("CAM1", rig.server.home.addRoom(rig.userId, "客厅"));
        rig.server.home.addRoom(rig.userId, "书房");
        rig.loginToHome();
        // The drawer screen hosts the grouping page; no menu entry leads there, so it is added as the drawer adds its pages.
        com.welnetra.common.ui.activity.MainActivity main =
                Robolectric.buildActivity(com.welnetra.common.ui.activity.MainActivity.class).setup().get();
        com.welnetra.common.ui.fragment.GroupingFragment groups = new com.welnetra.common.ui.fragment.GroupingFragment();
        // commitNow makes the fragment's view exist at once, so the polling below can read it.
        main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, groups).commitNow();
        awaitOnMain(() -> List.of("客厅", "书房").equals(HomeRig.rowTexts(groups.getView(), R.id.tv_location)));
        // The counts follow the room order: one device in the first room, none in the second.
        assertEquals(List.of("1台设备", "0台设备"), HomeRig.rowTexts(groups.getView(), R.id.tv_device_num));

        // Waits for pending work to finish, so the long press reaches a row that is in place.
        HomeRig.awaitSettled();
        // A long press on the empty room brings up a confirm dialog; its right button deletes the
        // room, leaving only the first one on the server.
        HomeRig.shown(HomeRig.row(groups.getView(), R.id.tv_location, "书房"), "书房").performLongClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        HomeRig.touch(HomeRig.shownRow(confirm.findViewById(R.id.MessageDialog_RightBtn)));
        awaitOnMain(() -> List.of("客厅").equals(rig.server.home.roomNames(rig.userId)));
    }

    /** The list of the share screen's page (0 given, 1 accepted). */
    private static android.view.View page(ShareActivity share, int index) {
        // fragments holds the screen's pages, and index picks which page's view is returned.
        return share.fragments.get(index).getView();
    }

    private static void loginAs(String phone, String password) {
        // Returns once the login screen has started its next activity, so the calls after it run
        // under the new login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_mobile)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        HomeRig.touch(HomeRig.shownRow(login.findViewById(R.id.btn_login)));
        awaitOnMain(() -> shadowOf(login).peekNextStartedActivity() != null);
    }
}
