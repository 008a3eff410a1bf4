package com.welnetra.common.home;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.EditText;

import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.NetRequest;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the home jobs share: the stand-in server with a registered user, logged in through the
 * login screen, and the home screen that login opens.
 */
public final class HomeRig {

    public static final String PHONE = "13700000004";

    public final StandInServer server = new StandInServer();
    public String userId;

    /** Starts the server and registers the user (devices are added before login opens home). */
    public HomeRig start() throws Exception {
        server.start(0);
        ApiClient.getInstance().setServer(server.url());
        microphone();
        // The fast-click guard keeps its last tap time in a static field; each test starts a new clock.
        Field lastClick = AndroidUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        userId = server.register(PHONE, "secret12");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The host hands HomeActivity's bindNotifyService the service's binder.
        Application app = RuntimeEnvironment.getApplication();
        NotifyService notify = Robolectric.buildService(NotifyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotifyService.class),
                notify.onBind(new Intent(app, NotifyService.class)));
        return this;
    }

    /**
     * Ends the test's work before the server stops: the answers it asked for arrive now, not in the next
     * test (on its main looper, its user not yet logged in), and the background tasks they posted (the
     * home grid's camera warm-up, which needs the logged-in user) run now too.
     */
    public void stop() {
        awaitSettled();
        CountDownLatch background = new CountDownLatch(1);
        BackgroundThread.postTask(background::countDown);
        try {
            if (!background.await(10, TimeUnit.SECONDS)) throw new AssertionError("background tasks not done within 10 s");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        server.stop();
    }

    /** Logs in on the login screen and opens the home screen it starts. */
    public HomeActivity loginToHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_mobile)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret12");
        HomeRig.touch(reach(login.findViewById(R.id.btn_login)));
        awaitOnMain(() -> shadowOf(login).peekNextStartedActivity() != null);
        return open(HomeActivity.class, shadowOf(login).getNextStartedActivity());
    }

    /** Opens the screen an intent names, as the host would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** Idles the paused main looper until done holds (answers arrive on network threads). */
    public static void awaitOnMain(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("not reached within 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Idles until no request is in flight and no answer waits on the main looper. Answers come back in
     * any order, so a screen is acted on only once the answers it asked for (a grid reload, a card's
     * power query after a rebind) are in; otherwise a late one overwrites what the step expects.
     */
    public static void awaitSettled() {
        ThreadPoolExecutor requests;
        try {
            Field executor = NetRequest.class.getDeclaredField("EXECUTOR");
            executor.setAccessible(true);
            requests = (ThreadPoolExecutor) executor.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // A request handed to a pool thread is not yet "active": let idle threads end at once, so the
        // pool's size counts every request from its start until its answer is posted.
        requests.setKeepAliveTime(0, TimeUnit.NANOSECONDS);
        awaitOnMain(() -> requests.getPoolSize() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Taps item position of a list (a ListView or grid, a dialog's choices) on its row as the screen lays it out. */
    public static void tapItem(AbsListView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.setSelection(position);
        awaitSettled();
        layOut(list.getRootView());
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) throw new AssertionError("item " + position + " not laid out");
        touch(reach(row), list);   // the list takes a touch on its row and clicks the item
    }

    /** One frame of the screen. */
    private static final Duration FRAME = Duration.ofMillis(16);

    /** Taps a view a moment after the last tap (the app drops taps closer than its fast-click interval). */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(view);
    }

    /**
     * A finger's touch on the middle of the view, dispatched to its window: whatever is drawn on top there takes it,
     * and the test fails naming that view unless it is the view or one inside it (words that take no clicks
     * themselves: the view that holds them and takes clicks).
     */
    public static void touch(View view) {
        View control = reach(view);
        while (!control.isClickable() && control.getParent() instanceof View) control = (View) control.getParent();
        touch(view, control);
    }

    /** A touch on the middle of view that the control taker (view or one of its parents) is to take. */
    private static void touch(View view, View control) {
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        View took = taker(root);
        View inside = took;
        while (inside != control && inside.getParent() instanceof View) inside = (View) inside.getParent();
        if (inside != control) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_CANCEL, x, y, 0));
            throw new AssertionError("a finger on " + name(view) + " at " + (int) x + "," + (int) y + " is taken by " + name(took));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        // A view clicks as the finger lifts; a list once its row has shown pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    /** The view that took the touch going on now: down from the window, the child each group handed it to. */
    private static View taker(View view) {
        try {
            Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
            first.setAccessible(true);
            while (view instanceof ViewGroup) {
                Object target = first.get(view);
                if (target == null) return view;
                Field child = target.getClass().getDeclaredField("child");
                child.setAccessible(true);
                view = (View) child.get(target);
            }
            return view;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The view, where a finger reaches it: shown, inside its window (scrolled to, as a user would) and laid out
     * with a width and height above 0; otherwise the test fails naming it.
     */
    public static View reach(View view) {
        awaitSettled();   // a finger lands once the screen has the answers it asked for
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        settlePages(view.getRootView());
        layOut(view.getRootView());   // the screen lays out what changed
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        layOut(view.getRootView());
        Rect onScreen = new Rect();
        if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0 || !view.getGlobalVisibleRect(onScreen)
                || onScreen.isEmpty()) {
            throw new AssertionError("a finger can't reach " + name(view) + ": " + (view.isShown() ? "laid out at "
                    + view.getWidth() + "x" + view.getHeight() + " px, " + onScreen.toShortString() + " in the window" : "not shown"));
        }
        return view;
    }

    /** Lays a window's views out again where the window is, as its next frame would. */
    private static void layOut(View root) {
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    /**
     * Lets each pager that is scrolling to a page (and a menu drawer) end its scroll, frame by frame, as the screen shows it (a pager
     * scrolls as it is drawn, and nothing is drawn here).
     */
    public static void settlePages(View view) {
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            for (int frame = 0; frame < 60 && pager.getWidth() > 0
                    && pager.getScrollX() != pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin()); frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(FRAME);
                pager.computeScroll();
            }
        }
        if (view instanceof DrawerLayout) {   // a menu sliding open or shut ends its slide the same way
            View menu = ((DrawerLayout) view).getChildAt(((DrawerLayout) view).getChildCount() - 1);
            for (int frame = 0, left = Integer.MIN_VALUE; frame < 60 && menu.getLeft() != left; frame++) {
                left = menu.getLeft();
                shadowOf(Looper.getMainLooper()).idleFor(FRAME);
                view.computeScroll();
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) settlePages(((ViewGroup) view).getChildAt(i));
        }
    }

    /** A view as a reader of a failure knows it: its id and what it shows. */
    private static String name(View view) {
        String id = view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
        CharSequence words = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        return id + (words == null || words.length() == 0 ? "" : " (\"" + words + "\")");
    }

    /** Taps what shows text (its words, or an image's or a box's description) in root, as a finger would. */
    public static void tapText(View root, String text) {
        tap(shown(root, text));
    }

    /** The view a finger on text reaches: the nearest view that takes clicks, from the one showing it. */
    public static View shown(View root, String text) {
        return shown(root, text, true);
    }

    /** The view showing text (its words, or an image's or a box's description), where a finger reaches it. */
    public static View showing(View root, String text) {
        return shown(root, text, false);
    }

    private static View shown(View root, String text, boolean control) {
        awaitSettled();
        List<View> showing = new ArrayList<>();
        find(root, text, showing);
        if (showing.isEmpty()) throw new AssertionError("nothing shows " + text);
        AssertionError unreachable = null;
        for (View view : showing) {   // a finger lands on the one that shows on screen
            try {
                reach(view);
                if (!control) return view;
                while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                return reach(view);
            } catch (AssertionError e) {
                if (unreachable == null) unreachable = e;
            }
        }
        throw unreachable;
    }

    /** The view a finger on a row's first words (or described image) reaches; a switch or box is its own control. */
    public static View shownRow(View row) {
        if (row instanceof CompoundButton && row.getVisibility() == View.VISIBLE) return reach(row);   // a switch or box shows itself
        CharSequence words = firstShown(row);
        if (words == null) throw new AssertionError("the row shows nothing");
        return shown(row, words.toString());
    }

    private static CharSequence firstShown(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && !(view instanceof CompoundButton) && ((TextView) view).getText().length() > 0) return ((TextView) view).getText();
        if (view instanceof ImageView && view.getContentDescription() != null) return view.getContentDescription();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CharSequence found = firstShown(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void find(View view, String text, List<View> showing) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) showing.add(view);
        else if ((view instanceof ImageView || view instanceof CompoundButton) && text.contentEquals(String.valueOf(view.getContentDescription()))) showing.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), text, showing);
        }
    }

    /** The texts (view textId) of a list's rows, in order; each row is scrolled into view and read. */
    public static List<String> rowTexts(View container, int textId) {
        awaitSettled();
        List<String> texts = new ArrayList<>();
        RecyclerView list = list(container);
        int count = list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int p = 0; p < count; p++) {
            View text = laidOutRow(list, p).findViewById(textId);
            if (text instanceof TextView) texts.add(((TextView) text).getText().toString());
        }
        return texts;
    }

    /** The row of a list whose view textId shows text. */
    public static View row(View container, int textId, String text) {
        awaitSettled();
        RecyclerView list = list(container);
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            View row = laidOutRow(list, p);
            View t = row.findViewById(textId);
            if (t instanceof TextView && text.contentEquals(((TextView) t).getText())) return row;
        }
        throw new AssertionError("no row " + text);
    }

    /** Row position of a list as the screen lays it out, scrolled to, once the screen has its answers. */
    public static View rowAt(RecyclerView list, int position) {
        awaitSettled();
        return laidOutRow(list, position);
    }

    private static View laidOutRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The list, where the screen laid it out, lays its rows out scrolled there (one on no screen: on a phone's size).
        boolean onScreen = list.isAttachedToWindow();
        list.measure(View.MeasureSpec.makeMeasureSpec(onScreen ? list.getWidth() : 1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(onScreen ? list.getHeight() : 1920, View.MeasureSpec.EXACTLY));
        if (onScreen) list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        else list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAdapterPosition(list.getChildAt(i)) == position) return list.getChildAt(i);
        }
        throw new AssertionError("row " + position + " not laid out (list " + list.getWidth() + "x" + list.getHeight() + ", " + list.getChildCount() + " rows laid out)");
    }

    /** The first RecyclerView in a view tree. */
    public static RecyclerView list(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = list(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Lets pending answers arrive for a while (for checks that something did not happen). */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A phone's microphone: a read waits until the samples it asks for are captured. Robolectric's
     * answers at once, so a recording of a few seconds would fill gigabytes.
     */
    public static void microphone() {
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record -> new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                java.util.concurrent.locks.LockSupport.parkNanos(sizeInBytes * 1_000_000_000L / (record.getSampleRate() * record.getChannelCount() * 2L));
                return sizeInBytes;
            }
        });
    }
}
