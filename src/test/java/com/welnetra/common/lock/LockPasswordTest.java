/*
 * Tests the lock's password screens under Robolectric against the rig's local server: one-time
 * passwords, temporary passwords valid for a date and hours, and cycle passwords valid on chosen
 * weekdays. These screens are opened with the bare lock id as a String under intent_bean, and new
 * passwords are added through a popup menu on the list screen. What the server stored is then read
 * back through passwordsOf. Hours are set by tapping a time entry and then calling onTimeSelected
 * directly with hour and minute, in place of the dialog's callback. The last test checks that bad
 * input raises a toast and sends nothing.
 */
package com.welnetra.common.lock;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.AddTempPassActivity;
import com.welnetra.common.ui.activity.AddTemporaryPasswordActivity;
import com.welnetra.common.ui.activity.TempPasswordActivity;
import com.welnetra.common.ui.activity.TemporaryAuthorizationPwdActivity;
import com.welnetra.common.ui.activity.TemporaryPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-time, temporary and cycle passwords of a lock. */
@RunWith(RobolectricTestRunner.class)
public class LockPasswordTest {

    /**
     * Replaced in each setUp, so saved passwords never carry over between tests.
     */
    private LockRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new LockRig().start();
        // The user must own LK200, or the password requests would be made for a device the user
        // does not have.
        rig.locks.giveLock(rig.userId, "LK200", "I9", "Front door");
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp.
        rig.stop();
    }

    @Test
    public void oneTimePasswordIsMadeShownAndListed() {
        // as the lock dashboard starts it: the lock id as a String under intent_bean
        Intent start = new Intent().putExtra("intent_bean", "LK200");
        // The list screen starts empty, since setUp gives the lock with no passwords.
        TemporaryAuthorizationPwdActivity list = LockRig.open(TemporaryAuthorizationPwdActivity.class, start);
        // The right-hand nav text opens a popup menu, fetched through Robolectric's latest popup
        // window.
        LockRig.tap(HomeRig.shownRow(list.findViewById(R.id.NavBar_RightText)));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LockRig.tap(HomeRig.shownRow(menu.getContentView().findViewById(R.id.tv_add_new_password)));

        AddTemporaryPasswordActivity add = LockRig.openNext(list, AddTemporaryPasswordActivity.class);
        ((TextView) add.findViewById(R.id.et_user_name_input)).setText("Plumber");
        ((TextView) add.findViewById(R.id.et_pass_input)).setText("246810");
        // Completing the form saves the password and is expected to start the screen that shows
        // it.
        LockRig.tap(HomeRig.shownRow(add.findViewById(R.id.tv_complete)));

        TemporaryPasswordActivity shown = LockRig.openNext(add, TemporaryPasswordActivity.class);
        // Exactly one password is stored, under the typed user name.
        List<Map<String, Object>> saved = rig.locks.passwordsOf("LK200");
        assertEquals(1, saved.size());
        assertEquals("Plumber", saved.get(0).get("username"));
        // The shown password equals the stored one and has 10 characters, so it is not the 6-digit
        // text typed into the form.
        assertEquals(saved.get(0).get("password"), LockRig.text(shown, R.id.temporary_pwd));
        assertEquals(10, LockRig.text(shown, R.id.temporary_pwd).length());

        // Reopening the list proves the new password comes back from the server as one row.
        TemporaryAuthorizationPwdActivity again = LockRig.open(TemporaryAuthorizationPwdActivity.class, start);
        RecyclerView rows = LockDashboardTest.findRecycler(again.findViewById(R.id.recycler_view));
        LockRig.awaitRows(rows, 1);
    }

    @Test
    public void cyclePasswordFromTheMenuIsSavedWithItsWeekdays() {
        TempPasswordActivity screen = LockRig.open(TempPasswordActivity.class, new Intent().putExtra("intent_bean", "LK200"));
        // On this screen the tv_admin row opens the add menu, not a nav bar item.
        LockRig.tap(HomeRig.shownRow(screen.findViewById(R.id.tv_admin)));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LockRig.tap(HomeRig.shownRow(menu.getContentView().findViewById(R.id.tv_cycle_password)));

        AddTempPassActivity add = LockRig.openNext(screen, AddTempPassActivity.class);
        ((EditText) add.findViewById(R.id.et_pass_input)).setText("13572468");
        // Start at 8:00 and end at 18:00, so the end comes after the start.
        pickTimes(add, 8, 18);
        // Only Monday and Friday stay ticked, whatever boxes the form starts with.
        days(add, R.id.cb_monday, R.id.cb_friday);
        LockRig.tap(HomeRig.shownRow(add.findViewById(R.id.NavBar_RightText)));

        TemporaryPasswordActivity shown = LockRig.openNext(add, TemporaryPasswordActivity.class);
        // For a cycle password the typed text itself is shown, unlike the one-time password.
        assertEquals("13572468", LockRig.text(shown, R.id.temporary_pwd));
        Map<String, Object> saved = rig.locks.passwordsOf("LK200").get(0);
        // Added from the cycle menu entry, the password is stored with type "2".
        assertEquals("2", saved.get("type"));
        // Hour 8 with minute 0 is stored zero-padded as "08:00".
        assertEquals("08:00", saved.get("begin"));
        // The weekdays are stored as numbers from Sunday at 0; in the order of days(), Monday is
        // index 1 and Friday index 5, giving [1, 5].
        assertEquals("[1, 5]", saved.get("cycle").toString());
    }

    @Test
    public void temporaryPasswordListsItsDayOnce() {
        Intent start = new Intent().putExtra("intent_bean", "LK200");
        TempPasswordActivity screen = LockRig.open(TempPasswordActivity.class, start);
        LockRig.tap(HomeRig.shownRow(screen.findViewById(R.id.tv_admin)));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LockRig.tap(HomeRig.shownRow(menu.getContentView().findViewById(R.id.tv_temp_password)));

        AddTempPassActivity add = LockRig.openNext(screen, AddTempPassActivity.class);
        ((EditText) add.findViewById(R.id.et_pass_input)).setText("24681357");
        // Each pair is an entry's id and the hour to set on it.
        for (int[] entry : new int[][]{{R.id.ev_start_time, 8}, {R.id.ev_end_time, 18}}) {
            LockRig.tap(HomeRig.shownRow(add.findViewById(entry[0])));
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from zero, so month 4 is the fifth month, as in the expected
            // row text below.
            date.updateDate(2030, 4, 1);
            // Confirming the date dialog leads on to the time step; idling lets that happen before
            // the hour is given.
            LockRig.tap(HomeRig.shownRow(date.getButton(DialogInterface.BUTTON_POSITIVE)));
            shadowOf(Looper.getMainLooper()).idle();
            add.onTimeSelected("0", entry[1], 0);
        }
        LockRig.tap(HomeRig.shownRow(add.findViewById(R.id.NavBar_RightText)));
        LockRig.openNext(add, TemporaryPasswordActivity.class);

        TempPasswordActivity again = LockRig.open(TempPasswordActivity.class, start);
        // One password, so exactly one row is expected.
        LockRig.awaitRows(HomeRig.list(again.findViewById(R.id.contentView)), 1);
        // The row text is expected to give the day once, followed by the hour range.
        assertEquals(Arrays.asList(again.getString(R.string.valid_time_z, "2030-05-01", "08:00-18:00")),
                HomeRig.rowTexts(again.findViewById(R.id.contentView), R.id.tv_valid_time));
    }

    @Test
    public void passwordAndTimeRulesAreCheckedBeforeSending() {
        // The add screen is opened directly, with ACTION_TYPE 2 in the intent besides the lock id.
        Intent start = new Intent().putExtra("intent_bean", "LK200").putExtra("ACTION_TYPE", 2);
        AddTempPassActivity add = LockRig.open(AddTempPassActivity.class, start);
        ((EditText) add.findViewById(R.id.et_pass_input)).setText("12345");
        LockRig.tap(HomeRig.shownRow(add.findViewById(R.id.NavBar_RightText)));
        assertEquals(add.getString(R.string.lock_pwd_format_tips), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.et_pass_input)).setText("123456");
        // An end of 8:00 before a start of 18:00 is refused with the plan-time toast.
        pickTimes(add, 18, 8);
        LockRig.tap(HomeRig.shownRow(add.findViewById(R.id.NavBar_RightText)));
        assertEquals(add.getString(R.string.plan_time_tips), ShadowToast.getTextOfLatestToast());

        pickTimes(add, 8, 18);
        // Called with no ids, days() clears every weekday box, so the weekday check refuses next.
        days(add);
        LockRig.tap(HomeRig.shownRow(add.findViewById(R.id.NavBar_RightText)));
        assertEquals(add.getString(R.string.select_week_day), ShadowToast.getTextOfLatestToast());
        // Gives any request that was wrongly sent time to arrive, then checks that nothing was
        // stored and no screen was started.
        LockRig.settle(200);
        assertTrue(rig.locks.passwordsOf("LK200").isEmpty());
        assertTrue(shadowOf(add).getNextStartedActivity() == null);
    }

    /** Leaves just these weekday boxes ticked. */
    private static void days(AddTempPassActivity add, int... ids) {
        // Sunday first, so a box's place in this array matches the weekday number seen in the
        // stored cycle.
        int[] all = {R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday, R.id.cb_thursday, R.id.cb_friday, R.id.cb_saturday};
        // All boxes are cleared first so that none ticked by default or by an earlier call stays
        // on.
        for (int id : all) ((CheckBox) add.findViewById(id)).setChecked(false);
        for (int id : ids) ((CheckBox) add.findViewById(id)).setChecked(true);
    }

    /** Taps the start and end entries and picks the hours in the time dialog they open. */
    private static void pickTimes(AddTempPassActivity add, int startHour, int endHour) {
        // Each entry is tapped before its hour is given, so the screen knows which entry the time
        // is for.
        LockRig.tap(HomeRig.shownRow(add.findViewById(R.id.ev_start_time)));
        add.onTimeSelected("0", startHour, 0);
        LockRig.tap(HomeRig.shownRow(add.findViewById(R.id.ev_end_time)));
        add.onTimeSelected("0", endHour, 0);
    }
}
