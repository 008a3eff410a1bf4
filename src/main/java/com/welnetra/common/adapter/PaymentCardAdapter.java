package com.welnetra.common.adapter;

import android.app.Activity;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.list.UniversalListAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists saved payment cards. The "brand" string picks both the logo and the card background.
 */
public class PaymentCardAdapter extends UniversalListAdapter<Map<String, Object>> {
    /**
     * Keys must match "brand" exactly, including case and spaces. Brands not listed fall back to
     * the default images, the same as "Unknown".
     */
    public static final Map<String, Integer> BRAND_PICS = new HashMap<String, Integer>() {{
        put("American Express", R.DrawableIds.amex_pic);
        put("Diners Club",      R.DrawableIds.diners_pic);
        put("Discover",         R.DrawableIds.discover_pic);
        put("JCB",              R.DrawableIds.jcb_pic);
        put("MasterCard",       R.DrawableIds.mastercard_pic);
        put("Visa",             R.DrawableIds.visa_pic);
        put("Unknown",          R.DrawableIds.default_pic);
    }};


    /**
     * Keep these keys in step with BRAND_PICS so each brand gets both its logo and its background.
     */
    public static final Map<String, Integer> BRAND_BACKGROUNDS = new HashMap<String, Integer>() {{
        put("American Express", R.DrawableIds.amex_bg);
        put("Diners Club",      R.DrawableIds.dinner_bg);
        put("Discover",         R.DrawableIds.discover_bg);
        put("JCB",              R.DrawableIds.jcb_bg);
        put("MasterCard",       R.DrawableIds.mastercard_bg);
        put("Visa",             R.DrawableIds.visa_bg);
        put("Unknown",          R.DrawableIds.default_bg);
    }};

    private Activity activity;
    private AlertMsgAdapter.OnAlertActionListener listener;

    public PaymentCardAdapter(Activity context) {
        super(context, R.LayoutIds.adapter_paymentcards);
        this.activity = context;

    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> map) {
        holder.setText2(R.ViewIds.customer, MapUtils.getString(map, "brand"));
        holder.setText2(R.ViewIds.brand_info, MapUtils.getString(map, "brand"));
        holder.setText2(R.ViewIds.last4, MapUtils.getString(map, "last4"));
        holder.setText2(R.ViewIds.funding, MapUtils.getString(map, "funding"));
        // The listener receives the whole card map, not a position.
        holder.setOnClickListener2(R.ViewIds.bg, v -> {
            if (null != listener) {
                listener.onItemClick(map);
            }
        });

        // The containsKey check avoids unboxing the null that get returns for an unlisted brand,
        // which would throw a NullPointerException.
        int pic = BRAND_PICS.containsKey(MapUtils.getString(map, "brand")) ?
                BRAND_PICS.get(MapUtils.getString(map, "brand")) : R.DrawableIds.default_pic;
        int bg = BRAND_BACKGROUNDS.containsKey(MapUtils.getString(map, "brand")) ?
                BRAND_BACKGROUNDS.get(MapUtils.getString(map, "brand")) : R.DrawableIds.default_bg;
        holder.setImageRes(R.ViewIds.brank, pic);
        holder.setBackgroundRes(R.ViewIds.bg, bg);
    }

    public void setListener(AlertMsgAdapter.OnAlertActionListener listener) {
        this.listener = listener;
    }
}
