/*
 * Robolectric tests of a Q2P camera's detection settings against the test server held by
 * CameraRig. They cover sound, cry and human detection, not-at-home, auto alarm and its voice, the
 * cry music, the detection hours and the picture's orientation. fromSettings goes from the live
 * page through the settings page to the screen behind one settings row, and open builds a screen
 * from the intent its caller started. Sub-screens opened for a result are closed and then passed
 * to giveBack, which hands their result to the caller so the caller's row updates. Changes are
 * checked on the server's device fields and on each row's switch or right-hand text.
 */
package com.welnetra.common.camera;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.CameraSettingsActivity;
import com.welnetra.common.ui.activity.DetectionNotifyActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.ui.activity.DeviceSwitchActivity;
import com.welnetra.common.ui.activity.FrameIndicateActivity;
import com.welnetra.common.ui.activity.MusicActivity;
import com.welnetra.common.ui.activity.UsePermissionActivity;
import com.welnetra.common.widget.EntryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.welnetra.common.camera.CameraRig.CAMERA_ID;
import static com.welnetra.common.camera.CameraRig.awaitOnMain;
import static com.welnetra.common.camera.CameraRig.nextTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sound and cry detection, not-at-home, auto alarm and the cry music; the orientation picker. */
@RunWith(RobolectricTestRunner.class)
public class CameraDetectionTest {

    private CameraRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CameraRig().start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Live page → settings → the settings row rowId, which opens type. */
    private <T extends Activity> T fromSettings(int rowId, Class<T> type) {
        DeviceInfoActivity live = CameraRig.watch(CameraRig.camera("Q2P"));
        nextTap();
        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.NavBar_RightFirst)));
        CameraSettingsActivity settings = open(live, CameraSettingsActivity.class);
        nextTap();
        HomeRig.touch(HomeRig.shownRow(settings.findViewById(rowId)));
        return open(settings, type);
    }

    /**
     * Checks that screen's next started intent targets type, then builds and sets up that activity
     * and settles.
     */
    private static <T extends Activity> T open(Activity screen, Class<T> type) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        CameraRig.settle(200);
        return next;
    }

    /** Hands screen's result for its caller's last request back to the caller. */
    private static void giveBack(Activity caller, Activity screen) {
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * The right-hand text of the EntryView with id, where a row shows its current value.
     */
    private static String right(Activity screen, int id) {
        return ((EntryView) screen.findViewById(id)).getRightText();
    }

    @Test
    public void soundCryAndHumanDetectionSwitchOnTheCamera() {
        // Sound detection starts off and cry detection on, so the two loaded states differ.
        rig.server.home.setField(CAMERA_ID, "voice_check_switch", "0");
        rig.server.home.setField(CAMERA_ID, "cry_check_switch", "1");
        DetectionNotifyActivity alerts = fromSettings(R.id.tv_detection_notify, DetectionNotifyActivity.class);
        EntryView sound = alerts.findViewById(R.id.ev_voices_detection);
        EntryView cry = alerts.findViewById(R.id.ev_cry_detection);
        EntryView cryPush = alerts.findViewById(R.id.ev_cry_notify);
        // Wait until the screen has loaded the camera's values.
        awaitOnMain(cry::isSwitchOpen);
        assertFalse(sound.isSwitchOpen());

        nextTap();
        HomeRig.touch(HomeRig.shownRow(sound));
        awaitOnMain(sound::isSwitchOpen);
        // String.valueOf lets the comparison work whatever type the field holds, and gives "null"
        // if the field is missing.
        assertEquals("1", String.valueOf(rig.server.home.fieldOf(CAMERA_ID, "voice_check_switch")));
        nextTap();
        HomeRig.touch(HomeRig.shownRow(cryPush));
        awaitOnMain(cryPush::isSwitchOpen);
        // Touching the cry push row sets cry_push to "1".
        assertEquals("1", rig.server.home.fieldOf(CAMERA_ID, "cry_push"));
        EntryView human = alerts.findViewById(R.id.ev_human_detection);
        nextTap();
        HomeRig.touch(HomeRig.shownRow(human));
        awaitOnMain(human::isSwitchOpen);
        assertEquals("1", String.valueOf(rig.server.home.fieldOf(CAMERA_ID, "human_check_switch")));
    }

    @Test
    public void notAtHomeAndAutoAlarmWithItsVoice() {
        DetectionNotifyActivity alerts = fromSettings(R.id.tv_detection_notify, DetectionNotifyActivity.class);
        // Not-at-home starts closed.
        awaitOnMain(() -> alerts.getString(R.string.switch_close).equals(right(alerts, R.id.ev_not_at_home)));
        nextTap();
        HomeRig.touch(HomeRig.shownRow(alerts.findViewById(R.id.ev_not_at_home)));
        // The same switch screen serves both not-at-home and auto alarm.
        DeviceSwitchActivity away = open(alerts, DeviceSwitchActivity.class);
        EntryView awaySwitch = away.findViewById(R.id.ev_lock_switch);
        HomeRig.touch(HomeRig.shownRow(awaySwitch));
        awaitOnMain(awaySwitch::isSwitchOpen);
        assertEquals("1", rig.server.home.fieldOf(CAMERA_ID, "leave_push"));
        // Close the switch screen, then give its result back so the not-at-home row shows it is
        // open.
        away.onBackPressed();
        giveBack(alerts, away);
        awaitOnMain(() -> alerts.getString(R.string.is_open).equals(right(alerts, R.id.ev_not_at_home)));

        nextTap();
        HomeRig.touch(HomeRig.shownRow(alerts.findViewById(R.id.ev_auto_alarm)));
        DeviceSwitchActivity auto = open(alerts, DeviceSwitchActivity.class);
        // The voice row stays hidden while auto alarm is off.
        assertEquals(View.GONE, auto.findViewById(R.id.auto_alarm_voice).getVisibility());
        HomeRig.touch(HomeRig.shownRow(auto.findViewById(R.id.ev_lock_switch)));
        awaitOnMain(() -> auto.findViewById(R.id.auto_alarm_voice).getVisibility() == View.VISIBLE);
        assertEquals("1", rig.server.home.fieldOf(CAMERA_ID, "alarm_auto"));
        HomeRig.touch(HomeRig.shownRow(auto.findViewById(R.id.auto_alarm_voice)));
        // The second item of the voice dialog is the dog voice, whose URL the server then stores.
        HomeRig.touch(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.tv_item_2)));
        awaitOnMain(() -> auto.getString(R.string.dog_voice).equals(right(auto, R.id.auto_alarm_voice)));
        assertEquals("http://api-iot.devicecloud.example/voices/dog.mp3", rig.server.home.fieldOf(CAMERA_ID, "alarm_url"));
    }

    @Test
    public void cryMusicChosenFromTheCatalogue() {
        DetectionNotifyActivity alerts = fromSettings(R.id.tv_detection_notify, DetectionNotifyActivity.class);
        nextTap();
        HomeRig.touch(HomeRig.shownRow(alerts.findViewById(R.id.ev_music)));
        MusicActivity music = open(alerts, MusicActivity.class);
        View list = music.findViewById(R.id.recycle_list);
        awaitOnMain(() -> HomeRig.rowTexts(list, R.id.musicName).contains("Rock-a-bye Baby"));
        // Touch the row whose name matches.
        HomeRig.touch(HomeRig.shown(HomeRig.row(list, R.id.musicName, "Rock-a-bye Baby"), "Rock-a-bye Baby"));
        awaitOnMain(() -> "Rock-a-bye Baby".equals(rig.server.home.fieldOf(CAMERA_ID, "cry_play_name")));
        // The check mark shows on the chosen row.
        awaitOnMain(() -> HomeRig.row(list, R.id.musicName, "Rock-a-bye Baby").findViewById(R.id.chooseMusicIv).getVisibility() == View.VISIBLE);
        music.onBackPressed();
        giveBack(alerts, music);
        // After the result is given back, the caller's row shows the chosen music.
        assertEquals("Rock-a-bye Baby", right(alerts, R.id.ev_music));

        // A second music screen from the same intent marks the choice it reads back from the
        // server.
        MusicActivity again = Robolectric.buildActivity(MusicActivity.class, music.getIntent()).setup().get();
        View list2 = again.findViewById(R.id.recycle_list);
        awaitOnMain(() -> HomeRig.rowTexts(list2, R.id.musicName).contains("Rock-a-bye Baby"));
        assertTrue(HomeRig.row(list2, R.id.musicName, "Rock-a-bye Baby").findViewById(R.id.chooseMusicIv).getVisibility() == View.VISIBLE);
    }

    /** A detection-hours row opens the hours picker; the choice shows on the row (it is kept on the page only). */
    @Test
    public void detectionHoursPickedOnThePicker() {
        DetectionNotifyActivity alerts = fromSettings(R.id.tv_detection_notify, DetectionNotifyActivity.class);
        nextTap();
        HomeRig.touch(HomeRig.shownRow(alerts.findViewById(R.id.ev_move_detection_hours)));
        UsePermissionActivity picker = open(alerts, UsePermissionActivity.class);
        // The manage_devices row picks custom hours; the left nav button then closes the picker.
        HomeRig.touch(HomeRig.shownRow(picker.findViewById(R.id.manage_devices)));
        HomeRig.touch(HomeRig.shownRow(picker.findViewById(R.id.NavBar_LeftFirst)));
        giveBack(alerts, picker);
        // The row shows custom hours; the server is not checked, as the choice stays on the page.
        assertEquals(alerts.getString(R.string.custom_detection), right(alerts, R.id.ev_move_detection_hours));
    }

    /** The picture page's orientation picker turns the camera's picture. */
    @Test
    public void orientationPickedOnThePicker() {
        // Direction "0" shows as face_front.
        rig.server.home.setField(CAMERA_ID, "video_direction", "0");
        FrameIndicateActivity frame = fromSettings(R.id.camera_settings_rotate_lay, FrameIndicateActivity.class);
        awaitOnMain(() -> frame.getString(R.string.face_front).equals(right(frame, R.id.ev_frame_turn)));
        nextTap();
        HomeRig.touch(HomeRig.shownRow(frame.findViewById(R.id.ev_frame_turn)));
        UsePermissionActivity picker = open(frame, UsePermissionActivity.class);
        HomeRig.touch(HomeRig.shownRow(picker.findViewById(R.id.manage_devices)));
        // The picker writes direction "3" to the server before it closes, and after the result is
        // given back the row shows face_down.
        awaitOnMain(() -> "3".equals(String.valueOf(rig.server.home.fieldOf(CAMERA_ID, "video_direction"))));
        HomeRig.touch(HomeRig.shownRow(picker.findViewById(R.id.NavBar_LeftFirst)));
        giveBack(frame, picker);
        assertEquals(frame.getString(R.string.face_down), right(frame, R.id.ev_frame_turn));
    }
}
