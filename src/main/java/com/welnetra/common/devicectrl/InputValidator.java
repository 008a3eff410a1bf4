package com.welnetra.common.devicectrl;

import android.content.Context;
import android.text.TextUtils;

import com.norbenia.projectframe.util.LogUtils;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.p;

import java.util.Map;

public class InputValidator {
    private String cameraId;
    private final Context context;
    private final Listener listener;

    public interface Listener {
        /** The payment service refused the card: the loading closes and the reason shows. */
        void onCardFailed(String message);
    }

    public InputValidator(Context context, String cameraId, Listener listener) {
        this.cameraId = cameraId;
        this.context = context;
        this.listener = listener;
    }

    public void validateId() {
        if (TextUtils.isEmpty(cameraId)) return;
    }

    /** Makes a card token through the payment service from the card's number, expiry month and year and CVC. */
    public void notifyProgress(String number, int month, int year, String cvc) {
        new Stripe(context).createToken(new Card(number, month, year, cvc), PaymentConfiguration.a().b(), new p() {
            @Override
            public void b(Token token) {
                LogUtils.log("InputValidator", "token--" + token.a());
            }

            @Override
            public void a(Exception error) {
                listener.onCardFailed(error.getLocalizedMessage());
            }
        });
    }

    public void handleEvent(String s,Map<String,Object> data) {

    }
}
