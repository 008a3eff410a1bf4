package com.welnetra.common.devicectrl;

import android.content.Context;
import android.text.TextUtils;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.MapUtils;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.p;
import com.welnetra.common.api.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InputValidator {
    private static final String TAG = InputValidator.class.getName();
    private String cameraId;
    private final Context context;
    private final Listener listener;

    public interface Listener {
        /** The payment service refused the card or the charge: the loading closes and the reason shows. */
        void onCardFailed(String message);

        /** The user's saved cards (empty when none could be loaded). */
        default void onCardsLoaded(List<Map<String, Object>> cards) {}

        /** The order's details (body: what it buys). */
        default void onOrderLoaded(NetEntity order) {}

        /** The entered card was saved to the user's cards. */
        default void onCardSaved() {}

        /** The order was charged to the card. */
        default void onPaid() {}
    }

    public InputValidator(Context context, String cameraId, Listener listener) {
        this.cameraId = cameraId;
        this.context = context;
        this.listener = listener;
    }

    /** Loads the user's saved cards, and the order's details when there is an order. */
    public void validateId() {
        ApiClient.getInstance().queryPaymentCards(TAG, entity -> {
            boolean loaded = ApiClient.resultOf(entity) == ApiResult.ResultCode.SUCCESS;
            listener.onCardsLoaded(loaded ? MapUtils.getMapList(entity.getResultMap(), "data") : new ArrayList<>());
        });
        if (TextUtils.isEmpty(cameraId)) return;
        ApiClient.getInstance().queryOrderInfo(TAG, cameraId, entity -> {
            if (ApiClient.resultOf(entity) == ApiResult.ResultCode.SUCCESS) listener.onOrderLoaded(entity);
        });
    }

    /** Makes a card token through the payment service from the card's number, expiry month and year and CVC. */
    public void notifyProgress(String number, int month, int year, String cvc) {
        new Stripe(context).createToken(new Card(number, month, year, cvc), PaymentConfiguration.a().b(), new p() {
            @Override
            public void b(Token token) {
                ApiClient.getInstance().addPaymentCard(TAG, token.a(), entity -> ApiClient.getInstance().deliverResult(entity, code -> {
                    if (code == ApiResult.ResultCode.SUCCESS) listener.onCardSaved();
                    else listener.onCardFailed(code.getMessage());
                }));
            }

            @Override
            public void a(Exception error) {
                listener.onCardFailed(error.getLocalizedMessage());
            }
        });
    }

    /** Charges order s to the saved card data. */
    public void handleEvent(String s,Map<String,Object> data) {
        ApiClient.getInstance().payOrderByCard(TAG, s, MapUtils.getString(data, "id"), entity -> ApiClient.getInstance().deliverResult(entity, code -> {
            if (code == ApiResult.ResultCode.SUCCESS) listener.onPaid();
            else listener.onCardFailed(code.getMessage());
        }));
    }
}
