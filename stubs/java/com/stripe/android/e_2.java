// Stand-in for the Stripe Android SDK (com.stripe.android): checks cards locally; no Stripe server is reachable, so nothing is ever paid.
package com.stripe.android;

/** Set-up helper: c(key) initialises PaymentConfiguration with the publishable key. */
public class e_2 {
    public static void c(String publishableKey) {
        PaymentConfiguration.init(publishableKey);
    }
}
