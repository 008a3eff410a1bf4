package com.welnetra.common.adding;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.base.JsInterface;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.fragment.HomeFragment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the adding jobs share: the home rig (server, login) and reading the screens they pass through. */
public final class AddDeviceRig {

    private AddDeviceRig() {
    }

    /** Waits for an activity to start a screen and returns the intent it started it with. */
    static Intent started(Activity from) {
        HomeRig.awaitOnMain(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The bridge a web page reaches as window.JSInterface on a screen's web view. */
    static JsInterface bridge(Activity browser) {
        WebView web = browser.findViewById(R.id.Browser_WV);
        assertNotNull(web);
        return (JsInterface) shadowOf(web).getJavascriptInterface("JSInterface");
    }

    /** The row of a list, as laid out on the screen, whose view textId shows text (null when none shows it). */
    static View shownRow(ViewGroup list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(textId);
            if (t instanceof TextView && text.contentEquals(((TextView) t).getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** The device names on the home grid. */
    static List<String> homeCards(HomeActivity home) {
        HomeFragment f = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        return HomeRig.rowTexts(f.getView().findViewById(R.id.recycle_view), R.id.tv_device_name);
    }

    /**
     * Starts the media engine that carries pushes, as the app's start does, and lets the push service
     * that HomeActivity bound subscribe to the logged-in user's topic, as its onBind does when the
     * host binds it after login (the home rig hands over a service bound before login).
     */
    public static void subscribePushes() throws ReflectiveOperationException {
        BaseContext.instance.initMediaSdk();
        Field f = BaseContext.class.getDeclaredField("notifyService");
        f.setAccessible(true);
        ((NotifyService) f.get(BaseContext.instance)).onBind(new Intent());
    }
}
