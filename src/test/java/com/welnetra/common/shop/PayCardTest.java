/*
 * Tests card payment under Robolectric against the stub shop server, where Stripe cannot be
 * reached. A fresh card entered on the payment screen gets no token, so no pay request is sent. A
 * saved card's charge reaches the server once but leaves the order unpaid. Adding a card shows the
 * refusal and closes the loading dialog. Each test starts its own HomeRig and stops it in
 * tearDown. The first test must run the app's start-up service before it can pay.
 */
package com.welnetra.common.shop;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnetra.common.R;
import com.stripe.android.PaymentConfiguration;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.service.IniIntentService;
import com.welnetra.common.ui.activity.stripe.AddCardActivity;
import com.welnetra.common.ui.activity.stripe.PaymentActivity;
import com.welnetra.common.ui.activity.stripe.PaymentCardsActivity;
import com.welnetra.common.widget.universallist.view.NativeListView;
import android.widget.TextView;
import org.robolectric.shadows.ShadowToast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ShopRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Card: a valid card gets no token from Stripe here, so no payment starts and the order stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayCardTest {

    /**
     * Fresh per test; its stub server holds the orders, saved cards and pay-request counts that
     * the assertions read.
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

    /**
     * Returns true only once PaymentConfiguration's lookup yields a non-null value, and false
     * while it still throws IllegalStateException, so it can be polled with awaitOnMain.
     */
    private static boolean payConfigured() {
        try {
            return PaymentConfiguration.a() != null;
        } catch (IllegalStateException notYet) {
            return false;
        }
    }

    @Test
    public void cardPaymentEndsUnpaid() {
        rig.server.shop.addOrder(rig.userId, "M200", "9.99", ShopRoutes.WAIT_PAY);
        rig.loginToHome();
        // The host runs the start-up service the app asked for (it sets up the pay SDK).
        Intent init;
        // Skips other queued service starts until the IniIntentService intent is found; the loop
        // reads init before testing it, so at least one intent is taken.
        do {
            init = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!IniIntentService.class.getName().equals(init.getComponent().getClassName()));
        // Creates the service and delivers the intent with flags 0 and start id 1, as the host
        // would.
        Robolectric.buildService(IniIntentService.class, init).create().startCommand(0, 1);
        // Payment cannot work before the pay SDK is set up, so the screen is opened only after
        // payConfigured turns true.
        HomeRig.awaitOnMain(PayCardTest::payConfigured);
        PaymentActivity pay = HomeRig.open(PaymentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra("order", "M200"));
        // The card widget's first three child fields are number, expiry and CVC, in that order.
        LinearLayout card = pay.findViewById(R.id.card_input_widget);
        ((EditText) card.getChildAt(0)).setText("4242424242424242");
        ((EditText) card.getChildAt(1)).setText("12/30");
        ((EditText) card.getChildAt(2)).setText("123");
        HomeRig.tap(HomeRig.shownRow(pay.findViewById(R.id.pay)));
        // Gives the failing token request time to come back before the checks.
        HomeRig.settle(300);

        // The token request fails (Stripe unreachable): it is only logged, no loading or payment follows.
        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes if no dialog was ever shown, or the latest one is closed: no loading stays up.
        assertTrue(latest == null || !latest.isShowing());
        assertEquals(ShopRoutes.WAIT_PAY, rig.server.shop.stateOf("M200"));
        // Zero pay requests proves the failed token stopped the flow before the server was asked.
        assertEquals(0, rig.server.shop.payRequestsOf("M200"));
    }

    @Test
    public void savedCardIsListedAndItsChargeEndsUnpaid() {
        rig.server.shop.addOrder(rig.userId, "M300", "9.99", ShopRoutes.WAIT_PAY);
        rig.server.shop.addCard(rig.userId, "Visa", "4242", "credit");
        rig.loginToHome();
        PaymentCardsActivity cards = HomeRig.open(PaymentCardsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PaymentCardsActivity.class).putExtra("order", "M300").putExtra("money", "9.99"));
        // The NativeListView wraps a plain ListView, whose adapter and child rows are read below.
        android.widget.ListView list = ((NativeListView) cards.findViewById(R.id.listView)).getListView();
        // Waits for the card list to load, not only for the adapter to exist: the count must be
        // positive and the first item non-null.
        HomeRig.awaitOnMain(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null);
        HomeRig.awaitSettled();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());                    // the loading closed
        android.view.View row = list.getChildAt(0);
        assertEquals("4242", ((TextView) row.findViewById(R.id.last4)).getText().toString());

        // Tapping the row's background opens the pay dialog, which shows the order number from the
        // intent extra.
        HomeRig.tap(row.findViewById(R.id.bg));
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("M300", ((TextView) pay.findViewById(R.id.order_info_service)).getText().toString());
        HomeRig.tap(pay.findViewById(R.id.order_info_pay));
        HomeRig.awaitOnMain(() -> ShopRoutes.MSG_UNPAID.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ShopRoutes.WAIT_PAY, rig.server.shop.stateOf("M300"));
        // Exactly one pay request shows the charge reached the server, which answered MSG_UNPAID
        // and left the order waiting.
        assertEquals(1, rig.server.shop.payRequestsOf("M300"));
    }

    /** Saved cards: a card entered goes to the payment service, which refuses it here; the screen says so. */
    @Test
    public void anEnteredCardIsRefusedAndTheLoadingCloses() {
        // Sets up the third-party SDKs directly, in place of the start-up service used in
        // cardPaymentEndsUnpaid.
        BaseContext.instance.initThirdPartySdk();
        AddCardActivity add = HomeRig.open(AddCardActivity.class, new Intent().putExtra("order", "M300"));
        LinearLayout card = add.findViewById(R.id.card_multiline_widget);
        ((EditText) card.getChildAt(0)).setText("4242424242424242");
        ((EditText) card.getChildAt(1)).setText("12/30");
        ((EditText) card.getChildAt(2)).setText("123");
        HomeRig.tap(add.findViewById(R.id.add_card_done));
        // The refusal arrives asynchronously, so the wait is for any toast before its text is
        // checked.
        HomeRig.awaitOnMain(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Publishable Key"));
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());   // the loading closed
    }
}
