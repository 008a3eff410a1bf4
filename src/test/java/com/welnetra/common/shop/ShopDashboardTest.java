/*
 * Seeds the server's shop routes with a shop, three orders in different states, one goods item on
 * sale and two visits. It then logs in, switches home to tab 1, and checks the figures the mall
 * fragment shows. Next it taps through to the wait-pay orders page and the share board, checking
 * the URL passed to the browser, the link copied to the clipboard, and how the board behaves when
 * the chat app is absent. mall finds the fragment and text reads its labels by view id.
 */
package com.welnetra.common.shop;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.fragment.MallFragment2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ShopRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The seller's shop dashboard (tab 1) shows the shop's stats, opens its pages and shares the shop. */
@RunWith(RobolectricTestRunner.class)
public class ShopDashboardTest {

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
    public void dashboardShowsTheShopOpensItsOrdersAndSharesItsLink() {
        ShopRoutes shop = rig.server.shop;
        // Seeded before loginToHome so the dashboard's first load already sees the shop.
        shop.openShop(rig.userId, "Lotus Tea", "", "1");
        // Trade money sums all three orders whatever their state: 12.50 + 20.00 + 5.25 = 25.25,
        // shown after the yuan sign. Each state counts one order.
        shop.addOrder(rig.userId, "A1", "12.50", ShopRoutes.WAIT_PAY);
        shop.addOrder(rig.userId, "A2", "20.00", ShopRoutes.WAIT_SEND);
        shop.addOrder(rig.userId, "A3", "5.25", ShopRoutes.COMPLETED);
        shop.addGoods(rig.userId, true);
        // Two visits make today's visit count 2.
        shop.visit(rig.userId);
        shop.visit(rig.userId);

        HomeActivity home = rig.loginToHome();
        HomeRig.tap(home.findViewById(R.id.radio_button_1));
        // Gives the tab switch time to attach the fragment before its view is fetched. The fields
        // fill later, hence the poll on the shop name.
        HomeRig.settle(200);
        View mall = mall(home).getView();
        HomeRig.awaitOnMain(() -> "Lotus Tea".contentEquals(text(mall, R.id.tv_mall_shop_name)));
        assertEquals("￥25.25", text(mall, R.id.tv_trade_money_num));
        assertEquals("2", text(mall, R.id.tv_today_visit));
        assertEquals("1", text(mall, R.id.tv_wait_pay_order_num));
        assertEquals("1", text(mall, R.id.tv_wait_send_order_num));
        assertEquals("1", text(mall, R.id.tv_finish_order_num));
        assertEquals("1", text(mall, R.id.tv_selling_num));

        HomeRig.tap(HomeRig.shownRow(mall.findViewById(R.id.ll_wait_pay_order)));
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // The wait-pay row opens the app order URL with type=0 appended.
        assertEquals(ApiClient.getInstance().appOrderUrl + "?type=0", page.getStringExtra("intent_string"));

        HomeRig.tap(HomeRig.shownRow(mall.findViewById(R.id.iv_mall_share)));
        Dialog share = ShadowDialog.getLatestDialog();
        HomeRig.tap(HomeRig.shownRow(share.findViewById(R.id.ll_link)));
        ClipboardManager clip = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://mall.shop.example/liveHome?shopId=" + rig.userId,
                clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying the link also dismisses the board.
        assertFalse(share.isShowing());

        // WeChat is not on this device: the share board says so and stays open.
        HomeRig.tap(HomeRig.shownRow(mall.findViewById(R.id.iv_mall_share)));
        share = ShadowDialog.getLatestDialog();
        HomeRig.tap(HomeRig.shownRow(share.findViewById(R.id.ll_weChat)));
        // With that app absent, the tap only toasts and the board keeps showing.
        assertEquals(home.getString(R.string.uninstall_wechat), ShadowToast.getTextOfLatestToast());
        assertEquals(true, share.isShowing());
    }

    /**
     * Scans the activity's attached fragments for the mall one, and throws if the tab has not
     * created it yet.
     */
    static MallFragment2 mall(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MallFragment2) return (MallFragment2) f;
        }
        throw new AssertionError("no MallFragment2");
    }

    static String text(View root, int id) {
        // A ClassCastException here means the id names a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
