// Stand-in for the Stripe Android SDK (com.stripe.android): checks cards locally; no Stripe server is reachable, so nothing is ever paid.
package com.stripe.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

/** Card entry with one line per field. */
public class CardMultilineWidget extends LinearLayout {
    private final CardFields fields;

    public CardMultilineWidget(Context context) {
        this(context, null);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        fields = new CardFields(context, this);
    }

    /** The typed card, or null when it is incomplete or invalid. */
    public Card getCard() {
        return fields.card();
    }
}
