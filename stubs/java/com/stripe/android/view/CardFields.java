// Stand-in for the Stripe Android SDK (com.stripe.android): checks cards locally; no Stripe server is reachable, so nothing is ever paid.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

/** The four card inputs (number, MM/YY, CVC) laid out in a row or a column. */
class CardFields {
    final EditText number;
    final EditText expiry;
    final EditText cvc;

    CardFields(Context context, LinearLayout parent) {
        number = field(context, "Card number");
        expiry = field(context, "MM/YY");
        cvc = field(context, "CVC");
        parent.addView(number);
        parent.addView(expiry);
        parent.addView(cvc);
    }

    private static EditText field(Context context, String hint) {
        EditText edit = new EditText(context);
        edit.setHint(hint);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        return edit;
    }

    /** The typed card, or null when it is incomplete or invalid. */
    Card card() {
        String exp = expiry.getText().toString().trim();
        String[] parts = exp.split("/");
        if (parts.length != 2) {
            return null;
        }
        try {
            int month = Integer.parseInt(parts[0].trim());
            int year = Integer.parseInt(parts[1].trim());
            if (year < 100) {
                year += 2000;
            }
            Card card = new Card(number.getText().toString(), month, year, cvc.getText().toString());
            return card.validateCard() ? card : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
