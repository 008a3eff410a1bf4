/*
 * Drives the personal centre's logout paths in Robolectric against StandInServer through the
 * shared AccountTestSupport helpers. The manual path taps logout, confirms in the latest dialog
 * and waits for the login screen. The forced path calls BaseContext.instance.forceLogout directly
 * and reads the next started intent without waiting. Each test logs in first except the last,
 * which checks that a forced logout with no session starts nothing and leaves the screen open.
 */
package com.welnetra.common.account;

import android.app.Dialog;
import android.content.Intent;

import com.welnetra.common.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.LoginActivity;
import com.welnetra.common.ui.activity.PersonalCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log out from the personal centre (the Me tab's avatar opens it), and the forced logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountLogoutTest extends AccountTestSupport {

    @Test
    public void logOutEndsTheSessionAndOpensLogin() {
        loggedIn();
        // Read before logging out, because the server check below must find that this stored token
        // is no longer a session.
        String token = stored("token");
        PersonalCenterActivity center = openPersonalCenter();

        tap(center, R.id.tv_logout);
        // The confirmation is a dialog, not part of the activity's layout, so its right button is
        // found through the latest dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        HomeRig.touch(HomeRig.shownRow(confirm.findViewById(R.id.MessageDialog_RightBtn)));

        // awaitStarted idles the looper until a screen of the app starts, because the logout
        // answer arrives from a network thread.
        assertEquals(LoginActivity.class.getName(), awaitStarted(center).getComponent().getClassName());
        assertFalse(AccountManager.getInstance().isLoggedIn());
        // isSession tells whether the server still accepts the token, so logout must have ended
        // the session on the server, not only in the app.
        assertFalse(server.isSession(token));
        assertEquals(PHONE, stored("mobile"));      // kept to prefill the login screen
    }

    @Test
    public void forcedLogoutClearsTheSessionAndOpensLogin() {
        loggedIn();
        PersonalCenterActivity center = openPersonalCenter();

        // The push "logged in elsewhere" (type 2) hands its message to forceLogout.
        BaseContext.instance.forceLogout("账号在其他设备登录");

        // nextStarted reads the queue without waiting, so this passes only if forceLogout starts
        // the login screen during the call itself.
        assertEquals(LoginActivity.class.getName(), nextStarted(center).getComponent().getClassName());
        assertTrue(center.isFinishing());
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void forcedLogoutWithoutALoginDoesNothing() {
        // There is no loggedIn call here, so forceLogout has no session to end.
        PersonalCenterActivity center = openPersonalCenter();

        BaseContext.instance.forceLogout("账号在其他设备登录");

        assertNull(nextStarted(center));
        assertFalse(center.isFinishing());
    }

    private static PersonalCenterActivity openPersonalCenter() {
        return launch(PersonalCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class));
    }
}
