/*
 * Tests login against an in-memory server started once for the class. Its address is published as
 * a system property and also set on ApiClient before each test. Each test registers a user, types
 * the phone and a password into LoginActivity, taps login and waits on the main looper. The right
 * password must start HomeActivity with a logged-in account whose token the server holds as a
 * session. A wrong one must toast the server's message and start nothing.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.welnetra.common.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.ServerApiClient;
import com.welnetra.common.home.HomeRig;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with phone and password, against the in-memory stand-in for the cloud server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String PHONE = "13800000000";
    /**
     * Static because one server serves every test and lives as long as the class.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
        // Port 0 asks the system for any free port, and url() then reports the one chosen.
        server.start(0);
        // Set before the tests build anything, and cleared after, so later test classes do not
        // inherit it.
        System.setProperty(ServerApiClient.SERVER_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(ServerApiClient.SERVER_PROPERTY);
    }

    @Before
    public void pointAppAtServer() {
        // ApiClient is a singleton that may have been made before the property was set.
        ApiClient.getInstance().setServer(server.url());
        // The user has granted what the login screen asks for on start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void loginWithPhoneAndPasswordOpensHomeAndKeepsSession() {
        String userId = server.register(PHONE, "secret12");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, "secret12");
        // Login answers on a network thread, so poll. peek leaves the intent queued for the read
        // below.
        awaitOnMain(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals(userId, AccountManager.getInstance().getUserId());
        // The stored token must be one the server holds as a session.
        assertTrue(server.isSession(AccountManager.getInstance().getToken()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        server.register(PHONE, "secret12");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, "wrong-one");
        awaitOnMain(() -> ShadowToast.getTextOfLatestToast() != null);

        // The toast shows the server's message text exactly.
        assertEquals(StandInServer.MSG_WRONG_PASSWORD, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    private static void type(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.et_login_mobile)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        // The tap comes after both fields are filled, so login sees the phone and password.
        HomeRig.touch(HomeRig.shownRow(login.findViewById(R.id.btn_login)));
    }

    /** Idles the paused main looper until done holds (the answer arrives on a network thread). */
    private static void awaitOnMain(BooleanSupplier done) {
        // Delegates to HomeRig's main-looper poll.
        HomeRig.awaitOnMain(done);
    }
}
