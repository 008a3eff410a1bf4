/*
 * Drives the live page and the pan/tilt settings page against the camera rig's fake server,
 * checking each step both on screen and in what the server recorded. The preset test saves a name
 * through the add tile's popup, waits for the server and then the list, and taps the saved preset
 * to turn the camera. The switch test turns tracking on, sees cruise refused, turns tracking off,
 * turns cruise on, and reopens the page to see both states read back. Each test gets a fresh rig
 * from setUp, which tearDown stops.
 */
package com.welnetra.common.camera;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.ui.activity.SwitchActivity;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.welnetra.common.camera.CameraRig.CAMERA_ID;
import static com.welnetra.common.camera.CameraRig.awaitOnMain;
import static com.welnetra.common.camera.CameraRig.nextTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Preset positions on the live page, tracking and cruise on the pan/tilt settings. */
@RunWith(RobolectricTestRunner.class)
public class PresetCruiseTest {

    private CameraRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CameraRig().start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void presetSavedFromTheLivePageIsListedAndTurnsTheCamera() {
        DeviceInfoActivity live = CameraRig.watch(CameraRig.camera("Q2P"));
        nextTap();
        HomeRig.touch(HomeRig.shown(live.bottomBar, "Presets"));
        RecyclerView presets = ((UniversalRVWithPullToRefresh) live.findViewById(R.id.recycle_view)).getRecyclerView();
        awaitOnMain(() -> presets.getAdapter() != null && presets.getAdapter().getItemCount() == 1);   // the add tile

        // The add tile is the row whose name is blank; it stays last once presets exist, as the
        // list check after saving shows.
        HomeRig.tap(HomeRig.shownRow(HomeRig.row(presets, R.id.tv_name, "")));
        // The popup is taken as the application's latest one, so it is the one this tap opened.
        PopupWindow add = shadowOf(live.getApplication()).getLatestPopupWindow();
        assertTrue(add.isShowing());
        ((EditText) add.getContentView().findViewById(R.id.et_present_input_name)).setText("Front door");
        HomeRig.touch(HomeRig.shownRow(add.getContentView().findViewById(R.id.tv_preset_save)));
        // The server is awaited first and then the list, each on its own, so a failure points to
        // one side.
        awaitOnMain(() -> rig.server.device.presetsOf(CAMERA_ID).equals(List.of("Front door")));
        awaitOnMain(() -> HomeRig.rowTexts(presets, R.id.tv_name).equals(List.of("Front door", "")));
        assertFalse(add.isShowing());

        // Position 0 is the slot of the first and only saved preset.
        HomeRig.tapText(HomeRig.row(presets, R.id.tv_name, "Front door"), "Front door");
        awaitOnMain(() -> rig.server.device.positionOf(CAMERA_ID) == 0);
    }

    @Test
    public void trackingAndCruiseExcludeEachOtherAndAreKept() {
        SwitchActivity cloud = HomeRig.open(SwitchActivity.class, switchIntent());
        HomeRig.awaitSettled();

        HomeRig.tap(HomeRig.shownRow(cloud.findViewById(R.id.ev_track)));
        // String.valueOf turns a missing field into "null", so the wait never passes before the
        // switch is written.
        awaitOnMain(() -> "1".equals(String.valueOf(rig.server.home.fieldOf(CAMERA_ID, "move_track_switch"))));
        HomeRig.awaitSettled();

        // Cruise cannot start while tracking is on: the page refuses without asking the camera.
        HomeRig.tap(HomeRig.shownRow(cloud.findViewById(R.id.ev_cruise)));
        assertEquals(cloud.getString(R.string.track_cruise_tips), ShadowToast.getTextOfLatestToast());
        // Null means no cruise field was ever written for the camera.
        assertNull(rig.server.home.fieldOf(CAMERA_ID, "cruise"));

        HomeRig.tap(HomeRig.shownRow(cloud.findViewById(R.id.ev_track)));
        awaitOnMain(() -> "0".equals(String.valueOf(rig.server.home.fieldOf(CAMERA_ID, "move_track_switch"))));
        HomeRig.awaitSettled();
        HomeRig.tap(HomeRig.shownRow(cloud.findViewById(R.id.ev_cruise)));
        awaitOnMain(() -> "1".equals(rig.server.home.fieldOf(CAMERA_ID, "cruise")));

        // A new page instance reads the kept state back; the wait covers its load.
        SwitchActivity again = HomeRig.open(SwitchActivity.class, switchIntent());
        awaitOnMain(() -> switchOn(again, R.id.ev_cruise));
        assertFalse(switchOn(again, R.id.ev_track));
    }

    /** The intent the camera settings page's pan/tilt row starts. */
    private static Intent switchIntent() {
        return new Intent(BaseContext.instance, SwitchActivity.class).putExtra("intent_string", CameraRig.camera("Q2P"));
    }

    /**
     * The entry id picks the settings row first, so the nested lookup finds that row's own switch.
     */
    private static boolean switchOn(SwitchActivity page, int entry) {
        return ((android.widget.Switch) page.findViewById(entry).findViewById(R.id.switch_view)).isChecked();
    }
}
