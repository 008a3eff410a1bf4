/*
 * Binds device-category rows whose layouts come from the given MultiItemTypeSupport, not from one
 * layout id. Each row shows the image at "pic" and the text at "cate_type".
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.MultiItemTypeSupport;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.base.ViewDataListener;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

public class DeviceTypeAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {
    private ViewDataListener itemClickListener;

    public DeviceTypeAdapter(Context context, MultiItemTypeSupport<Map<String, Object>> multiItemTypeSupport) {
        super(context, null, multiItemTypeSupport);
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> data, int position) {
        ImageView iv_device_image = (ImageView) holder.getView(R.id.iv_device_type_icon);
        ImageLoader.loadDefaultLogoImage(iv_device_image, (String) data.get("pic"));
        holder.setText(R.id.tv_device_name, (String) data.get("cate_type"));
        // The listener is read at bind time, so one set after rows are bound only reaches them
        // when they are bound again. With none set, rows get no click handler.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener((view) -> {
                itemClickListener.onViewData(holder.itemView, data, position);
            });
        }
    }

    public void setItemClickListener(ViewDataListener listener) {
        this.itemClickListener = listener;
    }
}
