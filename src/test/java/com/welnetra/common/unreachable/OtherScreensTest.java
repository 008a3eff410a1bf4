/*
 * Covers a mixed set of older screens and widgets under Robolectric: the message list, the two
 * fragments that read the same messages, SceneSwitch's device rows, the feeder log and settings,
 * the roller shutter slider, the notice ticker, two camera push views and the time picker.
 * Server-backed tests seed data through rig.server before logging in. They then wait with
 * awaitOnMain until a list's adapter reaches the expected count. MallActivity serves as a plain
 * host wherever a fragment or widget needs an activity. In tearDown the message routes are stopped
 * with stopFiles before the rig itself is stopped.
 */
package com.welnetra.common.unreachable;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.dialog.TimePickerDialog;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.lock.LockRig;
import com.welnetra.common.ui.activity.CameraInfoActivity;
import com.welnetra.common.ui.activity.MallActivity;
import com.welnetra.common.ui.activity.MessageActivity;
import com.welnetra.common.ui.activity.PetFeedSettingActivity;
import com.welnetra.common.ui.activity.RollerShutterActivity;
import com.welnetra.common.ui.activity.SceneSwitchActivity;
import com.welnetra.common.ui.activity.SelectedVoiceActivity;
import com.welnetra.common.ui.fragment.MySmartFragment;
import com.welnetra.common.ui.fragment.RecommenFragment;
import com.welnetra.common.widget.Vertical_SeekBar;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.MessageRoutes;

import static com.welnetra.common.home.HomeRig.awaitOnMain;
import static com.welnetra.common.home.HomeRig.open;
import static com.welnetra.common.home.HomeRig.tap;
import static com.welnetra.common.unreachable.GatewayLockWizardsTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Unreachable screens: the old message screen, its list fragments and SceneSwitch's list, the roller shutter, the feeder settings, the time picker. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    private HomeRig rig;
    /**
     * The rig server's message routes, seeded directly by the tests and queried for unread counts.
     */
    private MessageRoutes messages;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
        messages = rig.server.messages;
    }

    @After
    public void tearDown() {
        // The message routes are stopped before the rig, the reverse of the order in setUp.
        messages.stopFiles();
        rig.stop();
    }

    @Test
    public void messageScreenListsTheMessagesAndMarksThemRead() {
        // Timestamps are in seconds, so the MOVE message is ten minutes old and the CRY message
        // one minute old.
        long now = System.currentTimeMillis() / 1000;
        messages.addMessage(rig.userId, "CAM0001", "QT2", "Nursery", "MOVE", now - 600);
        messages.addMessage(rig.userId, "CAM0001", "QT2", "Nursery", "CRY", now - 60);
        // Both messages are seeded before the login, so the screen's first load already sees them.
        rig.loginToHome();

        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = ((UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycle_view)).getRecyclerView();
        // The list fills asynchronously; a count of two means both seeded messages arrived.
        awaitOnMain(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Newest first: CRY at now - 60 comes before MOVE at now - 600, each shown through its
        // string resource.
        assertEquals(java.util.List.of(screen.getString(R.string.cry_detect), screen.getString(R.string.move_detection)),
                HomeRig.rowTexts(list, R.id.tv_content));
        // The nav bar's right text marks all messages read, so the server's unread count for the
        // user must fall to 0.
        tap(HomeRig.shownRow(screen.findViewById(R.id.NavBar_RightText)));
        awaitOnMain(() -> messages.unreadOf(rig.userId) == 0);

        // The two list fragments read the same messages, hosted as any screen of the app would host them.
        MallActivity host = Robolectric.buildActivity(MallActivity.class).setup().get();
        // Each fragment is added in turn to the same host's content view and must also list the
        // two messages.
        for (Fragment f : new Fragment[]{new MySmartFragment(), new RecommenFragment()}) {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
            RecyclerView rows = ((UniversalRVWithPullToRefresh) f.getView().findViewById(R.id.recycle_view)).getRecyclerView();
            awaitOnMain(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        }
        // SceneSwitch lists the same answer in the gateway device rows, by device name.
        SceneSwitchActivity scenes = open(SceneSwitchActivity.class, new Intent());
        RecyclerView sceneRows = ((UniversalRVWithPullToRefresh) scenes.findViewById(R.id.recycle_view)).getRecyclerView();
        awaitOnMain(() -> sceneRows.getAdapter() != null && sceneRows.getAdapter().getItemCount() == 2);
        // Both rows carry the device name of the seeded messages, Nursery.
        assertEquals(java.util.List.of("Nursery", "Nursery"), HomeRig.rowTexts(sceneRows, R.id.tv_device_name));
    }

    @Test
    public void feederLogListsTheFeedingsUnderADayHeader() {
        // Adds a feeder, OD1 of type OD, to the user's home before the login.
        rig.server.home.addDevice(rig.userId, "OD1", "OD", "Feeder");
        rig.loginToHome();
        int[] fed = new int[1];
        // The two feed requests go one at a time. Portions 2 waits for fed == 1 and portions 3
        // waits for fed == 2, so each callback lands before the next request is sent.
        for (String portions : new String[]{"2", "3"}) {
            com.welnetra.common.api.ApiClient.getInstance().setWeight("test", "OD1", portions, entity -> fed[0]++);
            awaitOnMain(() -> fed[0] == Integer.parseInt(portions) - 1);
        }
        // MsgFragment reads its feeder from the hosting screen's "intent_bean".
        MallActivity host = Robolectric.buildActivity(MallActivity.class,
                new Intent().putExtra("intent_bean", LockRig.bean("OD1", "OD", "Feeder"))).setup().get();
        Fragment log = new com.welnetra.common.ui.fragment.MsgFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, log).commitNow();
        RecyclerView rows = ((UniversalRVWithPullToRefresh) log.getView().findViewById(R.id.recycle_view)).getRecyclerView();
        // Waits for the adapter type the test casts to, and for three items: the day header plus
        // the two feedings.
        awaitOnMain(() -> rows.getAdapter() instanceof com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter
                && ((com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter<?>) rows.getAdapter()).getItems().size() == 3);
        com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter<?> adapter =
                (com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter<?>) rows.getAdapter();
        assertEquals(1, adapter.getItemViewType(0));   // the day's header, then the two feedings
        // Index 2 is the last of the three items, the second feeding, with view type 2.
        assertEquals(2, adapter.getItemViewType(2));
    }

    @Test
    public void rollerShutterFollowsTheSliderAndFeederSettingsOpenTheirPages() {
        RollerShutterActivity shutter = Robolectric.buildActivity(RollerShutterActivity.class).setup().get();
        Vertical_SeekBar slider = shutter.findViewById(R.id.Vertical_SeekBar);
        // Laying the slider out by hand at 60 by 400 gives touches a size to map against, with no
        // layout pass needed.
        slider.layout(0, 0, 60, 400);
        long t = SystemClock.uptimeMillis();
        // A move at y = 100 on the 400-high bar, a quarter of the way down, must read 75% on the
        // label.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 30, 100, 0));
        assertEquals("75%", ((TextView) shutter.findViewById(R.id.tv_progress)).getText().toString());
        java.util.List<Integer> heard = new java.util.ArrayList<>();
        // The listener is set after the first move, so it hears only the second move's reports.
        slider.setOnSlideChangeListener((bar, number) -> heard.add(number));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 30, 100, 0));
        // Turned into a set so that repeated reports of one value still compare as [75], the same
        // value the label shows.
        assertEquals("every report on the label's scale", "[75]", new java.util.TreeSet<>(heard).toString());

        PetFeedSettingActivity feeder = Robolectric.buildActivity(PetFeedSettingActivity.class,
                new Intent().putExtra("intent_bean", LockRig.bean("OD1", "OD", "Feeder"))).setup().get();
        // The device info row must start CameraInfoActivity; started, from GatewayLockWizardsTest,
        // gives back the started intent.
        tap(HomeRig.shownRow(feeder.findViewById(R.id.ev_device_info)));
        started(feeder, CameraInfoActivity.class);
        tap(HomeRig.shownRow(feeder.findViewById(R.id.ev_voice_selected)));
        // The voice page is built from the intent the feeder screen sent, which checks that it
        // sets up from that intent.
        open(SelectedVoiceActivity.class, started(feeder, SelectedVoiceActivity.class));
    }

    /** The live room's notice ticker flips several notices, and stands still for one put up later. */
    @Test
    public void theNoticeTickerStandsStillForASingleNotice() {
        MallActivity host = Robolectric.buildActivity(MallActivity.class).setup().get();
        com.welnetra.common.widget.VerticalMarqueeView ticker = new com.welnetra.common.widget.VerticalMarqueeView(host);
        // Setting the ticker as the host's whole content attaches it to a window before start.
        host.setContentView(ticker);
        ticker.start(java.util.Arrays.asList("Welcome", "Gift from Ann"));
        // Idling runs the posted work, so flipping has begun by the check.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(true, ticker.isFlipping());
        // Starting again with one notice replaces the list: flipping stops and a single child view
        // is left.
        ticker.start(java.util.Collections.singletonList("Live ends at 9"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(false, ticker.isFlipping());
        assertEquals(1, ticker.getChildCount());
    }

    @Test
    public void bothPushViewsPreviewTheCameraWhileTheirSurfaceLives() {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The ids are given out of facing order, front at 0 and back at 1, so opening id 1 shows
        // the view picked the back camera by facing.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, back);
        MallActivity host = Robolectric.buildActivity(MallActivity.class).setup().get();
        android.graphics.SurfaceTexture surface = new android.graphics.SurfaceTexture(0);

        com.galsania.avlib.widget.VideoPushView push = new com.galsania.avlib.widget.VideoPushView(host);
        // Calling the surface callback directly opens the camera without the view being drawn.
        push.onSurfaceTextureAvailable(surface, 720, 1280);
        assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());   // the back camera
        push.onSurfaceTextureDestroyed(surface);

        // A second VideoPushView class, from the app's widget package, which gives access to its
        // camera.
        com.welnetra.common.widget.VideoPushView scan = new com.welnetra.common.widget.VideoPushView(host);
        scan.onSurfaceTextureAvailable(surface, 720, 1280);
        assertEquals(true, shadowOf(scan.getCamera()).isPreviewing());
        scan.onSurfaceTextureDestroyed(surface);
        // Once its surface is destroyed, the view no longer holds a camera.
        assertEquals(null, scan.getCamera());
    }

    @Test
    public void timePickerReportsTheWheelsWithItsDate() {
        MallActivity host = Robolectric.buildActivity(MallActivity.class).setup().get();
        // The dialog is built with a date string, and the listener must receive that string back
        // unchanged.
        TimePickerDialog picker = new TimePickerDialog(host, "2026-12-14");
        int[] got = new int[4];
        String[] date = new String[1];
        // The listener receives the date and the start and end hour and minute; the arrays let the
        // lambda store them.
        picker.setListener((d, sh, sm, eh, em) -> {
            date[0] = d;
            got[0] = sh;
            got[1] = sm;
            got[2] = eh;
            got[3] = em;
        });
        picker.show();
        tap(HomeRig.shownRow(picker.findViewById(R.id.btn_done)));
        assertEquals("2026-12-14", date[0]);
        // Only the end hour is compared, with the item selected on the end_hour wheel.
        assertEquals(((com.welnetra.common.widget.wheelview.LoopView) picker.findViewById(R.id.end_hour)).getSelectedItem(), got[2]);
        // Pressing done both reports the values and closes the dialog.
        assertEquals(false, picker.isShowing());
    }
}
