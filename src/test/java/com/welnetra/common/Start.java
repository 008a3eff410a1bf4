package com.welnetra.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.ServerApiClient;
import com.welnetra.common.camera.CameraRig;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.service.SmartNotifyService;
import com.welnetra.common.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: the stand-in for the app's cloud server comes up on loopback and the app's
 * server setting points at it; Robolectric, as the Android host, creates the manifest's Application
 * and launches the launcher activity, then prints what the screen shows. A run may pass
 * -Daccount=PHONE:PASSWORD (an account the server already holds), -Ddevices=ID:TYPE:NAME,... (devices
 * that account holds) and
 * -Dsteps="tap:Agree;type:et_login_mobile=13800000000;wait:3;back" to act on the screen as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private Activity activity;
    private int serviceStarts;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        server.start(0);
        System.setProperty(ServerApiClient.SERVER_PROPERTY, server.url());
        System.setProperty(SmartNotifyService.NOTIFY_PROPERTY, server.url().replaceFirst("^http", "ws"));
        ApiClient.getInstance().setServer(server.url());
        String[] account = System.getProperty("account", "").split(":");
        String userId = account.length == 2 ? server.register(account[0], account[1]) : null;
        // -Ddevices=ID:TYPE:NAME,... : devices the account already holds (as if added on a phone before).
        for (String device : System.getProperty("devices", "").split(",")) {
            String[] d = device.split(":");
            if (userId != null && d.length == 3) server.home.addDevice(userId, d[0], d[1], d[2]);
        }
        // The host hands a bound service's binder to the activity that binds it.
        Service notify = service(NotifyService.class.getName(), new Intent()).get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), NotifyService.class), notify.onBind(new Intent()));
        screens.push(Robolectric.buildActivity(SplashActivity.class).setup());
        activity = screens.peek().get();
        String[] asked = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(activity.getApplication()).grantPermissions(asked);
        runServices();
        print();
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isEmpty()) continue;
            String[] kv = step.split(":", 2);
            if (kv[0].equals("tap")) tap(kv[1]);
            else if (kv[0].equals("type")) type(kv[1].split("=", 2));
            else if (kv[0].equals("wait")) waitFor(Long.parseLong(kv[1]));
            else if (kv[0].equals("back")) activity.onBackPressed();
            follow();
            print();
        }
        server.stop();
    }

    /** Lets SECONDS pass, on the clock and for the app's network and engine threads. */
    private static void waitFor(long seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Creates and runs each service the app started (IniIntentService at launch, NotifyService after login), as the host would. */
    private void runServices() {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent() == null) continue;
            System.out.println("-- service " + service.getComponent().getShortClassName() + " runs");
            try {
                service(service.getComponent().getClassName(), service).withIntent(service).startCommand(0, ++serviceStarts);
            } catch (ClassNotFoundException e) {
                System.out.println("started " + service.getComponent().getClassName() + " (not in the build)");
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one running instance of a service (bound and started alike), created when first needed. */
    private ServiceController<? extends Service> service(String name, Intent intent) throws ClassNotFoundException {
        ServiceController<? extends Service> running = services.get(name);
        if (running == null) {
            running = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, running);
        }
        return running;
    }

    /** Moves to the activity the current one started, or back to the one below when it finishes, as the host would. */
    private void follow() {
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A system screen (the permission request) is the host's: the user allows it.
        while (next != null && next.getComponent() == null) next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            back();
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            if (!activity.isFinishing()) screens.peek().pause();
            screens.push(Robolectric.buildActivity(type, next).setup());
            activity = screens.peek().get();
            CameraRig.showSurfaces(activity);   // the window the host draws gives each video view its surface
        } catch (ClassNotFoundException e) {
            System.out.println("started " + next.getComponent().getClassName() + " (not in the build)");
        }
    }

    /** A finished screen goes; the one below it comes back with the finished one's result. */
    private void back() {
        if (!activity.isFinishing() || screens.size() < 2) return;
        Activity finished = screens.pop().get();
        while (screens.size() > 1 && screens.peek().get().isFinishing()) screens.pop();
        activity = screens.peek().get();
        if (activity.isFinishing()) return;
        try {
            shadowOf(activity).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (RuntimeException notForResult) {
            // It was started without asking for a result.
        }
        screens.peek().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog shows over the screen that opened it; one an earlier screen left open stays behind.
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        return dialog != null && dialog.isShowing() && owner == activity ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private void tap(String text) {
        // A finger lands on the text, a moment after the last tap; the view holding it that takes clicks is to take it.
        HomeRig.tap(HomeRig.showing(root(), text));
    }

    private void type(String[] idAndText) {
        int id = activity.getResources().getIdentifier(idAndText[0], "id", activity.getPackageName());
        ((EditText) root().findViewById(id)).setText(idAndText[1]);
    }

    private void print() {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(root(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence shown = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            // A switch or box shows whether it is on.
            if (view instanceof CompoundButton) shown = (shown == null ? "" : shown + " ") + (((CompoundButton) view).isChecked() ? "[on]" : "[off]");
            if (shown != null && shown.length() > 0) System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println(indent + view.getClass().getSimpleName() + ": [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
