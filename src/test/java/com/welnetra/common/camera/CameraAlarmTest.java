/*
 * Robolectric tests of a camera's notification settings against the test server held by CameraRig.
 * They cover the alarm screen's close, open and plan modes, its push switch, and the alarm plans
 * of an RA2 camera. openAlarm goes from the live page through the settings page to the alarm
 * screen, and open builds a screen from the intent its caller started. Changes are checked on the
 * server's device fields, where push_status is "1" for close, "2" for open and "3" for plan. One
 * screen is rebuilt from the same intent to show that the values are read back from the server.
 */
package com.welnetra.common.camera;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.AlarmActivity;
import com.welnetra.common.ui.activity.AlarmPlanActivity;
import com.welnetra.common.ui.activity.CameraSettingsActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.HomeRoutes;

import java.util.Arrays;

import static com.welnetra.common.camera.CameraRig.CAMERA_ID;
import static com.welnetra.common.camera.CameraRig.awaitOnMain;
import static com.welnetra.common.camera.CameraRig.nextTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera's notification mode, its push switch and the alarm plans, from the settings page. */
@RunWith(RobolectricTestRunner.class)
public class CameraAlarmTest {

    private CameraRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CameraRig().start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Live page → settings → the notification row. */
    private AlarmActivity openAlarm(String id, String typeTag) {
        // The camera is built from id and type tag, so one path serves the default camera, the RA2
        // cameras and another user's camera.
        DeviceInfoActivity live = CameraRig.watch(CameraRig.camera(id, typeTag));
        nextTap();
        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.NavBar_RightFirst)));
        CameraSettingsActivity settings = open(live, CameraSettingsActivity.class);
        nextTap();
        HomeRig.touch(HomeRig.shownRow(settings.findViewById(R.id.camera_settings_notifi_lay)));
        return open(settings, AlarmActivity.class);
    }

    /**
     * Checks that screen's next started intent targets type, then builds and sets up that activity
     * and settles so its first loads can run.
     */
    private static <T extends Activity> T open(Activity screen, Class<T> type) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        CameraRig.settle(200);
        return next;
    }

    @Test
    public void notificationModeAndSwitchAreKeptAndShownAgain() {
        AlarmActivity alarm = openAlarm(CAMERA_ID, "Q2P");
        // For this Q2P camera the plan row starts hidden.
        assertEquals(View.GONE, alarm.findViewById(R.id.alarm_plan_lay).getVisibility());

        HomeRig.touch(HomeRig.shownRow(alarm.findViewById(R.id.alarm_close_lay)));
        awaitOnMain(() -> "1".equals(rig.server.home.fieldOf(CAMERA_ID, "push_status")));
        // In close mode the push switch row is hidden.
        assertEquals(View.GONE, alarm.findViewById(R.id.notifi_lay).getVisibility());
        HomeRig.touch(HomeRig.shownRow(alarm.findViewById(R.id.alarm_open_lay)));
        awaitOnMain(() -> "2".equals(rig.server.home.fieldOf(CAMERA_ID, "push_status")));
        HomeRig.touch(HomeRig.shownRow(alarm.findViewById(R.id.notifi_switch)));
        // The push switch sets move_push to "1".
        awaitOnMain(() -> "1".equals(rig.server.home.fieldOf(CAMERA_ID, "move_push")));

        // A second screen from the same intent, which must show open mode and the switch turned
        // on, using the server's values.
        AlarmActivity again = Robolectric.buildActivity(AlarmActivity.class, alarm.getIntent()).setup().get();
        awaitOnMain(() -> again.findViewById(R.id.open_iv).isSelected());
        assertFalse(again.findViewById(R.id.close_iv).isSelected());
        assertEquals(View.VISIBLE, again.findViewById(R.id.notifi_lay).getVisibility());
        assertTrue(((Switch) again.findViewById(R.id.notifi_switch)).isChecked());
    }

    @Test
    public void planModeAndTheCameraPlansForRa2() {
        // An RA2 camera added for the rig's user.
        String ra2 = rig.addCamera("CAM0012", "RA2");
        // Start and end are minutes of the day: 450 = 7 × 60 + 30 is 07:30 and 1439 is 23:59; the
        // days "1,3" show as Mon Wed.
        rig.server.settings.addAlarmPlan(ra2, 450, 1439, "1,3");
        AlarmActivity alarm = openAlarm(ra2, "RA2");
        HomeRig.touch(HomeRig.shownRow(alarm.findViewById(R.id.plan_iv)));
        // Plan mode stores push_status "3".
        awaitOnMain(() -> "3".equals(rig.server.home.fieldOf(ra2, "push_status")));
        assertTrue(alarm.findViewById(R.id.plan_iv).isSelected());

        nextTap();
        HomeRig.touch(HomeRig.shownRow(alarm.findViewById(R.id.alarm_plan_lay)));
        AlarmPlanActivity plans = open(alarm, AlarmPlanActivity.class);
        awaitOnMain(() -> HomeRig.rowTexts(plans.findViewById(R.id.plan_list), R.id.plan_time).contains("07:30-23:59"));
        assertEquals(Arrays.asList("Mon Wed"), HomeRig.rowTexts(plans.findViewById(R.id.plan_list), R.id.plan_week));
        assertEquals(View.VISIBLE, plans.findViewById(R.id.plan_list_lin).getVisibility());
    }

    @Test
    public void bothPlansShowAndALongPressDeletesOne() {
        String ra2 = rig.addCamera("CAM0013", "RA2");
        rig.server.settings.addAlarmPlan(ra2, 450, 1439, "1,3");
        // 60 to 120 minutes shows as 01:00-02:00.
        rig.server.settings.addAlarmPlan(ra2, 60, 120, "0");
        AlarmActivity alarm = openAlarm(ra2, "RA2");
        nextTap();
        HomeRig.touch(HomeRig.reach(alarm.findViewById(R.id.alarm_plan_lay)));
        AlarmPlanActivity plans = open(alarm, AlarmPlanActivity.class);
        awaitOnMain(() -> HomeRig.rowTexts(plans.findViewById(R.id.plan_list), R.id.plan_time).size() == 2);
        // Rows come in the order the plans were added.
        assertEquals(Arrays.asList("07:30-23:59", "01:00-02:00"), HomeRig.rowTexts(plans.findViewById(R.id.plan_list), R.id.plan_time));
        assertEquals(View.VISIBLE, plans.findViewById(R.id.plan_list_lin).getVisibility());

        // A long press on the row's item asks for confirmation; the dialog's right button deletes
        // the plan.
        HomeRig.row(plans.findViewById(R.id.plan_list), R.id.plan_time, "07:30-23:59").findViewById(R.id.plan_item).performLongClick();
        HomeRig.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn));
        // Both the server and the list must drop to the one remaining plan.
        awaitOnMain(() -> rig.server.settings.alarmPlanIds(ra2).size() == 1
                && HomeRig.rowTexts(plans.findViewById(R.id.plan_list), R.id.plan_time).equals(Arrays.asList("01:00-02:00")));
    }

    @Test
    public void anotherUsersCameraIsRefused() {
        // CAM0050 belongs to another user, not the rig's logged-in user.
        String other = rig.server.register("13700000077", "other123");
        rig.server.home.addDevice(other, "CAM0050", "Q2P", "Theirs");
        AlarmActivity alarm = openAlarm("CAM0050", "Q2P");
        HomeRig.touch(HomeRig.shownRow(alarm.findViewById(R.id.alarm_close_lay)));
        awaitOnMain(() -> HomeRoutes.MSG_NO_DEVICE.equals(ShadowToast.getTextOfLatestToast()));
        // The server refuses the change, so push_status is never written.
        assertEquals(null, rig.server.home.fieldOf("CAM0050", "push_status"));
    }
}
