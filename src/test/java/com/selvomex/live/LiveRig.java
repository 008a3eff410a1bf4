package com.selvomex.live;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** What the live jobs share: the stand-in server, a user logged in through the login screen, and waiting helpers. */
public final class LiveRig {

    public static final String PHONE = "13600000013";

    public final StandInServer server = new StandInServer();
    public String userId;

    /** Starts the server, registers the user and logs in on the login screen. */
    public LiveRig start() throws Exception {
        server.start(0);
        ApiClient.getInstance().setServer(server.url());
        HomeRig.microphone();
        userId = server.register(PHONE, "secret12");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.welnetra.common.R.id.et_login_mobile)).setText(PHONE);
        ((EditText) login.findViewById(com.welnetra.common.R.id.et_login_password)).setText("secret12");
        HomeRig.touch(HomeRig.reach(login.findViewById(com.welnetra.common.R.id.btn_login)));
        awaitOnMain(() -> shadowOf(login).peekNextStartedActivity() != null);
        shadowOf(login).getNextStartedActivity(); // Home, which these jobs do not open
        return this;
    }

    /** Lets the answers a test's last step asked for arrive in that test, not in the next one's screens. */
    public void stop() {
        HomeRig.awaitSettled();
        server.stop();
    }

    /** Logs the app's IM client in as the user (what BaseActivity.fetchUserSig does with the server's sig). */
    public void imLogin() {
        boolean[] done = {false};
        TIMManager.getInstance().login(userId, "sig-" + userId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                throw new AssertionError("IM login " + code + " " + desc);
            }

            @Override
            public void onSuccess() {
                done[0] = true;
            }
        });
        awaitOnMain(() -> done[0]);
    }

    /** Lets cloud-storage uploads work: the app asks the server for its bucket (IniIntentService does this after start). */
    public void initStorage() {
        com.welnetra.common.api.QCloudController.getInstance().init(RuntimeEnvironment.getApplication());
        settle(500);
    }

    /**
     * Answers the gallery pick that the photo sheet's "album" row started, then the crop it leads to, with a
     * real picture written where the crop was told to put it.
     */
    public static void pickAndCropPhoto(Activity screen) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        android.net.Uri out = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.File file = new java.io.File(out.getPath());
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the pick and the crop were answered above
        }
    }

    /** Clicks a row of the photo sheet that is showing (its rows call the screen's onClick). */
    public static void clickInDialog(int id) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        HomeRig.touch(HomeRig.reach(d.findViewById(id)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view of the screen showing exactly this text (not an input box), or null. A list's rows are looked for
     * as the screen lays them out, each list scrolled to each row in turn.
     */
    public static android.widget.TextView withText(Activity screen, String text) {
        android.view.View decor = screen.getWindow().getDecorView();
        HomeRig.settlePages(decor);
        android.widget.TextView shown = find(decor, text);
        if (shown != null) return shown;
        List<android.support.v7.widget.RecyclerView> lists = new ArrayList<>();
        collectLists(decor, lists);
        for (android.support.v7.widget.RecyclerView list : lists) {
            // a list on a page the pager does not show is not on screen
            int count = list.getAdapter() == null || !list.getGlobalVisibleRect(new android.graphics.Rect()) ? 0 : list.getAdapter().getItemCount();
            for (int i = 0; i < count; i++) {
                android.widget.TextView t = find(HomeRig.rowAt(list, i), text);
                if (t != null && t.getGlobalVisibleRect(new android.graphics.Rect())) return t;
            }
        }
        return null;
    }

    private static void collectLists(android.view.View v, List<android.support.v7.widget.RecyclerView> into) {
        if (v instanceof android.support.v7.widget.RecyclerView) into.add((android.support.v7.widget.RecyclerView) v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectLists(g.getChildAt(i), into);
        }
    }

    private static android.widget.TextView find(android.view.View v, String text) {
        if (v.getVisibility() != android.view.View.VISIBLE) return null;
        if (v instanceof android.widget.TextView && !(v instanceof EditText)
                && text.equals(((android.widget.TextView) v).getText().toString())) {
            return (android.widget.TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.TextView t = find(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The list row (the ancestor holding rowPartId) that shows text. */
    public static android.view.View rowWith(Activity screen, String text, int rowPartId) {
        android.view.View v = withText(screen, text);
        while (v != null && v.findViewById(rowPartId) == null) {
            v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null;
        }
        return v;
    }

    /**
     * A finger on a row's free end (beside its words, at the window's right edge), delivered through the
     * window as a touch: whichever view lies there takes it, as on a phone.
     */
    public static void touchRowEnd(Activity screen, android.view.View row) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past the app's fast-click interval
        android.view.View window = screen.getWindow().getDecorView();
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = window.getWidth() - 2, y = at[1] + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 80, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen an intent names, as its caller would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Idles the paused main looper until done holds (answers arrive on network threads). */
    public static void awaitOnMain(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("not reached within 10 s (last toast: "
                    + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")");
            settle(5);
        }
    }

    /** Lets pending answers arrive for a while; each step also lets a display frame pass, so lists lay out their rows. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
