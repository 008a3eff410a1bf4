/*
 * Logs in through HomeRig, then taps each bottom tab and checks which fragment is shown by its
 * tag, ending back on HomeFragment, and finally opens the centre button's live sheet. shown()
 * allows at most one tab fragment to be added, unhidden and holding a view at a time.
 */
package com.welnetra.common.home;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After login the home screen shows its tabs' screens, and the centre button opens the live sheet. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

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
    public void eachTabShowsItsScreenAndTheCentreButtonOpensTheLiveSheet() {
        HomeActivity home = rig.loginToHome();
        assertEquals("HomeFragment", shown(home));

        // Tabs and expected tags are paired by index; the last tap returns to home, so the loop
        // ends where it began.
        int[] tabs = {R.id.radio_button_1, R.id.radio_button_3, R.id.radio_button_4, R.id.radio_button_0};
        String[] screens = {"MallFragment2", "MessageFragment", "MineFragment", "HomeFragment"};
        for (int i = 0; i < tabs.length; i++) {
            HomeRig.tap(home.findViewById(tabs[i]));
            // Lets the tab switch's work run before the shown fragment is read.
            HomeRig.settle(200);
            assertEquals(screens[i], shown(home));
        }

        HomeRig.tap(HomeRig.shownRow(home.findViewById(R.id.iv_add_live)));
        // Idles the main looper so the sheet dialog can show before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet);
        assertTrue(sheet.isShowing());
        assertNotNull(sheet.findViewById(R.id.ll_device_live));
        assertNotNull(sheet.findViewById(R.id.ll_phone_live));
    }

    /** The tag of the one tab fragment that is added, visible and not hidden. */
    private static String shown(HomeActivity home) {
        String shown = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getView() != null) {
                // Two tab fragments shown at once fail at once, naming both tags.
                if (shown != null) throw new AssertionError("two tabs shown: " + shown + ", " + f.getTag());
                shown = f.getTag();
            }
        }
        // null when no fragment qualifies, which fails the caller's assertEquals.
        return shown;
    }
}
