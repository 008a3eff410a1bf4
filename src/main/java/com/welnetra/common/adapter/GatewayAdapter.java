/*
 * Lists gateways, with each row map giving an "icon" URL for the image and a "device_name" label.
 * Tapping anywhere on a row hands that same map to the listener set through setItemClickListener,
 * if one has been set.
 */
package com.welnetra.common.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

public class GatewayAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    /**
     * May stay null, in which case row taps are ignored.
     */
    private GatewayItemClickListener itemClickListener;

    public interface GatewayItemClickListener {
        void onItemClick(Map<String, Object> map);
    }

    public GatewayAdapter(Context context) {
        super(context, R.layout.gateway_item_view);
    }

    @Override
    protected void convert(ItemViewHolder holder, final Map<String, Object> itemData, int position) {
        ImageLoader.loadDefaultLogoImage(holder.getView(R.id.iv_device_image), (String) itemData.get("icon"));
        holder.setText(R.id.tv_device_name, (String) itemData.get("device_name"));

        // The listener field is read at tap time, so a listener set after rows are bound still
        // receives their taps.
        holder.getItemView().setOnClickListener(v -> {
            if (null != itemClickListener) {
                itemClickListener.onItemClick(itemData);
            }
        });

    }

    public void setItemClickListener(GatewayItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
