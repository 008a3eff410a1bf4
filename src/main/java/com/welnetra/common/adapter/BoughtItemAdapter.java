package com.welnetra.common.adapter;

import android.app.Activity;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;

import java.util.Map;

public class BoughtItemAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Activity activity;

    public BoughtItemAdapter(Activity activity) {
        super(activity, R.layout.item_bought_layout);
        this.activity = activity;
    }

    /**
     * No data is bound, so each row shows item_bought_layout as inflated.
     */
    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {


    }


}
