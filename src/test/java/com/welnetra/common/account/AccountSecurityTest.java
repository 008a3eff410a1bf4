/*
 * Covers the personal centre's security screens: changing the password, moving the bound phone to
 * a new number, and the gesture lock. Each flow is entered either by tapping a labelled row found
 * with HomeRig.shown or by launching the screen straight from an intent. The flows are then driven
 * with the shared tap and type helpers and checked on StandInServer or in local storage. The
 * gesture tests draw on PatternLockerView with synthetic touch events built by draw, which maps
 * node numbers to cell centres. Where the view waits before acting on a pattern, they advance the
 * main looper by the view's clear delay.
 */
package com.welnetra.common.account;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.norbenia.projectframe.util.DeviceNotifier;
import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.ChangePwdActivity;
import com.welnetra.common.ui.activity.GesturePasswordActivity;
import com.welnetra.common.ui.activity.LoginActivity;
import com.welnetra.common.ui.activity.ModifyBindingPhoneFirstActivity;
import com.welnetra.common.ui.activity.ModifyBindingPhoneSecondActivity;
import com.welnetra.common.ui.activity.PatternCheckingActivity;
import com.welnetra.common.ui.activity.PersonalCenterActivity;
import com.welnetra.common.util.GestureHelper;
import com.welnetra.common.widget.patternlocker.PatternLockerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change the password, change the bound phone, set and check the gesture lock. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest extends AccountTestSupport {

    /**
     * NEW_PHONE is left unregistered so the bound phone can move to it. TAKEN_PHONE is registered
     * inside the refusal test so that its code request is turned down.
     */
    private static final String NEW_PHONE = "13700000002";
    private static final String TAKEN_PHONE = "13700000003";

    @Test
    public void changePasswordThenLogInAgain() {
        loggedIn();
        PersonalCenterActivity center = openPersonalCenter().get();
        tap(HomeRig.shown(center.getWindow().getDecorView(), "Change login password"));
        ChangePwdActivity change = launch(ChangePwdActivity.class, nextStarted(center));

        // A successful change sends the user back to the login screen, and the server now holds
        // the new password.
        changePassword(change, PASSWORD, "brandnew7");

        assertEquals(LoginActivity.class.getName(), awaitStarted(change).getComponent().getClassName());
        assertEquals("brandnew7", server.passwordOf(PHONE));
    }

    @Test
    public void wrongOldPasswordIsRefusedByTheServer() {
        loggedIn();
        ChangePwdActivity change = launch(ChangePwdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangePwdActivity.class));
        ShadowToast.reset();
        // The old password is wrong here, so the refusal comes from the server and arrives
        // asynchronously, hence the wait for a toast.
        changePassword(change, "notmine1", "brandnew7");
        awaitOnMain(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(PASSWORD, server.passwordOf(PHONE));
    }

    @Test
    public void samePasswordAgainIsCheckedOnTheScreen() {
        loggedIn();
        ChangePwdActivity change = launch(ChangePwdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangePwdActivity.class));
        // Reusing the current password as the new one is turned down before any request, so the
        // toast is already there without waiting.
        changePassword(change, PASSWORD, PASSWORD);

        assertEquals(change.getString(R.string.pwd_error_new_tips), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(change));
    }

    @Test
    public void changeTheBoundPhoneWithCodesToBothPhones() {
        String userId = loggedIn();
        PersonalCenterActivity center = openPersonalCenter().get();
        tap(HomeRig.shown(center.getWindow().getDecorView(), "Phone number"));
        ModifyBindingPhoneFirstActivity first = launch(ModifyBindingPhoneFirstActivity.class, nextStarted(center));

        // The first screen sends its code to the current number, PHONE, with nothing typed; the
        // second screen sends to the number typed into it.
        tap(first, R.id.tv_send_code);
        awaitOnMain(() -> server.lastSmsCode(PHONE) != null);
        type(first, R.id.code_edt, server.lastSmsCode(PHONE));
        tap(first, R.id.tv_next);
        ModifyBindingPhoneSecondActivity second = launch(ModifyBindingPhoneSecondActivity.class, awaitStarted(first));

        type(second, R.id.et_new_phone, NEW_PHONE);
        tap(second, R.id.tv_send_new_code);
        awaitOnMain(() -> server.lastSmsCode(NEW_PHONE) != null);
        type(second, R.id.code_edt, server.lastSmsCode(NEW_PHONE));
        tap(second, R.id.tv_accomplish);
        // Once the second screen finishes, the server binds the user id to the new number and the
        // app stores that number as its mobile. The first screen has been closed as well.
        awaitOnMain(second::isFinishing);

        assertEquals(NEW_PHONE, server.phoneOf(userId));
        assertEquals(NEW_PHONE, stored("mobile"));
        assertTrue(first.isFinishing());
    }

    @Test
    public void newPhoneWithAnAccountGetsNoCode() {
        loggedIn();
        server.register(TAKEN_PHONE, "other123");
        // Opens the second step directly with the current number as its extra, because only the
        // send-code check for the new number is under test here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyBindingPhoneSecondActivity.class)
                .putExtra("mobile", PHONE);
        ModifyBindingPhoneSecondActivity second = launch(ModifyBindingPhoneSecondActivity.class, intent);
        type(second, R.id.et_new_phone, TAKEN_PHONE);
        ShadowToast.reset();
        tap(second, R.id.tv_send_new_code);
        // The wait ends on the account-already-exists toast. Only then can a missing code be taken
        // as a refusal rather than a slow answer.
        awaitOnMain(() -> second.getString(R.string.account_already_exists).equals(ShadowToast.getTextOfLatestToast()));

        assertNull(server.lastSmsCode(TAKEN_PHONE));
    }

    @Test
    public void setTheGestureLockThenCheckItBeforeAChange() {
        loggedIn();
        ActivityController<PersonalCenterActivity> controller = openPersonalCenter();
        PersonalCenterActivity center = controller.get();
        tap(HomeRig.shown(center.getWindow().getDecorView(), "Gesture password"));
        GesturePasswordActivity set = launch(GesturePasswordActivity.class, nextStarted(center));
        PatternLockerView grid = set.findViewById(R.id.pattern_lock_view);
        TextView message = set.findViewById(R.id.text_msg);

        // The first draw of four nodes is held, and the identical second draw confirms it.
        draw(grid, 0, 1, 2, 5);
        assertEquals("请再次绘制解锁图案", message.getText().toString());
        draw(grid, 0, 1, 2, 5);
        assertEquals("设置成功", message.getText().toString());
        // Setting the pattern also turns on the enabled flag in DeviceNotifier's storage.
        assertTrue(DeviceNotifier.getInstance(set).getBoolean(GestureHelper.KEY_ENABLED));

        // After a pause and resume the gesture row's label changes, and the next tap opens the
        // check screen rather than the set screen.
        controller.pause().resume();
        assertEquals("修改", ((TextView) center.findViewById(R.id.tv_gesture)).getText().toString());
        tap(HomeRig.shown(center.getWindow().getDecorView(), "Gesture password"));
        PatternCheckingActivity check = launch(PatternCheckingActivity.class, nextStarted(center));
        PatternLockerView checkGrid = check.findViewById(R.id.pattern_lock_view);
        TextView checkMessage = check.findViewById(R.id.text_msg);

        // A different pattern counts as a failure, and the message shows how many tries remain.
        draw(checkGrid, 0, 3, 6, 7);
        assertEquals("密码错误，还可以再输入4次", checkMessage.getText().toString());
        // Advances the clock by the view's clear delay before the next draw, so that draw starts
        // after the failed pattern has been handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PatternLockerView.CLEAR_DELAY_MS));
        draw(checkGrid, 0, 1, 2, 5);
        // The correct pattern is acted on only after the same delay; the check screen then starts
        // the set screen with the change extra set to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PatternLockerView.CLEAR_DELAY_MS));

        Intent change = nextStarted(check);
        assertEquals(GesturePasswordActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(1, change.getIntExtra("change", 0));
    }

    @Test
    public void tooShortGestureIsNotStored() {
        GesturePasswordActivity set = launch(GesturePasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GesturePasswordActivity.class));
        // Three nodes are below the minimum, so neither draw is kept and the enabled flag stays
        // off.
        draw(set.findViewById(R.id.pattern_lock_view), 0, 1, 2);
        draw(set.findViewById(R.id.pattern_lock_view), 0, 1, 2);

        assertEquals("至少连接4个点，请重新绘制", ((TextView) set.findViewById(R.id.text_msg)).getText().toString());
        assertFalse(DeviceNotifier.getInstance(set).getBoolean(GestureHelper.KEY_ENABLED));
    }

    private static ActivityController<PersonalCenterActivity> openPersonalCenter() {
        return Robolectric.buildActivity(PersonalCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class)).setup();
    }

    /**
     * The same new password goes into both new fields, so only a wrong old password or a new one
     * equal to the old can fail.
     */
    private static void changePassword(ChangePwdActivity change, String old, String fresh) {
        type(change, R.id.ChangePwd_Old, old);
        type(change, R.id.ChangePwd_New, fresh);
        type(change, R.id.ChangePwd_New2, fresh);
        tap(change, R.id.change_pwd_done);
    }

    /** Draws a gesture with one finger through the nodes (0-8, row by row) of the 3 x 3 grid. */
    private static void draw(PatternLockerView grid, int... nodes) {
        // A view that has not been laid out has zero width. Laying it out at 900 x 900 gives each
        // cell 300 px, while a layout already done by the activity is kept.
        if (grid.getWidth() == 0) grid.layout(0, 0, 900, 900);
        // The grid is the largest centred square. At 900 x 900, node 5 (row 1, column 2) is
        // touched at x = 0 + 300*2 + 150 = 750 and y = 0 + 300*1 + 150 = 450.
        float side = Math.min(grid.getWidth(), grid.getHeight());
        float step = side / 3f;
        float left = (grid.getWidth() - side) / 2f;
        float top = (grid.getHeight() - side) / 2f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < nodes.length; i++) {
            float x = left + step * (nodes[i] % 3) + step / 2f;
            float y = top + step * (nodes[i] / 3) + step / 2f;
            // Every event shares one down time and follows the previous one by 50 ms, so the view
            // sees a single continuous stroke.
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50L,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting the finger 50 ms after the last move ends the stroke.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + nodes.length * 50L, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
