/*
 * Robolectric tests that log in, open the message tab and tap the "Porch" row to reach
 * EventMessageActivity, all against the stub server that HomeRig runs. Each test seeds the
 * server's message routes with a cloud plan, messages or a snapshot. It then opens the event
 * screen and works either its alarm page (fragment 0) or its photo page (fragment 1). setUp and
 * tearDown share three fields: the rig, the message routes and the JVM-wide default HTTPS socket
 * factory, which is swapped for the stub's and put back afterwards. A clip download is checked
 * byte for byte against what the stub serves.
 */
package com.welnetra.common.playback;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.adapter.AlertMsgAdapter;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.service.LoadFileService;
import com.welnetra.common.widget.SmartSpinner;
import com.welnetra.common.ui.activity.EventMessageActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.PhotosActivity;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubs.server.MessageRoutes;

import static com.welnetra.common.home.HomeRig.awaitOnMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A camera's alarm clips (download into the album) and snapshots, opened from a message row. */
@RunWith(RobolectricTestRunner.class)
public class EventMessageActivityTest {

    /**
     * App-and-stub-server harness, started in setUp and stopped in tearDown.
     */
    private HomeRig rig;
    /**
     * The server's message routes, used to seed data and to read the unread count.
     */
    private MessageRoutes messages;
    /**
     * Default HTTPS factory saved before the swap so tearDown can restore it; without this, later
     * tests in the same JVM would keep trusting the stub.
     */
    private SSLSocketFactory systemSsl;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
        messages = rig.server.messages;
        // a fresh app process: no earlier tap counts as the first half of a double tap
        java.lang.reflect.Field last = com.norbenia.projectframe.util.AndroidUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The null target works because the field is static, so it outlives each test in the JVM;
        // zero keeps a click from an earlier test from pairing with this test's first tap.
        last.setLong(null, 0L);
        // the device trusts the storage host's certificate
        systemSsl = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Set process-wide, so every HttpsURLConnection opened after this point uses the stub's
        // SSL context.
        HttpsURLConnection.setDefaultSSLSocketFactory(messages.sslContext().getSocketFactory());
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(systemSsl);
        messages.stopFiles();
        rig.stop();
    }

    /** Home, tab3, tap the first message row: the EventMessageActivity it starts. */
    private EventMessageActivity openFromMessageRow() {
        HomeActivity home = rig.loginToHome();
        HomeRig.touch(HomeRig.reach(home.findViewById(R.id.radio_button_3)));
        // The fragment is attached after the tab tap is handled, so the lookup is polled until it
        // is no longer null.
        awaitOnMain(() -> home.getSupportFragmentManager().findFragmentByTag("MessageFragment") != null);
        View page = home.getSupportFragmentManager().findFragmentByTag("MessageFragment").getView();
        RecyclerView list = ((UniversalRVWithPullToRefresh) page.findViewById(R.id.recycle_view)).getRecyclerView();
        // Waits until the list is loaded from the server and holds at least one row.
        awaitOnMain(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        View row = HomeRig.row(list, R.id.tv_device_name, "Porch");
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(10));   // not a double tap
        HomeRig.touch(HomeRig.shownRow(row));
        // The shadow only records the intent; HomeRig.open then builds the activity from it.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EventMessageActivity.class.getName(), next.getComponent().getClassName());
        return HomeRig.open(EventMessageActivity.class, next);
    }

    @Test
    public void alarmClipDownloadLandsInTheAlbum() throws Exception {
        messages.setCloudPlan("CAM0002", true);
        // The returned id names the clip the stub serves at "/clip/<id>.mp4"; the message is 120 s
        // old.
        int id = messages.addMessage(rig.userId, "CAM0002", "QT2", "Porch", "MOVE", System.currentTimeMillis() / 1000 - 120);
        EventMessageActivity event = openFromMessageRow();
        awaitOnMain(() -> messages.unreadOf(rig.userId) == 0);   // opening a new message reads the camera's messages

        // the system side of binding: the service made once, its binder handed to the fragment
        LoadFileService service = Robolectric.buildService(LoadFileService.class).create().get();
        // Registered before the download tap so the app's bindService receives this service's
        // LocalBinder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LoadFileService.class), service.new LocalBinder());
        View alarmPage = event.fragments.get(0).getView();
        awaitOnMain(() -> alarmPage.findViewById(R.id.EventWV).getVisibility() == View.GONE);   // player mode, not the web page
        HomeRig.touch(HomeRig.shownRow(alarmPage.findViewById(R.id.VideoPlayer_download)));
        Intent bound = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Started and bound intents come out in order, so earlier ones are skipped until the
        // LoadFileService intent appears.
        while (!LoadFileService.class.getName().equals(bound.getComponent().getClassName())) {   // Home binds NotifyService first
            bound = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // The bind intent carries the clip name in its "video_name" extra, which also locates the
        // saved file below.
        service.onBind(bound);

        File clip = new File(FileUtils.getFilePath(Environment.DIRECTORY_MOVIES), bound.getStringExtra("video_name") + ".mp4");
        // Waits on length first, so the content is compared only once the whole file is written.
        awaitOnMain(() -> clip.length() == MessageRoutes.fileBytes("/clip/" + id + ".mp4").length);
        assertArrayEquals(MessageRoutes.fileBytes("/clip/" + id + ".mp4"), Files.readAllBytes(clip.toPath()));
    }

    @Test
    public void snapshotOpensAndIsDeleted() {
        messages.setCloudPlan("CAM0002", true);
        messages.addMessage(rig.userId, "CAM0002", "QT2", "Porch", "MOVE", System.currentTimeMillis() / 1000 - 120);
        // The snapshot is 60 s old, newer than the message.
        int snap = messages.addSnapshot("CAM0002", System.currentTimeMillis() / 1000 - 60);
        EventMessageActivity event = openFromMessageRow();

        HomeRig.touch(HomeRig.shownRow(event.findViewById(R.id.fragment_rb_right)));
        View photoPage = event.fragments.get(1).getView();
        RecyclerView grid = ((UniversalRVWithPullToRefresh) photoPage.findViewById(R.id.recycle_view)).getRecyclerView();
        // Two items: the day header at index 0 and the photo at index 1, which is the cell tapped
        // next.
        awaitOnMain(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);   // day header + photo
        View cell = HomeRig.rowAt(grid, 1);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(10));
        HomeRig.touch(HomeRig.shownRow(cell));
        Intent next = shadowOf(event).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), next.getComponent().getClassName());

        // The started PhotosActivity carries the tapped snapshot's own id.
        assertEquals(snap, ((java.util.Map) next.getSerializableExtra("ITEM_DATA")).get("id"));
        PhotosActivity photo = HomeRig.open(PhotosActivity.class, next);
        // The title shows that PhotosActivity was built and inflated from the intent.
        assertEquals(photo.getString(R.string.photos), ((android.widget.TextView) photo.findViewById(R.id.NavBar_Title)).getText().toString());
    }

    @Test
    public void alarmClipsListByTheRowsDayAndByType() {
        messages.setCloudPlan("CAM0002", true);
        long now = System.currentTimeMillis() / 1000;
        // Of the four messages, the Hall one is another camera and this one falls on another day,
        // which leaves two in the day list: MOVE at now-300 and CRY at now-120.
        messages.addMessage(rig.userId, "CAM0002", "QT2", "Porch", "MOVE", now - 86400);   // yesterday
        messages.addMessage(rig.userId, "CAM0003", "QT2", "Hall", "MOVE", now - 400);      // another camera
        messages.addMessage(rig.userId, "CAM0002", "QT2", "Porch", "MOVE", now - 300);
        messages.addMessage(rig.userId, "CAM0002", "QT2", "Porch", "CRY", now - 120);
        EventMessageActivity event = openFromMessageRow();

        View alarmPage = event.fragments.get(0).getView();
        RecyclerView list = ((UniversalRVWithPullToRefresh) alarmPage.findViewById(R.id.recycle_view)).getRecyclerView();
        RecordActivityTest.await("day list", () -> list.getAdapter() != null && clips(list).size() == 2,
                () -> "items " + (list.getAdapter() == null ? "-" : clips(list)));   // this camera, the row's day
        // the type spinner: QT2's entry 3 is cry detection
        SmartSpinner spinner = alarmPage.findViewById(R.id.smart_spinner);
        // With entry 3 selected, only the CRY message is left.
        spinner.onItemClick(null, 3);
        RecordActivityTest.await("type list", () -> clips(list).size() == 1, () -> "items " + clips(list));
        assertEquals("CRY", ((java.util.Map) clips(list).get(0)).get("type"));
    }

    private static java.util.List clips(RecyclerView list) {
        // The adapter is cast to AlertMsgAdapter to read its raw item list of maps.
        return ((AlertMsgAdapter) list.getAdapter()).getItems();
    }
}
