package device;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lanmenex.android.ui.activity.MainActivity;
import com.welnetra.common.camera.CameraRig;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.widget.avlib.player.VideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import android.widget.ListView;
import com.norbenia.projectframe.base.ProjectContext;
import com.welnetra.common.widget.universallist.view.NativeListView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.SettingsRoutes;

import com.welnetra.common.bean.DeviceType;
import device.manager.DeviceManager2;
import device.ui.activity.AlertDetailActivity;
import device.ui.activity.AlertMsgActivity;
import device.ui.activity.DeviceCloudStorage;
import device.ui.activity.DeviceDetailActivity;
import device.ui.activity.DeviceFileActivity;
import device.ui.activity.DeviceInfoActivity;
import device.ui.activity.DeviceTFVideoPlayActivity;
import device.ui.widget.Calendar.CalendarDay;
import device.ui.widget.TimeScale.TimeScaleView;
import commonbase.widget.universallist.UniversalListView;
import device.ui.activity.DeviceSettingActivity;
import device.ui.activity.DeviceUpdaeNameActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The older device page plays a camera, its pan/tilt reaches the camera; settings, alarms and cloud records. */
@RunWith(RobolectricTestRunner.class)
public class OlderDevicePageTest {

    private static final String RIS = "RIS0000000000001";
    private CameraRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CameraRig().start();
        rig.addCamera(RIS, "RIS");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Opens the page as the device tab's list does (DeviceManager2.openDevice: the type, then the id). */
    private DeviceDetailActivity openPage(String id, DeviceType type) {
        DeviceManager2.getInstance().setDeviceType(type);
        DeviceDetailActivity page = Robolectric.buildActivity(DeviceDetailActivity.class,
                new Intent().putExtra("intent_string", id)).setup().get();
        CameraRig.showSurfaces(page);
        return page;
    }

    /** Opens the RIS camera's page and waits until its player plays (a moment, 200 ms, after its link is up). */
    private DeviceDetailActivity openPlayingPage() {
        DeviceDetailActivity page = openPage(RIS, DeviceType.RIS);
        VideoPlayer player = page.findViewById(device.R.id.DeviceDetail_VideoPlayer);
        awaitTicking(100, player::getIsPlaying);
        return page;
    }

    /** Opens the page's pan/tilt panel and puts a finger down on its Up arrow; returns the press's down time. */
    private static long pressUp(DeviceDetailActivity page) {
        DeviceRig.tap(page, "Pan/tilt");
        long now = SystemClock.uptimeMillis();
        DeviceRig.shown(page, "Up").dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        return now;
    }

    /** Idles the main looper ms at a time, its clock moving on (the pages' timers run on it), until done holds. */
    private static void awaitTicking(long ms, BooleanSupplier done) {
        HomeRig.awaitOnMain(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
            return done.getAsBoolean();
        });
    }

    @Test
    public void thePagePlaysTheCameraAndItsPanTiltTurnsIt() {
        DeviceDetailActivity page = openPlayingPage();

        long now = pressUp(page);
        DeviceRig.shown(page, "Up").dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 5, 5, 0));
        HomeRig.awaitOnMain(() -> !rig.server.device.movesOf(RIS).isEmpty());

        assertEquals(Collections.singletonList("1/0"), rig.server.device.movesOf(RIS));
    }

    /** Ticking the Record box under a playing camera starts a recording. */
    @Test
    public void tickingRecordRecordsThePlayingCamera() {
        DeviceDetailActivity page = openPlayingPage();
        VideoPlayer player = page.findViewById(device.R.id.DeviceDetail_VideoPlayer);

        HomeRig.tap(page.findViewById(device.R.id.iv_camera_file));   // the Record box (the player's audio icon reads "Record" too)

        assertTrue("the ticked Record box records", player.isRecording());
    }

    /** A pan/tilt arrow held past a second keeps the camera turning; a press the system cancels still stops it. */
    @Test
    public void aHeldPanTiltPressThatIsCancelledStopsTheCamera() throws Exception {
        DeviceDetailActivity page = openPlayingPage();

        long now = pressUp(page);
        Thread.sleep(1100);   // the press is held past the 1 s long press: the camera keeps turning
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        HomeRig.awaitOnMain(() -> !rig.server.device.movesOf(RIS).isEmpty());
        DeviceRig.shown(page, "Up").dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 5, 5, 0));
        HomeRig.awaitSettled();

        assertEquals(Arrays.asList("1/1", "stop"), rig.server.device.movesOf(RIS));
        assertTrue("the other arrows are free again", DeviceRig.shown(page, "Left").isEnabled());
    }

    /** An IPC camera under a cloud plan: its detail carries the stream address, so the page stays open and plays it. */
    @Test
    public void anIpcCameraUnderACloudPlanPlays() {
        String ipc = rig.addCamera("IPC0000000000001", "IPC");
        rig.server.messages.setCloudPlan(ipc, true);
        DeviceDetailActivity page = openPage(ipc, DeviceType.IPC);
        VideoPlayer player = page.findViewById(device.R.id.DeviceDetail_VideoPlayer);
        HomeRig.awaitOnMain(() -> page.isFinishing() || player.getIsPlaying());

        assertFalse(page.isFinishing());
    }

    /** Settings over the older main screen: rename, the camera's information, and unbinding back to the main screen. */
    @Test
    public void theSettingsRenameAndUnbindTheCamera() {
        MainActivity main = HomeRig.open(MainActivity.class, new Intent());
        // The extras the device page's settings icon passes.
        Intent intent = new Intent().putExtra("DEVICE_TYPE", DeviceType.RIS).putExtra("DEVICE_UUID", RIS)
                .putExtra("DEVICE_NAME", "Porch").putExtra("isOffLine", false).putExtra("jpush_status", "1")
                .putExtra("DEVICE_CAMERA_STATE", "1");
        DeviceSettingActivity settings = Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
        HomeRig.awaitSettled();
        // The firmware row shows the version the camera runs; nothing newer is offered.
        DeviceRig.shown(settings, SettingsRoutes.FACTORY_FIRMWARE);
        DeviceRig.tap(settings, "Firmware");
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        DeviceRig.tap(settings, "Name");
        DeviceUpdaeNameActivity name = DeviceRig.next(settings, DeviceUpdaeNameActivity.class);
        DeviceRig.type(name, "Device name", "Garage");
        DeviceRig.tap(name, "Save");
        HomeRig.awaitOnMain(name::isFinishing);
        assertEquals("Garage", rig.server.home.nameOf(RIS));

        DeviceRig.tap(settings, "Device information");
        DeviceInfoActivity info = DeviceRig.next(settings, DeviceInfoActivity.class);
        HomeRig.awaitSettled();
        DeviceRig.shown(info, RIS);   // its number and type, as the camera tells them
        DeviceRig.shown(info, "RIS");

        DeviceRig.tap(settings, "Delete device");
        DeviceRig.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        // The user sees the unbind done when the settings close (the server's answer is in).
        HomeRig.awaitOnMain(settings::isFinishing);
        assertNull(rig.server.home.ownerOf(RIS));
        assertFalse(main.isFinishing());
    }

    /** Gives the user two alarms of the RIS camera and opens the alarm list, waiting until it shows both. */
    private AlertMsgActivity openTwoAlarms(String userId) {
        long now = System.currentTimeMillis() / 1000;
        rig.server.messages.addMessage(userId, RIS, "RIS", "Porch", "1", now - 60);
        rig.server.messages.addMessage(userId, RIS, "RIS", "Porch", "1", now - 30);
        AlertMsgActivity alerts = Robolectric.buildActivity(AlertMsgActivity.class).setup().get();
        ListView list = ((NativeListView) alerts.findViewById(device.R.id.Common_LV)).getListView();
        HomeRig.awaitOnMain(() -> list.getAdapter().getCount() == 2);
        return alerts;
    }

    @Test
    public void theAlarmListShowsTheCamerasAlarmsAndOneOpensItsDetail() {
        String userId = ProjectContext.frameManager.getString("user_id");
        AlertMsgActivity alerts = openTwoAlarms(userId);
        ListView list = ((NativeListView) alerts.findViewById(device.R.id.Common_LV)).getListView();

        HomeRig.tapItem(list, 0);
        AlertDetailActivity detail = DeviceRig.next(alerts, AlertDetailActivity.class);
        DeviceRig.shown(detail, "From: Porch");
        HomeRig.awaitOnMain(() -> rig.server.messages.unreadOf(userId) == 1);
    }

    /** Edit, pick a row and mark it read: the list leaves edit mode, so a tap opens the alarm again. */
    @Test
    public void afterMarkingAnAlarmReadATapOpensItsDetail() {
        String userId = ProjectContext.frameManager.getString("user_id");
        AlertMsgActivity alerts = openTwoAlarms(userId);
        ListView list = ((NativeListView) alerts.findViewById(device.R.id.Common_LV)).getListView();

        DeviceRig.tap(alerts, "Edit");
        HomeRig.tapItem(list, 0);
        DeviceRig.tap(alerts, "Mark read");
        HomeRig.awaitOnMain(() -> "Marked as read".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rig.server.messages.unreadOf(userId));

        HomeRig.tapItem(list, 0);
        assertNotNull("the tap opens the alarm's detail", org.robolectric.Shadows.shadowOf(alerts).peekNextStartedActivity());
        DeviceRig.next(alerts, AlertDetailActivity.class);
    }

    @Test
    public void theCloudStorageListsTheDaysAlarmsAndClips() {
        String userId = ProjectContext.frameManager.getString("user_id");
        long now = System.currentTimeMillis() / 1000;
        rig.server.messages.setCloudPlan(RIS, true);
        rig.server.messages.addMessage(userId, RIS, "RIS", "Porch", "1", now - 60);
        java.util.Calendar today = java.util.Calendar.getInstance();
        java.util.Calendar midnight = (java.util.Calendar) today.clone();
        midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
        midnight.set(java.util.Calendar.MINUTE, 0);
        midnight.set(java.util.Calendar.SECOND, 0);
        long clipStart = Math.max(now - 7200, midnight.getTimeInMillis() / 1000);   // a clip of today's, whatever the hour
        rig.server.messages.addRecording(RIS, clipStart, clipStart + 300);
        java.util.ArrayList<CalendarDay> days = new java.util.ArrayList<>(Collections.singletonList(new CalendarDay(
                today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1, today.get(java.util.Calendar.DAY_OF_MONTH))));
        // The extras the device page's cloud button passes: the camera and the days with clips and alarms.
        Intent intent = new Intent().putExtra("intent_string", RIS).putExtra("recordCalendar", days).putExtra("warnCalendar", days);
        DeviceCloudStorage storage = Robolectric.buildActivity(DeviceCloudStorage.class, intent).setup().get();
        HomeRig.awaitOnMain(() -> {
            UniversalListView alarms = storage.findViewById(device.R.id.CloudAlarm_LV);
            return alarms != null && alarms.getListView().getAdapter() != null && alarms.getListView().getAdapter().getCount() == 1;
        });

        DeviceRig.tap(storage, "Cloud video");
        TimeScaleView scale = storage.findViewById(device.R.id.DeviceCloudVideo_TimeScale);
        java.text.SimpleDateFormat hms = new java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.getDefault());
        String clip = hms.format(new java.util.Date(clipStart * 1000)) + " - " + hms.format(new java.util.Date((clipStart + 300) * 1000));
        awaitTicking(200, () -> {
            if (scale.getChildCount() != 2) return false;
            android.widget.TextView row = (android.widget.TextView) scale.getChildAt(1);
            // the scale stands at the day's first clip: its row is marked
            return clip.equals(row.getText().toString()) && row.getTypeface() != null
                    && row.getTypeface().getStyle() == android.graphics.Typeface.BOLD;
        });
    }

    @Test
    public void theFilePageListsTheTfCardsRecordingsAndPlaysOne() {
        // The device page's TF button passes the camera.
        DeviceFileActivity files = Robolectric.buildActivity(DeviceFileActivity.class, new Intent().putExtra("intent_string", RIS)).setup().get();
        ListView list = files.findViewById(device.R.id.tf_file_list);
        HomeRig.awaitOnMain(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        HomeRig.tapItem(list, 0);
        DeviceTFVideoPlayActivity play = DeviceRig.next(files, DeviceTFVideoPlayActivity.class);
        CameraRig.showSurfaces(play);
        VideoPlayer player = play.findViewById(device.R.id.videoPlayer);
        awaitTicking(500, player::getIsPlaying);
    }
}
