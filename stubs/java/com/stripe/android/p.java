// Stand-in for the Stripe Android SDK (com.stripe.android): checks cards locally; no Stripe server is reachable, so nothing is ever paid.
package com.stripe.android;

import com.stripe.android.model.Token;

/** Token callback: b(token) on success (onSuccess), a(error) on failure (onError). */
public abstract class p {
    public abstract void a(Exception error);

    public abstract void b(Token token);
}
