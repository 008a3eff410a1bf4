/*
 * Lists payment cards, showing brand, last four digits and funding type, with a brand logo and a
 * background. The brand is looked up in two static tables, and an unlisted brand falls back to the
 * default images. A tap on the card background hands the whole card map to the listener set
 * through setListener.
 */
package com.welnetra.common.adapter;

import android.app.Activity;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.list.UniversalListAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;

import java.util.HashMap;
import java.util.Map;

public class PaymentCardAdapter extends UniversalListAdapter<Map<String, Object>> {
    /**
     * Brand name to logo drawable; keys must match the "brand" value exactly, case included.
     */
    public static final Map<String, Integer> BRAND_PICS = new HashMap<String, Integer>() {{
        put("American Express", R.drawable.amex_pic);
        put("Diners Club",      R.drawable.diners_pic);
        put("Discover",         R.drawable.discover_pic);
        put("JCB",              R.drawable.jcb_pic);
        put("MasterCard",       R.drawable.mastercard_pic);
        put("Visa",             R.drawable.visa_pic);
        put("Unknown",          R.drawable.default_pic);
    }};


    /**
     * Brand name to card background drawable, with the same keys as BRAND_PICS.
     */
    public static final Map<String, Integer> BRAND_BACKGROUNDS = new HashMap<String, Integer>() {{
        put("American Express", R.drawable.amex_bg);
        put("Diners Club",      R.drawable.dinner_bg);
        put("Discover",         R.drawable.discover_bg);
        put("JCB",              R.drawable.jcb_bg);
        put("MasterCard",       R.drawable.mastercard_bg);
        put("Visa",             R.drawable.visa_bg);
        put("Unknown",          R.drawable.default_bg);
    }};

    private Activity activity;
    private AlertMsgAdapter.OnAlertActionListener listener;

    public PaymentCardAdapter(Activity context) {
        super(context, R.layout.adapter_paymentcards);
        this.activity = context;

    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> map) {
        // The brand text goes into both the customer and brand_info views.
        holder.setText(R.id.customer, MapUtils.getString(map, "brand"));
        holder.setText(R.id.brand_info, MapUtils.getString(map, "brand"));
        holder.setText(R.id.last4, MapUtils.getString(map, "last4"));
        holder.setText(R.id.funding, MapUtils.getString(map, "funding"));
        holder.setOnClickListener(R.id.bg, v -> {
            if (null != listener) {
                listener.onItemClick(map);
            }
        });

        // Checking containsKey first keeps a missing or unlisted brand from unboxing a null; for
        // example "Visa" gives visa_pic and visa_bg, while any brand not in the table gives
        // default_pic and default_bg.
        int pic = BRAND_PICS.containsKey(MapUtils.getString(map, "brand")) ?
                BRAND_PICS.get(MapUtils.getString(map, "brand")) : R.drawable.default_pic;
        int bg = BRAND_BACKGROUNDS.containsKey(MapUtils.getString(map, "brand")) ?
                BRAND_BACKGROUNDS.get(MapUtils.getString(map, "brand")) : R.drawable.default_bg;
        holder.setImageRes(R.id.brank, pic);
        holder.setBackgroundRes(R.id.bg, bg);
    }

    public void setListener(AlertMsgAdapter.OnAlertActionListener listener) {
        this.listener = listener;
    }
}
