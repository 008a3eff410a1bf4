/*
 * Tests the data-flow screens: the Me tab's flow entry, the 4G flow page's settings tab, and the
 * native live-traffic page. Tests that need an account seed the stub server with setFlow(user, 20,
 * 7.5), that is 20G in total and 7.5G used. The screens then show 12.5G left, 20.0G total and 7.5G
 * used. The flow page test needs no login and builds its camera bean by hand. Each test starts its
 * own HomeRig and stops it in tearDown.
 */
package com.welnetra.common.shop;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.brivirix.common.activity.FlowInfoActivity;
import com.selvomex.live.activity.LiveTrafficServiceActivity;
import com.welnetra.common.adapter.BoughtItemAdapter;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.fragment.MineFragment;
import com.welnetra.common.widget.EntryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Me tab shows the live flow left and opens the flow page to buy more; the 4G flow page's
 * settings; the native live-traffic page (started by the host) lists the bought flow and offers the prices.
 */
@RunWith(RobolectricTestRunner.class)
public class PayDataFlowTest {

    /**
     * Fresh per test; the stub server's flow record set by setFlow is what the screens load.
     */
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
    public void meTabShowsFlowLeftAndOpensTheFlowPage() {
        // Total 20 and used 7.5, so the Me tab should read 20 − 7.5 = 12.5G left.
        rig.server.shop.setFlow(rig.userId, 20, 7.5);
        HomeActivity home = rig.loginToHome();
        // The fourth radio button switches to the Me tab; the settle lets its fragment build its
        // view before the lookup.
        HomeRig.tap(home.findViewById(R.id.radio_button_4));
        HomeRig.settle(200);
        EntryView flow = mine(home).getView().findViewById(R.id.ev_live_flow);
        HomeRig.awaitOnMain(() -> "还剩12.5G".equals(flow.getRightText()));

        HomeRig.tap(flow);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // The flow entry opens the browser on ApiClient's flowUrl, passed in the intent_string
        // extra.
        assertEquals(ApiClient.getInstance().flowUrl, page.getStringExtra("intent_string"));
    }

    @Test
    public void flowPageSettingsTabAsksForTheNotifyNumber() {
        // A bean with only a camera id is enough to open the flow page; no login is needed for
        // this test.
        CameraBean card = new CameraBean();
        card.setCameraId("G4");
        FlowInfoActivity flow = HomeRig.open(FlowInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FlowInfoActivity.class).putExtra("intent_string", card));
        HomeRig.tap(HomeRig.shownRow(flow.findViewById(R.id.fragment_rb_right)));
        HomeRig.settle(50);
        // After tapping the right tab, the settings fragment is the second one in the page's
        // fragment list.
        View settings = flow.fragments.get(1).getView();
        HomeRig.tap(HomeRig.shownRow(settings.findViewById(R.id.tbtn_inform)));
        // Turning the inform switch on shows the number field.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.EtLayout).getVisibility());
        EditText number = settings.findViewById(R.id.NumEt);
        // With the number field left empty, the done action shows flow_set_text_5 instead of
        // saving, and the page stays open.
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(flow.getString(R.string.flow_set_text_5), ShadowToast.getTextOfLatestToast());
        assertTrue(!flow.isFinishing());
    }

    @Test
    public void liveTrafficPageListsTheBoughtFlowAndOffersThePrices() {
        rig.server.shop.setFlow(rig.userId, 20, 7.5);
        rig.loginToHome();
        LiveTrafficServiceActivity traffic = HomeRig.open(LiveTrafficServiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveTrafficServiceActivity.class));
        RecyclerView bought = traffic.findViewById(R.id.recycle_list);
        // The list is ready only when its adapter is a BoughtItemAdapter holding exactly one
        // bought item, the flow seeded above.
        HomeRig.awaitOnMain(() -> bought.getAdapter() instanceof BoughtItemAdapter
                && ((BoughtItemAdapter) bought.getAdapter()).getItems().size() == 1);

        HomeRig.tap(HomeRig.shownRow(traffic.findViewById(R.id.NavBar_RightText)));          // "buy flow"
        Dialog prices = ShadowDialog.getLatestDialog();
        assertTrue(prices.isShowing());
        // All three price labels in the buy dialog must be visible.
        for (int id : new int[]{R.id.tv_basis_price, R.id.tv_profession_price, R.id.tv_advanced_price}) {
            assertEquals(View.VISIBLE, prices.findViewById(id).getVisibility());
        }
    }

    @Test
    public void boughtRowShowsTheFlowTotalUsedAndLeft() {
        rig.server.shop.setFlow(rig.userId, 20, 7.5);
        rig.loginToHome();
        LiveTrafficServiceActivity traffic = HomeRig.open(LiveTrafficServiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveTrafficServiceActivity.class));
        View bought = traffic.findViewById(R.id.recycle_list);
        // Waits for the row to show the left amount, 20 − 7.5 = 12.5G; total and used are then
        // formatted with one decimal, 20.0G and 7.5G.
        HomeRig.awaitOnMain(() -> HomeRig.rowTexts(bought, R.id.tv_rest_flow).contains("12.5G"));
        assertEquals(java.util.Arrays.asList("20.0G"), HomeRig.rowTexts(bought, R.id.tv_total_flow));
        assertEquals(java.util.Arrays.asList("7.5G"), HomeRig.rowTexts(bought, R.id.tv_used_flow));
    }

    private static MineFragment mine(HomeActivity home) {
        // Searches the home's support fragments for the Me tab's fragment, and throws
        // AssertionError if it was never added, so the test fails with a clear message.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return (MineFragment) f;
        }
        throw new AssertionError("no MineFragment");
    }
}
