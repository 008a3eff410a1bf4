// Stand-in for the Stripe Android SDK (com.stripe.android): checks cards locally; no Stripe server is reachable, so nothing is ever paid.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;

/**
 * Creates card tokens. The card and key are checked here; a valid request still fails, because
 * the Stripe API cannot be reached from this machine, so no token (and no payment) comes back.
 */
public class Stripe {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public Stripe(Context context) {
        this.context = context;
    }

    public void createToken(final Card card, final String publishableKey, final p callback) {
        new Thread(() -> {
            final Exception error;
            if (publishableKey == null || !publishableKey.startsWith("pk_")) {
                error = new IllegalArgumentException("Invalid Publishable Key: must start with \"pk_\"");
            } else if (card == null || !card.validateCard()) {
                error = new IllegalArgumentException("Your card's details are invalid");
            } else {
                error = new java.io.IOException("Could not connect to Stripe (api.stripe.com is not reachable)");
            }
            main.post(() -> callback.a(error));
        }, "stripe-token").start();
    }
}
