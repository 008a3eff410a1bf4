/*
 * Drives four settings screens reached from a Q2P camera's live page: volume, time zone, the
 * network speed test, and the add page behind the alarm clock list. fromSettings walks live page,
 * then settings, then one row, and keeps the settings activity in a field so the time-zone test
 * can hand it the chosen result. Results are checked both on the widgets and on the rig's server.
 * The speed test routes HTTP through that server by setting proxy system properties, which
 * tearDown clears before stopping the rig.
 */
package com.welnetra.common.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.warkiz.widget.IndicatorSeekBar;
import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.AddAlarmClockActivity;
import com.welnetra.common.ui.activity.AlarmClockActivity;
import com.welnetra.common.ui.activity.CameraSettingsActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.ui.activity.NetworkSpeedActivity;
import com.welnetra.common.ui.activity.SettingVolumeActivity;
import com.welnetra.common.ui.activity.TimeZoneActivity;
import com.welnetra.common.widget.EntryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.welnetra.common.camera.CameraRig.CAMERA_ID;
import static com.welnetra.common.camera.CameraRig.awaitOnMain;
import static com.welnetra.common.camera.CameraRig.nextTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Volume, time zone and the network speed test; the device alarm clock page. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsMoreTest {

    /**
     * Rebuilt for every test by setUp, so each test begins with the logged-in user and CAM0001
     * bound.
     */
    private CameraRig rig;
    /**
     * Set only by fromSettings and valid after it has run in the same test; the time-zone test
     * delivers its result here.
     */
    private CameraSettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        rig = new CameraRig().start();
    }

    @After
    public void tearDown() {
        // The proxy properties are JVM-wide; clearing them here, even after a failure, stops later
        // tests from sending HTTP through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        rig.stop();
    }

    /** Live page → settings → the settings row rowId, which opens type. */
    private <T extends Activity> T fromSettings(int rowId, Class<T> type) {
        // Always opens CAM0001 as a Q2P camera; each guarded tap is preceded by nextTap so the
        // fast-click guard lets it through.
        DeviceInfoActivity live = CameraRig.watch(CameraRig.camera("Q2P"));
        nextTap();
        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.NavBar_RightFirst)));
        settings = open(live, CameraSettingsActivity.class);
        nextTap();
        HomeRig.touch(HomeRig.shownRow(settings.findViewById(rowId)));
        return open(settings, type);
    }

    /**
     * Fails unless screen's latest started intent targets type; getNextStartedActivity consumes
     * that intent, so each start is opened once, followed by 200 ms for queued answers.
     */
    private static <T extends Activity> T open(Activity screen, Class<T> type) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        CameraRig.settle(200);
        return next;
    }

    @Test
    public void volumeShownAndSavedOnRelease() {
        // Seeded before the page opens, so the bar is expected to load at 40.
        rig.server.home.setField(CAMERA_ID, "volume_number", "40");
        SettingVolumeActivity volume = fromSettings(R.id.camera_settings_volume_lay, SettingVolumeActivity.class);
        IndicatorSeekBar bar = volume.findViewById(R.id.thumb_seekBar);
        awaitOnMain(() -> bar.getProgress() == 40);

        // The listener is driven by hand as a finger would: touch, move to 75, release. The
        // server's value is read through String.valueOf because the stored field need not be a
        // String.
        SeekBar.OnSeekBarChangeListener finger = shadowOf(bar).getOnSeekBarChangeListener();
        finger.onStartTrackingTouch(bar);
        bar.setProgress(75);
        finger.onStopTrackingTouch(bar);
        awaitOnMain(() -> "75".equals(String.valueOf(rig.server.home.fieldOf(CAMERA_ID, "volume_number"))));
    }

    @Test
    public void timeZoneChosenAndShownOnSettings() {
        // The zone list loads asynchronously; the label has two spaces between city and offset and
        // must match exactly.
        TimeZoneActivity zones = fromSettings(R.id.camera_settings_timezone_lay, TimeZoneActivity.class);
        View list = zones.findViewById(R.id.time_zone_lv);
        awaitOnMain(() -> HomeRig.rowTexts(list, R.id.zoneName).contains("Tokyo  UTC+09:00"));
        HomeRig.touch(HomeRig.shown(HomeRig.row(list, R.id.zoneName, "Tokyo  UTC+09:00"), "Tokyo  UTC+09:00"));
        // Picking a zone saves the city "Tokyo" on the server and finishes the page.
        awaitOnMain(zones::isFinishing);
        assertEquals("Tokyo", rig.server.home.fieldOf(CAMERA_ID, "city"));
        // Results are not carried between activities by themselves here, so the settings page's
        // pending request is answered with the zone page's code and intent; its row then shows the
        // city.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
        assertEquals("Tokyo", ((EntryView) settings.findViewById(R.id.camera_settings_timezone_lay)).getRightText());

        // A new zone page built from the same intent must mark the saved zone with the chooseIv
        // check.
        TimeZoneActivity again = Robolectric.buildActivity(TimeZoneActivity.class, zones.getIntent()).setup().get();
        View list2 = again.findViewById(R.id.time_zone_lv);
        awaitOnMain(() -> HomeRig.rowTexts(list2, R.id.zoneName).contains("Tokyo  UTC+09:00"));
        assertEquals(View.VISIBLE, HomeRig.row(list2, R.id.zoneName, "Tokyo  UTC+09:00").findViewById(R.id.chooseIv).getVisibility());
    }

    @Test
    public void speedTestRunsBothTransfersAndShowsTheResult() {
        NetworkSpeedActivity speed = fromSettings(R.id.network_speed_lay, NetworkSpeedActivity.class);
        // The test file's host is reached through the stand-in, as a proxy on the way would.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", rig.server.url().substring(rig.server.url().lastIndexOf(':') + 1));
        HomeRig.touch(HomeRig.shownRow(speed.findViewById(R.id.speed_btn)));
        // The animation layout shows at once, before either transfer has finished.
        assertEquals(View.VISIBLE, speed.findViewById(R.id.speed_gif_layout).getVisibility());
        // Transfers run on their own threads, so the loop advances the paused main clock 200 ms at
        // a time with 20 ms of real settling, for at most ten seconds of wall time.
        long deadline = System.currentTimeMillis() + 10_000;
        while (speed.findViewById(R.id.text_lay).getVisibility() != View.VISIBLE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            CameraRig.settle(20);
        }
        assertEquals(View.VISIBLE, speed.findViewById(R.id.text_lay).getVisibility());
        assertEquals(View.GONE, speed.findViewById(R.id.speed_gif_layout).getVisibility());
        assertTrue(speed.findViewById(R.id.speed_btn).isEnabled());
        // The result is an integer string, possibly negative, such as "-3" or "812".
        assertTrue(((TextView) speed.findViewById(R.id.speed_tv)).getText().toString().matches("-?\\d+"));
        // Both transfer counters kept by the server must be exactly one, so neither transfer was
        // skipped or repeated.
        assertEquals(1, rig.server.settings.speedTestTransfers()[0]);
        assertEquals(1, rig.server.settings.speedTestTransfers()[1]);
    }

    /** The alarm clock list opens the add page, which takes a time and keeps the repeat days across the switch. */
    @Test
    public void alarmClockAddPageTakesTimeAndRepeatDays() {
        AlarmClockActivity clocks = fromSettings(R.id.rl_alarm_clock, AlarmClockActivity.class);
        nextTap();
        HomeRig.touch(HomeRig.shownRow(clocks.findViewById(R.id.NavBar_RightFirst)));
        AddAlarmClockActivity add = open(clocks, AddAlarmClockActivity.class);
        // The time row opens a picker dialog; its done button writes the time as two-digit hours
        // and minutes, such as "07:30".
        HomeRig.touch(HomeRig.shownRow(add.findViewById(R.id.ev_add_time)));
        HomeRig.touch(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.btn_done)));
        assertTrue(((EntryView) add.findViewById(R.id.ev_add_time)).getRightText().matches("\\d\\d:\\d\\d"));

        // The repeat switch is the switch_view inside the row, and the row's own isSwitchOpen
        // reports its state.
        EntryView repeatRow = add.findViewById(R.id.ev_add_repeat);
        View repeat = repeatRow.findViewById(R.id.switch_view);
        // Sunday comes first, so index 0 is Sunday and 1 to 6 are Monday to Saturday; the final
        // loop relies on this order.
        int[] days = {R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday, R.id.cb_thursday, R.id.cb_friday, R.id.cb_saturday};
        nextTap();
        HomeRig.touch(HomeRig.reach(repeat));                                   // on with no days kept: all seven
        assertTrue(repeatRow.isSwitchOpen());
        for (int day : days) assertTrue(((CheckBox) add.findViewById(day)).isChecked());
        ((CheckBox) add.findViewById(R.id.cb_sunday)).setChecked(false);
        nextTap();
        HomeRig.touch(HomeRig.reach(repeat));                                   // off: the days are kept and cleared
        for (int day : days) assertTrue(!((CheckBox) add.findViewById(day)).isChecked());
        ((CheckBox) add.findViewById(R.id.cb_monday)).setChecked(true);   // a day while off is refused
        assertTrue(!((CheckBox) add.findViewById(R.id.cb_monday)).isChecked());
        // The refused tick leaves Monday unticked and shows the open_repeat_tips toast.
        assertEquals(add.getString(R.string.open_repeat_tips), ShadowToast.getTextOfLatestToast());
        nextTap();
        HomeRig.touch(HomeRig.reach(repeat));                                   // on again: Monday..Saturday come back
        assertTrue(!((CheckBox) add.findViewById(R.id.cb_sunday)).isChecked());
        // Starts at 1 to skip Sunday, which was unticked before the switch went off and must stay
        // unticked.
        for (int i = 1; i < days.length; i++) assertTrue(((CheckBox) add.findViewById(days[i])).isChecked());
    }
}
