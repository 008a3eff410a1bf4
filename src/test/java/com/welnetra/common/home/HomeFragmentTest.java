/*
 * Sets up rooms and devices on the home server before login, then reads HomeFragment's room tabs
 * and device grid through HomeRig's row helpers. The tests check the grid's filtering by room and
 * by owner, a plug card's power toggle against the server's power_switch field, a refused toggle
 * when the plug is offline, and which screen a camera or gateway card starts. Each action waits
 * for answers with awaitSettled or awaitOnMain, since grid reloads and card queries answer on
 * network threads.
 */
package com.welnetra.common.home;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.SmartGatewayActivity;
import com.welnetra.common.ui.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The device grid by room, a card's quick toggle, and the screen a card opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private HomeRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
        // addRoom returns the new room's id, used below to move the plug into the kitchen.
        String kitchen = rig.server.home.addRoom(rig.userId, "Kitchen");
        rig.server.home.addRoom(rig.userId, "Hall");
        rig.server.home.addDevice(rig.userId, "SOCK1", "C1", "Kitchen plug");
        rig.server.home.addDevice(rig.userId, "CAM1", "Q2P", "Porch camera");
        rig.server.home.addDevice(rig.userId, "GW1", "GW", "Hub");
        // A device owned by another user id; it must not show on this user's grid.
        rig.server.home.addDevice("99999", "OTHER1", "C1", "Someone else's plug");
        rig.server.home.moveDevice("SOCK1", kitchen);
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void gridByRoomTogglesAPlugAndOpensACamera() {
        HomeActivity home = rig.loginToHome();
        // Three cards and three tabs, All plus the two rooms; the other user's plug is left out.
        HomeRig.awaitOnMain(() -> cardNames(home).size() == 3 && tabs(home).size() == 3);
        assertEquals(List.of("All", "Kitchen", "Hall"), tabs(home));
        assertEquals(List.of("Kitchen plug", "Porch camera", "Hub"), cardNames(home));

        // The grid's load answers must land before a tab is picked, or a late one could overwrite
        // the filtered list.
        HomeRig.awaitSettled();
        // Tab 1 is Kitchen, which holds only the moved plug.
        tabLayout(home).getTabAt(1).select();
        HomeRig.awaitOnMain(() -> cardNames(home).equals(List.of("Kitchen plug")));

        HomeRig.awaitSettled();
        ImageView toggle = card(home, "Kitchen plug").findViewById(R.id.iv_switch);
        HomeRig.touch(HomeRig.reach(toggle));
        // The server field changes first; the card's icon follows once the answer arrives.
        HomeRig.awaitOnMain(() -> "1".equals(rig.server.home.fieldOf("SOCK1", "power_switch")));
        HomeRig.awaitOnMain(() -> shadowOf(toggle.getDrawable()).getCreatedFromResId() == R.drawable.home_btn_power_on);

        HomeRig.awaitSettled();
        tabLayout(home).getTabAt(0).select();
        HomeRig.awaitOnMain(() -> cardNames(home).size() == 3);
        // The camera card, added with type Q2P, opens DeviceInfoActivity.
        HomeRig.tapText(card(home, "Porch camera"), "Porch camera");
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aGatewayCardOpensTheGatewayPage() {
        HomeActivity home = rig.loginToHome();
        HomeRig.awaitOnMain(() -> cardNames(home).contains("Hub"));
        HomeRig.awaitSettled();
        HomeRig.tapText(card(home, "Hub"), "Hub");
        // The card added with type GW starts SmartGatewayActivity.
        assertEquals(SmartGatewayActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aToggleTheDeviceRefusesKeepsTheCardsState() {
        HomeActivity home = rig.loginToHome();
        HomeRig.awaitOnMain(() -> cardNames(home).contains("Kitchen plug"));
        HomeRig.awaitSettled();
        ImageView toggle = card(home, "Kitchen plug").findViewById(R.id.iv_switch);
        HomeRig.touch(HomeRig.reach(toggle));
        HomeRig.awaitOnMain(() -> shadowOf(toggle.getDrawable()).getCreatedFromResId() == R.drawable.home_btn_power_on);

        // Marked offline on the server, the plug's next toggle is refused and a toast shows.
        rig.server.home.setOnline("SOCK1", false);
        HomeRig.touch(HomeRig.reach(toggle));
        HomeRig.awaitOnMain(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("1", rig.server.home.fieldOf("SOCK1", "power_switch"));
        // Both the stored field and the icon stay on after the refusal.
        assertEquals(R.drawable.home_btn_power_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    // ---- reading the screen ----

    static HomeFragment homeFragment(HomeActivity home) {
        return (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("HomeFragment");
    }

    static TabLayout tabLayout(HomeActivity home) {
        // Reads the tab strip from HomeFragment's view, so the fragment must already have its
        // view.
        return homeFragment(home).getView().findViewById(R.id.tab_layout);
    }

    static List<String> tabs(HomeActivity home) {
        List<String> names = new ArrayList<>();
        TabLayout tabs = tabLayout(home);
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(String.valueOf(tabs.getTabAt(i).getText()));
        return names;
    }

    /** The names on the grid's cards, in order. */
    static List<String> cardNames(HomeActivity home) {
        // rowTexts scrolls each position into view, so cards off screen are counted too.
        return HomeRig.rowTexts(homeFragment(home).getView().findViewById(R.id.recycle_view), R.id.tv_device_name);
    }

    static View card(HomeActivity home, String name) {
        // Fails the test if no card shows name.
        return HomeRig.row(homeFragment(home).getView().findViewById(R.id.recycle_view), R.id.tv_device_name, name);
    }
}
