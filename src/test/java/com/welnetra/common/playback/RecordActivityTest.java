/*
 * Robolectric tests of RecordActivity through CameraRig, covering the cloud tab (fragment 0) with
 * its time rule, player and calendar dialog, and the TF-card tab (fragment 1). Each test seeds the
 * stub server, then builds the activity from the same intent the live page starts. It hands the
 * player's texture views a surface and waits on the rule's current time, in seconds of the day,
 * and the player's playing flag. The package-level helpers are shared: await is also used by
 * EventMessageActivityTest. tapDay and tapCell turn a date or cell index into a touch on a
 * MonthDateView laid out at a fixed 700x600.
 */
package com.welnetra.common.playback;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.camera.CameraRig;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.RecordActivity;
import com.welnetra.common.widget.MonthDateView;
import com.welnetra.common.widget.TimeRuleView;
import com.welnetra.common.widget.avlib.player.VideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.welnetra.common.camera.CameraRig.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A camera's cloud recordings by day and its TF-card recordings, opened from the live page. */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /**
     * Camera harness with a stub server, created per test.
     */
    private CameraRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CameraRig().start();
    }

    @After
    public void tearDown() {
        // The stub's file serving is stopped before the rig itself.
        rig.server.messages.stopFiles();
        rig.stop();
    }

    /** The intent the live page's record button starts (DeviceInfoActivity, position 3/4). */
    private static Intent recordIntent(CameraBean camera) {
        // BaseContext.instance is the application context, as no activity exists yet.
        Intent intent = new Intent(BaseContext.instance, RecordActivity.class);
        intent.putExtra("intent_bean", camera);
        intent.putExtra("intent_type", 1);
        intent.putExtra("is_pet", false);
        return intent;
    }

    @Test
    public void cloudRecordingsOfAPickedDayListAndPlay() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 10);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        // Local 10:00:00 yesterday in epoch seconds; the division drops the milliseconds left
        // unset.
        long ten = yesterday.getTimeInMillis() / 1000;
        long now = System.currentTimeMillis() / 1000;
        rig.server.messages.setCloudPlan(CameraRig.CAMERA_ID, true);
        // A 30-minute cloud clip, 10:00 to 10:30 yesterday.
        rig.server.messages.addRecording(CameraRig.CAMERA_ID, ten, ten + 1800);
        // today's clip starts an hour ago, or at midnight when that is less than an hour ago
        long start = Math.max(now - 3600, now - DateUtils.getSecondOfDay(now));
        // The end is capped at now; at 00:20 the clip runs from 00:00 to 00:20.
        rig.server.messages.addRecording(CameraRig.CAMERA_ID, start, Math.min(start + 1800, now));

        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, recordIntent(CameraRig.camera("Q2P"))).setup().get();
        View page = record.fragments.get(0).getView();
        TimeRuleView rule = page.findViewById(R.id.video_time_scroll);
        VideoPlayer player = page.findViewById(R.id.record_player);
        // Given before any await, so playback can begin as it would on screen.
        giveSurface(player);
        // today: the rule starts at today's clip and it plays
        await("today's clip", () -> rule.getCurrentTime() == DateUtils.getSecondOfDay(start), () -> "rule " + rule.getCurrentTime());
        await("playing", player::getIsPlaying, () -> "not playing");

        HomeRig.touch(HomeRig.shownRow(page.findViewById(R.id.record_video_calendar)));
        Dialog calendar = ShadowDialog.getLatestDialog();
        // On the 1st of a month yesterday is in the previous month, so the calendar steps back one
        // month before the tap.
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            HomeRig.touch(HomeRig.shownRow(calendar.findViewById(R.id.calendar_left)));
        }
        tapDay(calendar.findViewById(R.id.calendar_month_view), yesterday);

        String day = DateUtils.format(ten, "yyyy-MM-dd");
        // The picked day shows on the calendar button as yyyy-MM-dd.
        assertEquals(day, ((TextView) page.findViewById(R.id.record_video_calendar)).getText().toString());
        // 10 * 3600 = 36000, the 10:00:00 start of yesterday's clip.
        awaitOnMain(() -> rule.getCurrentTime() == 10 * 3600 && player.getIsPlaying());
        assertTrue(!calendar.isShowing());
    }

    @Test
    public void tfCardRecordsListFromTheDeviceAndPlay() {
        // No cloud plan is set; the TF tab lists files from the device.
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, recordIntent(CameraRig.camera("Q2P"))).setup().get();
        HomeRig.touch(HomeRig.shownRow(record.findViewById(R.id.fragment_rb_right)));
        View page = record.fragments.get(1).getView();
        TimeRuleView rule = page.findViewById(R.id.tf_video_time_scroll);
        VideoPlayer player = page.findViewById(R.id.tf_player);
        giveSurface(player);
        // the card keeps a 300 s clip every 3 h (UTC-aligned): the day's first clip plays
        await("tf playing", player::getIsPlaying, () -> "not playing");
        // Read only after playback starts, the base for the seek check.
        int start = rule.getCurrentTime();
        // dragging the play bar two minutes into the clip moves the play position on the timeline
        player.seekToProgress(120_000);
        await("tf seek", () -> rule.getCurrentTime() == start + 120, () -> "rule " + rule.getCurrentTime() + " from " + start);
        assertTrue(player.getIsPlaying());
    }

    @Test
    public void aCloudClipCrossingMidnightIsCutAtTheDaysStart() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long start = midnight.getTimeInMillis() / 1000;
        rig.server.messages.setCloudPlan(CameraRig.CAMERA_ID, true);
        // 23:30 yesterday to 00:10 today: 1800 s before midnight and 600 s after it.
        rig.server.messages.addRecording(CameraRig.CAMERA_ID, start - 1800, start + 600);

        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, recordIntent(CameraRig.camera("Q2P"))).setup().get();
        View page = record.fragments.get(0).getView();
        TimeRuleView rule = page.findViewById(R.id.video_time_scroll);
        VideoPlayer player = page.findViewById(R.id.record_player);
        giveSurface(player);
        // the slot is drawn and played from 00:00:00, not from yesterday's 23:30
        await("played from midnight", player::getIsPlaying, () -> "rule " + rule.getCurrentTime());
        // 0 is 00:00:00, the clip's start cut to today.
        assertEquals(0, rule.getCurrentTime());
    }

    @Test
    public void aBlankCellBeforeTheFirstDayPicksNothing() {
        rig.server.messages.setCloudPlan(CameraRig.CAMERA_ID, true);
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, recordIntent(CameraRig.camera("Q2P"))).setup().get();
        TextView picked = record.fragments.get(0).getView().findViewById(R.id.record_video_calendar);
        String today = picked.getText().toString();
        HomeRig.touch(HomeRig.shownRow(picked));
        Dialog calendar = ShadowDialog.getLatestDialog();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // back to a month whose day 1 is not in the first column
        while (first.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            HomeRig.touch(HomeRig.shownRow(calendar.findViewById(R.id.calendar_left)));
            first.add(Calendar.MONTH, -1);
        }
        // the empty first cell picks no day and leaves the calendar open
        tapCell(calendar.findViewById(R.id.calendar_month_view), 0, first.getActualMaximum(Calendar.WEEK_OF_MONTH));
        assertEquals(today, picked.getText().toString());
        assertTrue(calendar.isShowing());
    }

    /** The system hands the player's texture views a surface once they are on screen. */
    static void giveSurface(View view) {
        // Recurses depth-first; a TextureView without a listener is not a ViewGroup, so it is
        // passed over.
        if (view instanceof android.view.TextureView && ((android.view.TextureView) view).getSurfaceTextureListener() != null) {
            ((android.view.TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 640, 360);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) giveSurface(((android.view.ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Polls through awaitOnMain and replaces its AssertionError with one naming the step and the
     * state seen at failure.
     */
    static void await(String what, java.util.function.BooleanSupplier done, java.util.function.Supplier<String> state) {
        try {
            awaitOnMain(done);
        } catch (AssertionError e) {
            throw new AssertionError(what + ": " + state.get());
        }
    }

    /** A finger tap on a day cell of the calendar, as MonthDateView lays the month out. */
    static void tapDay(MonthDateView month, Calendar day) {
        // Cloned so the caller's calendar is left unchanged.
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7, so day 1 sits in column DAY_OF_WEEK-1; for a
        // month starting Wednesday (4), day 10 gives 10+4-2 = 12, row 1, column 5.
        tapCell(month, day.get(Calendar.DAY_OF_MONTH) + first.get(Calendar.DAY_OF_WEEK) - 2, first.getActualMaximum(Calendar.WEEK_OF_MONTH));
    }

    /** A finger tap on cell index (row-major, 7 a row) of a calendar laid out in the given number of rows. */
    static void tapCell(MonthDateView month, int index, int rows) {
        // Measured, laid out and drawn at a fixed 700x600, so the view has a size before it is
        // touched.
        month.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        month.layout(0, 0, 700, 600);
        month.draw(new Canvas(Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888)));
        // Cells are 100 px wide; index 12 gives column 5 and x = 5.5 * 100 = 550.
        float x = (index % 7 + 0.5f) * (700 / 7);
        // Integer division: 5 rows give 120 px cells, so row 1's centre is y = 180; 6 rows give
        // 100 px.
        float y = (index / 7 + 0.5f) * (600 / rows);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a single tap.
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
