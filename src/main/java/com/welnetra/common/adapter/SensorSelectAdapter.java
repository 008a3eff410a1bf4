/*
 * Shows sensor categories as rows with the cate_type text and a picture loaded from pic, and
 * passes a tapped row's map to the listener.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

/**
 * Describe:选择传感器
 */
public class SensorSelectAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private OnSensorClickListener listener;

    public SensorSelectAdapter(Activity activity) {
        super(activity, R.layout.select_sensor_item_view);
    }

    @Override
    protected void convert(ItemViewHolder holder, final Map<String, Object> item, final int position) {
        // cate_type and pic are cast to String, so other value types throw ClassCastException.
        holder.setText(R.id.tv_device_name, (String) item.get("cate_type"));
        ImageLoader.loadDefaultLogoImage((ImageView) holder.getView(R.id.iv_device_image),(String)item.get("pic"));
        // The whole row takes the tap; with no listener set, taps do nothing.
        holder.getItemView().setOnClickListener(v -> {
            if (listener != null) {
                listener.onSensorClick(item);
            }
        });
    }

    public interface OnSensorClickListener {
        void onSensorClick(Map<String, Object> item);
    }

    public void setListener(OnSensorClickListener listener) {
        this.listener = listener;
    }
}
