package com.welnetra.common.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.AndroidUtils;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.ServerApiClient;
import com.welnetra.common.base.ResultListener;
import com.welnetra.common.home.HomeRig;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the account and profile tests share: the stand-in cloud server, the app
 * pointed at it, a logged-in user, and waiting on the paused main looper for network answers.
 */
public abstract class AccountTestSupport {

    protected static final String PHONE = "13800000000";
    protected static final String PASSWORD = "secret12";
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
        server.start(0);
        System.setProperty(ServerApiClient.SERVER_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(ServerApiClient.SERVER_PROPERTY);
    }

    @Before
    public void pointAppAtServer() {
        // Each test's clock starts again from the same time, while the app's double-tap guard keeps
        // the last tap's time in a static field across tests: forget it, as a fresh app start would.
        try {
            Field lastClick = AndroidUtils.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ApiClient.getInstance().setServer(server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Registers PHONE on the server and logs in as the login screen does; returns the user id. */
    protected static String loggedIn() {
        String userId = server.register(PHONE, PASSWORD);
        boolean[] done = new boolean[1];
        AccountManager.getInstance().login(PHONE, PASSWORD, "", "", new ResultListener<String>() {
            @Override
            public void onSuccess(String data) {
                done[0] = true;
            }

            @Override
            public void onError(int errNo, String msg) {
                throw new AssertionError(msg);
            }
        });
        awaitOnMain(() -> done[0]);
        return userId;
    }

    /** Starts (create, start, resume, visible) an activity from the intent a screen started. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        assertNotNull("no activity was started", intent);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Idles the main looper until the screen has started another screen of the app; requests to
     * other apps on the way (permission or platform-app requests) are passed over.
     */
    protected static Intent awaitStarted(Activity from) {
        awaitOnMain(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                nextStarted(from);
                next = shadowOf(from).peekNextStartedActivity();
            }
            return next != null;
        });
        return nextStarted(from);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A user's tap: also lets the app's double-tap guard (500 ms) pass. */
    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        HomeRig.touch(HomeRig.reach(view));
    }

    protected static void tap(Activity activity, int id) {
        tap(HomeRig.shownRow(activity.findViewById(id)));
    }

    protected static String stored(String key) {
        return ProjectContext.frameManager.getString(key);
    }

    /** Idles the paused main looper until done holds (the answer arrives on a network thread). */
    protected static void awaitOnMain(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no answer within 10 s; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
