/*
 * Builds camera-related screens that work without a live stream and checks what each one shows,
 * stores and starts. The snapshot tests seed the HomeRig message server with timestamped shots and
 * log in. They open the screenshot grid and wait on the main thread until its adapter holds the
 * expected count, then follow the started intents into the preview. The paging test stops the
 * server between two swipes and restarts it on the same port. Tests that need camera data stop the
 * HomeRig and run a CameraRig inside try/finally. Two private helpers swipe a list to its end and
 * collect every text in a view tree.
 */
package com.welnetra.common.unreachable;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galsania.avlib.basemedia.MediaControl;
import com.norbenia.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.adapter.ScreenShotAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.dialog.CalendarDialog;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.lock.LockRig;
import com.welnetra.common.ui.activity.CameraCouldServiceActivity;
import com.welnetra.common.ui.activity.CameraRecordActivity;
import com.welnetra.common.ui.activity.DevelopActivity;
import com.welnetra.common.ui.activity.ScreenShotImageActivity;
import com.welnetra.common.ui.activity.ScreenShotPreviewActivity;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.welnetra.common.home.HomeRig.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unreachable screens: the camera extras that work without a live camera (developer page, cloud page, screenshot grid and preview, record bar). */
@RunWith(RobolectricTestRunner.class)
public class CameraExtraScreensTest {

    private HomeRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
    }

    @After
    public void tearDown() {
        // File serving on the message server is stopped before the rig itself is stopped.
        rig.server.messages.stopFiles();
        rig.stop();
    }

    @Test
    public void developerPageKeepsItsSwitchesAndShowsTheLibraryVersion() {
        DevelopActivity develop = Robolectric.buildActivity(DevelopActivity.class).setup().get();
        // The link-type switch writes to the frame manager at once, so the check right after needs
        // no wait.
        tap(HomeRig.shownRow(develop.findViewById(R.id.DevelopIsShowLinkTypeSwitch)));
        assertTrue(ProjectContext.frameManager.getBoolean("is_show_link_type"));
        tap(HomeRig.shownRow(develop.findViewById(R.id.DevelopAVLibInfo)));
        // The library-info dialog is searched through all texts under its decor view, because the
        // check only needs the library info string to appear somewhere.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(MediaControl.getInstance().getLibInfo()));
        tap(HomeRig.shownRow(develop.findViewById(R.id.DevelopSettingSwitch)));
        // Turning the developer switch off clears is_show_develop and closes the page.
        assertFalse(ProjectContext.frameManager.getBoolean("is_show_develop"));
        assertTrue(develop.isFinishing());
    }

    @Test
    public void cloudPageLoadsTheBuyPageAndTheRecordBarOpensTheCalendar() {
        // The bean and an intent_type of "2" are what this page is given. The page is expected to
        // load the client's buyPayHtmlUrl into its web view.
        Intent fromSettings = new Intent().putExtra("intent_bean", LockRig.bean("CAM1", "Q2P", "Porch camera")).putExtra("intent_type", "2");
        CameraCouldServiceActivity cloud = Robolectric.buildActivity(CameraCouldServiceActivity.class, fromSettings).setup().get();
        assertEquals(ApiClient.getInstance().buyPayHtmlUrl, shadowOf((WebView) cloud.findViewById(R.id.custom_web)).getLastLoadedUrl());

        CameraRecordActivity record = Robolectric.buildActivity(CameraRecordActivity.class,
                new Intent().putExtra("intent_string", "10:20:30")).setup().get();
        tap(HomeRig.shownRow(record.findViewById(R.id.record_video_calendar)));
        // The calendar icon on the record bar must open a CalendarDialog, and that dialog must be
        // showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CalendarDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void screenshotGridListsTheShotsAndThePreviewCountsThePages() {
        // Timestamps are in seconds. The loop adds three shots at now−180, now−120 and now−60,
        // oldest first.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 3; i >= 1; i--) rig.server.messages.addSnapshot("CAM1", now - i * 60);
        rig.loginToHome();
        ScreenShotImageActivity grid = HomeRig.open(ScreenShotImageActivity.class, new Intent().putExtra("intent_string", "CAM1"));
        RecyclerView shots = ((UniversalRVWithPullToRefresh) grid.findViewById(R.id.recycleView)).getRecyclerView();
        // The grid's adapter counts its footer row too.
        HomeRig.awaitOnMain(() -> shots.getAdapter() instanceof ScreenShotAdapter && ((ScreenShotAdapter) shots.getAdapter()).getItems().size() == 3);
        // Tapping row 1 opens the preview with its counter at 2 of 3.
        tap(HomeRig.rowAt(shots, 1));
        // The grid's started intent is reused to build the preview, so the preview gets exactly
        // the extras the grid chose.
        Intent fromGrid = GatewayLockWizardsTest.started(grid, ScreenShotPreviewActivity.class);
        ScreenShotPreviewActivity preview = Robolectric.buildActivity(ScreenShotPreviewActivity.class, fromGrid).setup().get();
        TextView count = preview.findViewById(R.id.preview_num);
        // The counter string takes a one-based position and the total.
        assertEquals(preview.getString(R.string.preview_num, 2, 3), count.getText().toString());
        ((ViewPager) preview.findViewById(R.id.preview_flipper)).setCurrentItem(2);
        // Moving the pager to index 2 shows 3 of 3, so the counter is the pager index plus one.
        assertEquals(preview.getString(R.string.preview_num, 3, 3), count.getText().toString());
        tap(HomeRig.shownRow(preview.findViewById(R.id.NavBar_LeftFirst)));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void selectedShotsAndThePreviewedShotAreDeleted() {
        // This test also puts the camera in the user's home on the server before the shots are
        // seeded.
        rig.server.home.addDevice(rig.userId, "CAM1", "Q2P", "Porch camera");
        long now = System.currentTimeMillis() / 1000;
        for (int i = 3; i >= 1; i--) rig.server.messages.addSnapshot("CAM1", now - i * 60);
        // The ids are read before any deletion, so later checks can compare the server's remaining
        // ids by position.
        List<Integer> ids = rig.server.messages.snapshotIds("CAM1");
        rig.loginToHome();
        ScreenShotImageActivity grid = HomeRig.open(ScreenShotImageActivity.class, new Intent().putExtra("intent_string", "CAM1"));
        RecyclerView shots = ((UniversalRVWithPullToRefresh) grid.findViewById(R.id.recycleView)).getRecyclerView();
        HomeRig.awaitOnMain(() -> shots.getAdapter() instanceof ScreenShotAdapter && ((ScreenShotAdapter) shots.getAdapter()).getItems().size() == 3);
        HomeRig.settle(200);
        // The right nav text is tapped before row 0's checkbox is ticked. The delete button then
        // asks for confirmation, and the dialog's right button confirms it.
        tap(grid.findViewById(R.id.NavBar_RightText));
        HomeRig.touch(HomeRig.reach(HomeRig.rowAt(shots, 0).findViewById(R.id.checkbox)));
        tap(grid.findViewById(R.id.del_tv));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn));
        HomeRig.awaitOnMain(() -> ((ScreenShotAdapter) shots.getAdapter()).getItems().size() == 2);
        // After the delete, the server keeps only the ids at positions 1 and 2, so the ticked row
        // 0 held the first id. The delete bar is hidden again.
        assertEquals(ids.subList(1, 3), rig.server.messages.snapshotIds("CAM1"));
        assertEquals(View.GONE, grid.findViewById(R.id.del_lay).getVisibility());

        // Row 0 now holds the shot with the second id. Deleting it from the preview leaves only
        // the third id on the server and a counter of 1 of 1.
        tap(HomeRig.rowAt(shots, 0));
        ScreenShotPreviewActivity preview = HomeRig.open(ScreenShotPreviewActivity.class, GatewayLockWizardsTest.started(grid, ScreenShotPreviewActivity.class));
        tap(preview.findViewById(R.id.NavBar_RightText));
        HomeRig.awaitOnMain(() -> rig.server.messages.snapshotIds("CAM1").equals(ids.subList(2, 3)));
        HomeRig.awaitOnMain(() -> preview.getString(R.string.preview_num, 1, 1).equals(((TextView) preview.findViewById(R.id.preview_num)).getText().toString()));
        preview.onBackPressed();
        // Backing out of the preview after a delete returns RESULT_OK.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(preview).getResultCode());
    }

    @Test
    public void aShotPageThatFailedToLoadLoadsWhenTheGridIsScrolledToTheEndAgain() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        for (int i = 12; i >= 1; i--) rig.server.messages.addSnapshot("CAM1", now - i * 60);   // two pages: 10 and 2
        rig.loginToHome();
        ScreenShotImageActivity grid = HomeRig.open(ScreenShotImageActivity.class, new Intent().putExtra("intent_string", "CAM1"));
        RecyclerView shots = ((UniversalRVWithPullToRefresh) grid.findViewById(R.id.recycleView)).getRecyclerView();
        // At first only a first page of 10 shots is loaded.
        HomeRig.awaitOnMain(() -> shots.getAdapter() instanceof ScreenShotAdapter && ((ScreenShotAdapter) shots.getAdapter()).getItems().size() == 10);
        // The port is parsed from the end of the server URL, so the server can be restarted at the
        // address the app already uses.
        int port = Integer.parseInt(rig.server.url().substring(rig.server.url().lastIndexOf(':') + 1));
        rig.server.stop();   // the server can't be reached while the second page is asked for
        // This swipe asks for page two while the server is down, so that request fails. After the
        // restart, a second swipe to the end must ask again and bring the count to 12.
        swipeToTheEnd(shots);
        rig.server.start(port);
        swipeToTheEnd(shots);
        HomeRig.awaitSettled();
        assertEquals(12, ((ScreenShotAdapter) shots.getAdapter()).getItems().size());
    }

    @Test
    public void cameraPageSwitchesToTheFrontCameraAndEventVideoCloses() {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Two cameras are registered, back at id 0 and front at id 1, so the page has a front
        // camera to switch to.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, front);
        com.welnetra.common.ui.activity.CameraActivity camera =
                Robolectric.buildActivity(com.welnetra.common.ui.activity.CameraActivity.class).setup().get();
        com.welnetra.common.widget.SmartVideoView video = camera.findViewById(R.id.video_view);
        // The page starts on the back camera, and tapping the camera icon switches the video view
        // to the front one.
        assertFalse(video.isUseFrontCamera());
        tap(HomeRig.shownRow(camera.findViewById(R.id.iv_camera)));
        assertTrue(video.isUseFrontCamera());
        tap(HomeRig.shownRow(camera.findViewById(R.id.iv_back)));
        assertTrue(camera.isFinishing());

        com.welnetra.common.ui.activity.EventVideoActivity event = Robolectric.buildActivity(com.welnetra.common.ui.activity.EventVideoActivity.class,
                new Intent().putExtra("intent_string", "http://127.0.0.1/alarm.mp4").putExtra("typeId", "Q2P")).setup().get();
        event.onBackPressed();
        assertTrue(event.isFinishing());
    }

    @Test
    public void tfRecordPageOpensTheCardInformation() throws Exception {
        // The HomeRig is stopped so a CameraRig can serve this test instead. The finally block
        // stops the CameraRig even when an assertion fails.
        rig.stop();
        org.robolectric.android.controller.ActivityController<com.welnetra.common.ui.activity.TFRecordActivity> recordScreen = null;
        com.welnetra.common.camera.CameraRig camera = new com.welnetra.common.camera.CameraRig().start();
        try {
            com.galsania.avlib.model.TfCardInfo tf = new com.galsania.avlib.model.TfCardInfo();
            tf.setDeviceId(com.welnetra.common.camera.CameraRig.CAMERA_ID);
            // The card's status and free size are set by hand. The free size is read back from the
            // intent of the information screen.
            tf.setTfStatus("1");
            tf.setTfFreeSize("1024");
            Intent fromSettings = new Intent().putExtra("intent_bean", com.welnetra.common.camera.CameraRig.camera("Q2P")).putExtra("tf", tf);
            // Destroyed at the end, so its fragment leaves the app-wide playback events to later tests.
            recordScreen = Robolectric.buildActivity(com.welnetra.common.ui.activity.TFRecordActivity.class, fromSettings).setup();
            com.welnetra.common.ui.activity.TFRecordActivity record = recordScreen.get();
            com.welnetra.common.camera.CameraRig.settle(300);
            // After 300 ms of settling, the right nav text must be visible before it can be
            // tapped.
            assertEquals(View.VISIBLE, record.findViewById(R.id.NavBar_RightText).getVisibility());
            tap(HomeRig.shownRow(record.findViewById(R.id.NavBar_RightText)));
            Intent toInfo = GatewayLockWizardsTest.started(record, com.welnetra.common.ui.activity.TFInfoActivity.class);
            assertEquals("1024", ((com.galsania.avlib.model.TfCardInfo) toInfo.getSerializableExtra("intent_bean")).getTfFreeSize());
        } finally {
            // The controller is taken through pause, stop and destroy in lifecycle order.
            if (recordScreen != null) recordScreen.pause().stop().destroy();
            camera.stop();
        }
    }

    @Test
    public void deviceGridPutsTheCamerasOnOnePageOfFour() throws Exception {
        rig.stop();
        com.welnetra.common.camera.CameraRig camera = new com.welnetra.common.camera.CameraRig().start();
        try {
            // A second camera is added on the server, so two cameras can be passed to the grid.
            camera.addCamera("CAM0002", "Q2P");
            ArrayList<com.welnetra.common.bean.CameraBean> cameras = new ArrayList<>(List.of(
                    com.welnetra.common.camera.CameraRig.camera(com.welnetra.common.camera.CameraRig.CAMERA_ID, "Q2P"),
                    com.welnetra.common.camera.CameraRig.camera("CAM0002", "Q2P")));
            com.welnetra.common.ui.activity.DeviceInfoGridActivity grid = Robolectric.buildActivity(
                    com.welnetra.common.ui.activity.DeviceInfoGridActivity.class, new Intent().putExtra("intent_bean", cameras)).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));   // its first page plays after 100 ms
            com.welnetra.common.widget.avlib.player.GridPlayerLayout players = grid.findViewById(R.id.NVRInfo_PlayerLayout);
            // Two cameras fit the four-tile layout, so the grid has one page.
            assertEquals(1, players.getPageNumber());
            assertEquals(com.welnetra.common.widget.avlib.player.GridPlayerLayout.VideoNumber.FOUR, players.getVideoNumber());
            tap(HomeRig.shownRow(grid.findViewById(R.id.topBack)));
            assertTrue(grid.isFinishing());
        } finally {
            camera.stop();
        }
    }

    /** A finger drags the list up, slowly, until it shows its end, and once more there; the answers asked for arrive. */
    private static void swipeToTheEnd(RecyclerView list) {
        boolean atTheEnd;
        do {
            // The end check is taken before each swipe. The loop therefore makes one more swipe
            // after the list first reports it cannot scroll down, and that final swipe happens at
            // the end of the list.
            atTheEnd = !list.canScrollVertically(1);
            int[] at = new int[2];
            HomeRig.reach(list).getLocationInWindow(at);
            // The drag runs from 80% to 20% of the list's height, at its horizontal centre, in
            // window coordinates. For example, a list at y 100 with height 1000 is dragged from
            // 900 to 300.
            float x = at[0] + list.getWidth() / 2f, from = at[1] + list.getHeight() * 0.8f, to = at[1] + list.getHeight() * 0.2f;
            long down = SystemClock.uptimeMillis();
            list.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
            // Ten moves 50 ms apart keep the drag slow. The up event comes 1000 ms after the down
            // event, 500 ms after the last move.
            for (int step = 1; step <= 10; step++) {
                list.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + step * 50, MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 10, 0));
            }
            list.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, to, 0));
            // Two seconds of looper time and a settle let any page request from this swipe finish
            // before the next end check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            HomeRig.awaitSettled();
        } while (!atTheEnd);
    }

    private static List<String> texts(View v) {
        // Collects texts depth first, starting with v itself, so the dialog's text views are found
        // at any nesting depth.
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
