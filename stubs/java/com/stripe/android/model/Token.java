// Stand-in for the Stripe Android SDK (com.stripe.android): checks cards locally; no Stripe server is reachable, so nothing is ever paid.
package com.stripe.android.model;

/** A card token: a() its id, e() its card. */
public class Token {
    private final String id;
    private final Card card;

    public Token(String id, Card card) {
        this.id = id;
        this.card = card;
    }

    /** Id. */
    public String a() {
        return id;
    }

    /** Card. */
    public Card e() {
        return card;
    }
}
