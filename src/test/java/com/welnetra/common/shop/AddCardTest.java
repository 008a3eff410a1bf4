package com.welnetra.common.shop;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.stripe.AddCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 62 (saved cards): a card entered goes to the payment service, which refuses it here; the screen says so. */
@RunWith(RobolectricTestRunner.class)
public class AddCardTest {

    @Test
    public void anEnteredCardIsRefusedAndTheLoadingCloses() {
        BaseContext.instance.initThirdPartySdk();
        AddCardActivity add = HomeRig.open(AddCardActivity.class, new Intent().putExtra("order", "M300"));
        LinearLayout card = add.findViewById(R.id.card_multiline_widget);
        ((EditText) card.getChildAt(0)).setText("4242424242424242");
        ((EditText) card.getChildAt(1)).setText("12/30");
        ((EditText) card.getChildAt(2)).setText("123");
        HomeRig.tap(add.findViewById(R.id.add_card_done));
        HomeRig.awaitOnMain(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Publishable Key"));
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());   // the loading closed
    }
}
