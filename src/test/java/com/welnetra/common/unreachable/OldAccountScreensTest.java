/*
 * Runs the older account screens under Robolectric against HomeRig's server: registration,
 * password reset, setting a password after a third-party binding, the boot page and the gesture
 * check. Flows that need an SMS code trigger the send from a screen or from ApiClient. They wait
 * on the main looper until the server holds a code for the phone, then type that code back, so
 * each step relies on the previous request having reached the server. Results are read back from
 * the server (stored passwords, user ids), from the shared ProjectContext and AccountManager
 * state, and from which activity starts next.
 */
package com.welnetra.common.unreachable;

import android.widget.EditText;

import com.norbenia.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.BootPageActivity;
import com.welnetra.common.ui.activity.ForgotPwdActivity;
import com.welnetra.common.ui.activity.RegisterActivity;
import com.welnetra.common.ui.activity.SetPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.welnetra.common.home.HomeRig.awaitOnMain;
import static com.welnetra.common.home.HomeRig.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Unreachable screens: the older account wizards, started as the old login screen starts them. */
@RunWith(RobolectricTestRunner.class)
public class OldAccountScreensTest {

    /**
     * One phone number used by the registration, reset and binding flows, kept apart from
     * HomeRig.PHONE.
     */
    private static final String NEW_PHONE = "13900000011";
    private HomeRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void registerThenResetThePasswordWithSmsCodes() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_User, NEW_PHONE);
        type(register, R.id.register_Pwd, "newpass1");
        // The code is sent asynchronously; waiting until the server holds a code for NEW_PHONE
        // keeps the next line from typing null.
        tap(HomeRig.shownRow(register.findViewById(R.id.register_send_code_tv)));
        awaitOnMain(() -> rig.server.lastSmsCode(NEW_PHONE) != null);
        type(register, R.id.code_edt, rig.server.lastSmsCode(NEW_PHONE));
        tap(HomeRig.shownRow(register.findViewById(R.id.register)));
        // A successful registration finishes the screen, so the test waits on isFinishing rather
        // than on a started activity.
        awaitOnMain(register::isFinishing);
        // The server now holds the typed password, and the registered phone is kept in
        // frameManager under user_account.
        assertEquals("newpass1", rig.server.passwordOf(NEW_PHONE));
        assertEquals(NEW_PHONE, ProjectContext.frameManager.getString("user_account"));

        ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
        type(forgot, R.id.forgot_phone_edt, NEW_PHONE);
        tap(HomeRig.shownRow(forgot.findViewById(R.id.forgot_send_code_tv)));
        awaitOnMain(() -> rig.server.lastSmsCode(NEW_PHONE) != null);
        type(forgot, R.id.code_edt, rig.server.lastSmsCode(NEW_PHONE));
        type(forgot, R.id.new_pwd, "changed9");
        // Completing the reset finishes the screen and replaces the stored password with the new
        // one.
        tap(HomeRig.shownRow(forgot.findViewById(R.id.forgot_done)));
        awaitOnMain(forgot::isFinishing);
        assertEquals("changed9", rig.server.passwordOf(NEW_PHONE));
    }

    @Test
    public void registerRefusesAWrongPhoneBeforeAskingTheServer() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // 12345 has too few digits for a phone number, so the screen must stop before any request.
        type(register, R.id.register_User, "12345");
        type(register, R.id.register_Pwd, "newpass1");
        type(register, R.id.code_edt, "000000");
        tap(HomeRig.shownRow(register.findViewById(R.id.register)));
        // Read straight after the tap with no wait, which shows the format check runs locally and
        // at once.
        assertEquals(register.getString(R.string.phone_fomat_error), ShadowToast.getTextOfLatestToast());
        // After time for any reply, the screen is still open, since no registration took place.
        HomeRig.settle(200);
        assertFalse(register.isFinishing());
    }

    @Test
    public void setPasswordChecksTheRuleAndBootPageOpens() {
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        // Whitespace-only input counts as an empty password and brings up the pwd_null toast.
        type(set, R.id.new_pwd, "  ");
        tap(HomeRig.shownRow(set.findViewById(R.id.bind_done)));
        assertEquals(set.getString(R.string.pwd_null), ShadowToast.getTextOfLatestToast());
        // Only checks that the boot page gets through setup and has a window.
        assertNotNull(Robolectric.buildActivity(BootPageActivity.class).setup().get().getWindow().getDecorView());
    }

    @Test
    public void setPasswordBindsTheWeChatLoginToANewPhoneAndLogsIn() {
        // A one-element array lets the callback lambda set a flag. The code is requested through
        // ApiClient directly, so the server holds one before the intent is built.
        boolean[] sent = new boolean[1];
        com.welnetra.common.api.ApiClient.getInstance().sendSmsCode("test", NEW_PHONE, "86", entity -> sent[0] = true);
        awaitOnMain(() -> sent[0]);
        // The extras give the screen the third-party identity, login type wx, the phone and the
        // server's latest code for that phone.
        android.content.Intent fromBinding = new android.content.Intent()
                .putExtra("openid", "wx-open-7").putExtra("unionid", "wx-union-7").putExtra("nickName", "Wei")
                .putExtra("profile", "").putExtra("loginType", "wx").putExtra("phone", NEW_PHONE)
                .putExtra("code", rig.server.lastSmsCode(NEW_PHONE)).putExtra("regid", "");
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, fromBinding).setup().get();
        type(set, R.id.new_pwd, "secret56");
        tap(HomeRig.shownRow(set.findViewById(R.id.bind_done)));
        // On success the screen finishes and starts HomeActivity. The server then holds the new
        // password, and AccountManager holds the user id the server gave the phone.
        awaitOnMain(set::isFinishing);
        assertEquals(com.welnetra.common.ui.activity.HomeActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertEquals("secret56", rig.server.passwordOf(NEW_PHONE));
        assertEquals(rig.server.userIdOfPhone(NEW_PHONE), com.welnetra.common.api.AccountManager.getInstance().getUserId());
    }

    @Test
    public void gestureCheckOpensHomeOnTheStoredPattern() {
        com.welnetra.common.util.GestureHelper setting = new com.welnetra.common.util.GestureHelper();
        // The stored pattern is nodes 0, 1, 2, 5 in drawing order; the validation screen compares
        // each drawing against it.
        setting.setPattern(java.util.List.of(0, 1, 2, 5));   // as the gesture setting screen stores it
        setting.setPattern(java.util.List.of(0, 1, 2, 5));
        com.welnetra.common.ui.activity.StartValidationActivity check =
                Robolectric.buildActivity(com.welnetra.common.ui.activity.StartValidationActivity.class).setup().get();
        android.view.View grid = check.findViewById(R.id.pattern_lock_view);
        // Idling the main looper lets layout run, so the grid has a width and height before draw()
        // uses them.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));   // laid out

        // A drawing of 0, 3, 6, 7 does not match the stored pattern, and text_msg must show the
        // first of the two expected messages.
        draw(grid, 0, 3, 6, 7);
        assertEquals("密码错误，还可以再输入4次", ((android.widget.TextView) check.findViewById(R.id.text_msg)).getText().toString());
        // Both waits let delayed work from the failed attempt run before the right pattern is
        // drawn.
        HomeRig.settle(50);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        draw(grid, 0, 1, 2, 5);
        assertEquals("手势密码正确", ((android.widget.TextView) check.findViewById(R.id.text_msg)).getText().toString());
        // The start of HomeActivity is only checked after two more seconds of looper time have
        // run.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(com.welnetra.common.ui.activity.HomeActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(check).getNextStartedActivity().getComponent().getClassName());
    }

    /** Drags a finger over the 3x3 grid's nodes, in order (node i at column i % 3, row i / 3 of the centred square). */
    private static void draw(android.view.View grid, int... nodes) {
        // One timestamp serves every event; only the action and the coordinates differ.
        long t = android.os.SystemClock.uptimeMillis();
        // side is the shorter edge, so the grid is treated as a centred square cut into thirds.
        float side = Math.min(grid.getWidth(), grid.getHeight()), step = side / 3;
        // A zero side means the view was never laid out, and every point would land at the origin.
        assertTrue(side > 0);
        for (int i = 0; i < nodes.length; i++) {
            // Example: in a 300x400 view, side is 300 and step is 100. Node 5 is column 2, row 1,
            // so x = 0 + 200 + 50 = 250 and y = 50 + 100 + 50 = 200.
            float x = (grid.getWidth() - side) / 2 + step * (nodes[i] % 3) + step / 2;
            float y = (grid.getHeight() - side) / 2 + step * (nodes[i] / 3) + step / 2;
            // The first node goes down and the rest move, making one unbroken drag through the
            // nodes in the order given.
            grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting at 0, 0 ends the gesture.
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Sets the text of the EditText with this id; any other view type makes the cast fail the
     * test.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
