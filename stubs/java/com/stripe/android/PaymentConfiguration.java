// Stand-in for the Stripe Android SDK (com.stripe.android): checks cards locally; no Stripe server is reachable, so nothing is ever paid.
package com.stripe.android;

/** The publishable key; a(): the instance (getInstance), b(): the key (getPublishableKey). */
public class PaymentConfiguration {
    private static PaymentConfiguration instance;
    private final String publishableKey;

    private PaymentConfiguration(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /** Sets the key (init). */
    public static void init(String publishableKey) {
        instance = new PaymentConfiguration(publishableKey);
    }

    /** getInstance; throws if init was never called. */
    public static PaymentConfiguration a() {
        if (instance == null) {
            throw new IllegalStateException("PaymentConfiguration was not initialised");
        }
        return instance;
    }

    /** getPublishableKey. */
    public String b() {
        return publishableKey;
    }
}
