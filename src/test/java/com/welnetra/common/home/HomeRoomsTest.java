/*
 * Drives the Home page's room screens through Robolectric against a stub server seeded with two
 * devices that have no room. After each step it checks both the tabs and cards on Home and the
 * rooms stored on the server. Each test gets a fresh HomeRig in setUp, stopped in tearDown, so no
 * room or device carries over between tests. Room screens are reached by openFromPopup, which taps
 * an entry in the grouping popup and returns the intent it started; that intent is then opened as
 * its own activity. Because of this, each test hands an OK result back to Home with receiveResult
 * before it looks at the tabs again.
 */
package com.welnetra.common.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.welnetra.common.R;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.ui.activity.AddSceneActivity;
import com.welnetra.common.ui.activity.EditSceneActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.ScenesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.HomeRoutes;

import static com.welnetra.common.home.HomeFragmentTest.cardNames;
import static com.welnetra.common.home.HomeFragmentTest.homeFragment;
import static com.welnetra.common.home.HomeFragmentTest.tabLayout;
import static com.welnetra.common.home.HomeFragmentTest.tabs;
import static com.welnetra.common.home.HomeRig.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Create, rename and delete rooms and move devices into them; the home grid follows. */
@RunWith(RobolectricTestRunner.class)
public class HomeRoomsTest {

    /**
     * Fresh for each test; its server and userId are used to seed data and to read back what the
     * app stored.
     */
    private HomeRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
        // Two devices with no room, so Home starts with only the "All" tab showing both cards.
        rig.server.home.addDevice(rig.userId, "CAM1", "Q2P", "Porch camera");
        rig.server.home.addDevice(rig.userId, "SOCK1", "C1", "Kitchen plug");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void createRenameAndDeleteARoomTheGridFollows() {
        HomeActivity home = rig.loginToHome();
        // The start state, only "All" and two cards, which the delete step later returns to.
        awaitOnMain(() -> tabs(home).equals(List.of("All")) && cardNames(home).size() == 2);

        // Create "Nursery" holding the camera.
        Intent addIntent = openFromPopup(home, null);
        // The intent caught by openFromPopup is launched on its own, so Home is not told when this
        // screen finishes.
        AddSceneActivity add = HomeRig.open(AddSceneActivity.class, addIntent);
        // Both devices are listed as candidates before one is picked.
        awaitOnMain(() -> HomeRig.rowTexts(add.findViewById(R.id.recycle_view), R.id.device_name).size() == 2);
        HomeRig.touch(HomeRig.reach(HomeRig.row(add.findViewById(R.id.recycle_view), R.id.device_name, "Porch camera")));
        ((EditText) add.findViewById(R.id.et_device_name)).setText("Nursery");
        // Saves with the right-hand nav text, and the screen finishing is what the next line waits
        // for.
        HomeRig.touch(HomeRig.shownRow(add.findViewById(R.id.NavBar_RightText)));
        awaitOnMain(add::isFinishing);
        // Robolectric does not pass a finished activity's result to the activity that started it,
        // so Home gets RESULT_OK here by hand. The intent must be the one Home started, because
        // receiveResult uses it to find the request code.
        shadowOf(home).receiveResult(addIntent, Activity.RESULT_OK, null);
        awaitOnMain(() -> tabs(home).equals(List.of("All", "Nursery")));
        HomeRig.awaitSettled();
        // Index 1 is "Nursery", because the tabs now read All, Nursery.
        tabLayout(home).getTabAt(1).select();
        // Only the camera was picked, so the room's tab shows just "Porch camera".
        awaitOnMain(() -> cardNames(home).equals(List.of("Porch camera")));

        // Rename it "Baby room" and move the plug in.
        Intent editIntent = openFromPopup(home, "Nursery");
        EditSceneActivity edit = HomeRig.open(EditSceneActivity.class, editIntent);
        // The plug is outside the room, so it is looked for in not_recycle_view rather than in the
        // room's own list.
        awaitOnMain(() -> HomeRig.rowTexts(edit.findViewById(R.id.not_recycle_view), R.id.device_name).contains("Kitchen plug"));
        HomeRig.touch(HomeRig.reach(HomeRig.row(edit.findViewById(R.id.not_recycle_view), R.id.device_name, "Kitchen plug")));
        ((EditText) edit.findViewById(R.id.et_device_name)).setText("Baby room");
        HomeRig.touch(HomeRig.shownRow(edit.findViewById(R.id.NavBar_RightText)));
        awaitOnMain(edit::isFinishing);
        shadowOf(home).receiveResult(editIntent, Activity.RESULT_OK, null);
        // A rename keeps one room tab at index 1 under the new name.
        awaitOnMain(() -> tabs(home).equals(List.of("All", "Baby room")));
        HomeRig.awaitSettled();
        tabLayout(home).getTabAt(1).select();
        // The camera stays and the plug joins, and the room's cards are listed in this order.
        awaitOnMain(() -> cardNames(home).equals(List.of("Porch camera", "Kitchen plug")));

        // Delete it: both devices are in no room again.
        Intent delIntent = openFromPopup(home, "Baby room");
        EditSceneActivity del = HomeRig.open(EditSceneActivity.class, delIntent);
        // The delete control is tapped with nothing typed or saved first.
        HomeRig.touch(HomeRig.shownRow(del.findViewById(R.id.tv_del_scene)));
        awaitOnMain(del::isFinishing);
        shadowOf(home).receiveResult(delIntent, Activity.RESULT_OK, null);
        // With the room gone, Home is back to the start state.
        awaitOnMain(() -> tabs(home).equals(List.of("All")) && cardNames(home).size() == 2);
        // The server agrees: the camera has no room and the user has no rooms left.
        assertNull(rig.server.home.roomOf("CAM1"));
        assertEquals(List.of(), rig.server.home.roomNames(rig.userId));
    }

    @Test
    public void theScenesPageMovesADeviceIntoARoom() {
        // Two rooms on the server, so the picker should show two rows.
        rig.server.home.addRoom(rig.userId, "Hall");
        rig.server.home.addRoom(rig.userId, "Garden");
        // Only the camera id is set, which is what marks the device to move.
        CameraBean camera = new CameraBean();
        camera.setCameraId("CAM1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScenesActivity.class);
        // The screen gets isAdd false and the camera bean under intent_string.
        intent.putExtra("isAdd", false);
        intent.putExtra("intent_string", camera);
        // Logs in for the session only; the Home activity it returns is not used.
        rig.loginToHome();
        ScenesActivity scenes = HomeRig.open(ScenesActivity.class, intent);
        awaitOnMain(() -> HomeRig.rowTexts(scenes.findViewById(R.id.recycleview_list), R.id.tv_scenes).size() == 2);
        // shown is given the row and its expected text "Garden" before the touch.
        HomeRig.touch(HomeRig.shown(HomeRig.row(scenes.findViewById(R.id.recycleview_list), R.id.tv_scenes, "Garden"), "Garden"));
        HomeRig.rowTexts(scenes.findViewById(R.id.recycleview_list), R.id.tv_scenes); // rebinds: the pick is reported
        HomeRig.touch(HomeRig.shownRow(scenes.findViewById(R.id.NavBar_RightText)));
        awaitOnMain(scenes::isFinishing);
        assertEquals("Garden", rig.server.home.roomOf("CAM1"));
        // The chosen name also goes back to the caller under scenesName.
        assertEquals("Garden", shadowOf(scenes).getResultIntent().getStringExtra("scenesName"));
    }

    @Test
    public void aRoomNeedsANameAndANameNotTaken() {
        rig.server.home.addRoom(rig.userId, "Hall");
        HomeActivity home = rig.loginToHome();
        // "All" plus "Hall" make two tabs.
        awaitOnMain(() -> tabs(home).size() == 2);
        AddSceneActivity add = HomeRig.open(AddSceneActivity.class, openFromPopup(home, null));

        ((EditText) add.findViewById(R.id.et_device_name)).setText("   ");
        HomeRig.touch(HomeRig.shownRow(add.findViewById(R.id.NavBar_RightText)));
        // The toast is read at once, with no wait, so the refusal of a blank name must be shown
        // right on the tap.
        assertEquals(add.getString(R.string.add_group_name), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.et_device_name)).setText("Hall");
        HomeRig.touch(HomeRig.shownRow(add.findViewById(R.id.NavBar_RightText)));
        // A taken name is answered with the server's MSG_ROOM_EXISTS text, so this toast is
        // awaited.
        awaitOnMain(() -> HomeRoutes.MSG_ROOM_EXISTS.equals(ShadowToast.getTextOfLatestToast()));
        // Either refusal leaves the screen open and the server still holding only "Hall".
        assertFalse(add.isFinishing());
        assertEquals(List.of("Hall"), rig.server.home.roomNames(rig.userId));
    }

    /** Opens the grouping popup and taps "add" (room null) or a room's more icon; returns the screen it starts. */
    private static Intent openFromPopup(HomeActivity home, String room) {
        // Taps the grouping icon in the Home fragment's view to bring up the popup.
        HomeRig.tap(HomeRig.shownRow(homeFragment(home).getView().findViewById(R.id.iv_grouping)));
        // This is Robolectric's latest popup window, so it has to be the one this tap just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        // A null room picks the add entry; a name picks that room's row and taps its more icon.
        if (room == null) {
            HomeRig.touch(HomeRig.shownRow(content.findViewById(R.id.tv_add_scene)));
        } else {
            HomeRig.touch(HomeRig.shownRow(HomeRig.row(content.findViewById(R.id.recycle_view), R.id.scene_name, room).findViewById(R.id.iv_more)));
        }
        // getNextStartedActivity takes the intent off Robolectric's queue and gives null when
        // nothing was started.
        return shadowOf(home).getNextStartedActivity();
    }
}
