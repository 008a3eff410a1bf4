package com.welnetra.common.lock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.LoginActivity;
import com.welnetra.common.ui.fragment.HomeFragment;
import com.welnetra.common.service.NotifyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubs.server.LockRoutes;
import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the lock jobs share: the stand-in server with a registered, logged-in user who owns a
 * lock, and the ways the app's own screens start the lock pages.
 */
public final class LockRig {

    public static final String PHONE = "13700000009";

    public final StandInServer server = new StandInServer();
    public LockRoutes locks;
    public String userId;
    private Intent homeIntent;

    /** Starts the server, registers the user and logs in on the login screen. */
    public LockRig start() throws Exception {
        // The app's double-tap guard keeps its last tap time in a static field; each test's clock
        // starts afresh, so a time left by an earlier test would swallow this test's taps.
        java.lang.reflect.Field lastTap = com.norbenia.projectframe.util.AndroidUtils.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0);
        server.start(0);
        locks = server.locks;
        ApiClient.getInstance().setServer(server.url());
        userId = server.register(PHONE, "secret12");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The host hands HomeActivity's bindNotifyService the service's binder.
        Application app = RuntimeEnvironment.getApplication();
        NotifyService notify = Robolectric.buildService(NotifyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotifyService.class),
                notify.onBind(new Intent(app, NotifyService.class)));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_mobile)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret12");
        HomeRig.touch(HomeRig.shownRow(login.findViewById(R.id.btn_login)));
        awaitOnMain(() -> shadowOf(login).peekNextStartedActivity() != null);
        homeIntent = shadowOf(login).getNextStartedActivity();
        return this;
    }

    public void stop() {
        server.stop();
    }

    /** Opens home (as login does) and taps the card of deviceId; returns the intent the card starts. */
    public Intent tapHomeCard(String deviceId) {
        HomeActivity home = open(HomeActivity.class, homeIntent);
        HomeFragment[] fragment = new HomeFragment[1];
        awaitOnMain(() -> {
            fragment[0] = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("HomeFragment");
            return fragment[0] != null && fragment[0].adapter != null && position(fragment[0], deviceId) >= 0;
        });
        String name = fragment[0].adapter.getItems().get(position(fragment[0], deviceId)).getCameraName();
        HomeRig.awaitSettled();
        HomeRig.tap(HomeRig.shown(HomeRig.row(fragment[0].getView().findViewById(R.id.recycle_view), R.id.tv_device_name, name), name));
        return shadowOf(home).getNextStartedActivity();
    }

    private static int position(HomeFragment f, String deviceId) {
        for (int i = 0; i < f.adapter.getItems().size(); i++) {
            if (deviceId.equals(f.adapter.getItems().get(i).getCameraId())) return i;
        }
        return -1;
    }

    /** The bean a home card carries for a lock (what home_data gives for it). */
    public static CameraBean bean(String deviceId, String typeTag, String name) {
        CameraBean bean = new CameraBean();
        bean.setCameraId(deviceId);
        bean.setTypeId(typeTag);
        bean.setCameraName(name);
        bean.setOnline("1");
        return bean;
    }

    /** Opens the screen an intent names, as the host would, and lets its first answers arrive. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** Opens the screen the activity started last, checking that it is of type. */
    public static <T extends Activity> T openNext(Activity from, Class<T> type) {
        awaitOnMain(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + type.getName());
        }
        return open(type, next);
    }

    /** A user's tap, a moment after the one before (the app drops taps that come too fast). */
    public static void tap(View v) {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        HomeRig.touch(HomeRig.reach(v));
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until a list shows n rows (its adapter's items, date headers included, the load-more footer not). */
    public static void awaitRows(android.support.v7.widget.RecyclerView list, int n) {
        try {
            awaitOnMain(() -> rows(list) == n);
        } catch (AssertionError e) {
            throw new AssertionError("rows: " + rows(list) + ", want " + n);
        }
    }

    private static int rows(android.support.v7.widget.RecyclerView list) {
        if (list.getAdapter() instanceof com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter) {
            return ((com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter<?>) list.getAdapter()).getItems().size();
        }
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Idles the paused main looper until done holds (answers arrive on network threads). */
    public static void awaitOnMain(BooleanSupplier done) {
        HomeRig.awaitOnMain(done);
    }

    /** Lets pending answers arrive for a while. */
    public static void settle(long ms) {
        HomeRig.settle(ms);
    }
}
