/*
 * Drives the splash screen under Robolectric through three start paths: a first launch where the
 * terms are agreed, a first launch where they are refused, and a later launch with no login. Each
 * test builds a fresh activity. The first two expect preferences without the authorization flag,
 * so the terms dialog shows. The third sets both flags before building, so no dialog appears and
 * only the timed route to login is left.
 */
package com.welnetra.common.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.norbenia.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the privacy terms and the route by login state. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstLaunchShowsTermsAndAgreeOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());

        // The right-hand button is the agree action. It must both store the authorization flag and
        // start the login screen.
        HomeRig.touch(HomeRig.shownRow(terms.findViewById(R.id.MessageDialog_RightBtn)));

        assertTrue(ProjectContext.preferences.getBoolean("ISAUTHORIZATION"));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeFinishesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The left-hand button refuses. It finishes the activity without starting any other
        // screen.
        HomeRig.touch(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_LeftBtn)));

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void laterLaunchCountsDownToLoginWhenLoggedOut() {
        // Both flags are set before the activity is built, because the splash reads them while it
        // starts up.
        ProjectContext.preferences.putBoolean("ISAUTHORIZATION", true);
        ProjectContext.preferences.putBoolean("NOT_FIRST", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());

        // The countdown runs on the main looper, so advancing that looper by three seconds lets
        // the delayed start of the login screen fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
