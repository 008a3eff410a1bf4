/*
 * Backs a list of bought flow records with the item_bought_layout row; rows only display text and
 * take no clicks.
 */
package com.welnetra.common.adapter;

import android.app.Activity;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;

import java.util.Map;

public class BoughtItemAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Activity activity;

    public BoughtItemAdapter(Activity activity) {
        super(activity, R.layout.item_bought_layout);
        this.activity = activity;
    }

    /**
     * Shows the bought flow's total, used and remaining amounts (in G), as the list's answer holds them.
     */
    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
        // Values are printed as stored, so a total_flow of "10" shows as 10G; no conversion or
        // rounding happens here.
        holder.setText(R.id.tv_total_flow, MapUtils.getString(item, "total_flow") + "G");
        holder.setText(R.id.tv_used_flow, MapUtils.getString(item, "used_flow") + "G");
        holder.setText(R.id.tv_rest_flow, MapUtils.getString(item, "rest_flow") + "G");
    }


}
