/*
 * Binds camera rows with a name, a connection state and a battery level. Clicks and long clicks on
 * a row go to the listener given at construction, with the holder's position at the moment of the
 * tap.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;

import java.util.Map;

public class StationCameraAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Activity activity;

    private OnCameraItemListener listener;

    public StationCameraAdapter(Activity context, OnCameraItemListener listener) {
        super(context, R.layout.adapter_station_camera_list_item);
        this.activity = context;
        this.listener = listener;
    }

    @Override
    protected void convert(ItemViewHolder holder, final Map<String, Object> item, final int position) {
        TextView name = holder.getView(R.id.station_camera_name_tv);
        TextView state = holder.getView(R.id.station_camera_state_tv);
        RelativeLayout cameraListItem = holder.getView(R.id.camera_list_item);

        // beat_status is compared as a string: "3" shows sleeping and "0" shows offline, both in
        // the muted color; any other value shows online in the primary color.
        if ("3".equals(MapUtils.getString(item, "beat_status"))) {
            state.setText(R.string.device_sleep);
            state.setTextColor(activity.getResources().getColor(R.color.default_UnClick1));
        } else if ("0".equals(MapUtils.getString(item, "beat_status"))) {
            state.setText(R.string.camera_offline);
            state.setTextColor(activity.getResources().getColor(R.color.default_UnClick1));
        } else {
            state.setText(R.string.camera_online);
            state.setTextColor(activity.getResources().getColor(R.color.default_colorPrimary));
        }

        ProgressBar pgb = holder.getView(R.id.pgb_electricity);
        // An empty value, the literal text null, or any number above 100 draws a full bar;
        // otherwise the parsed number is used, so "85" gives 85 and "150" gives 100. Non-numeric
        // text makes parseInt throw.
        String electricity = MapUtils.getString(item, "electricity_value");
        //电量
        pgb.setProgress(TextUtils.isEmpty(electricity)
                || electricity.equals("null")
                || Integer.parseInt(electricity) > 100 ? 100 : Integer.parseInt(electricity));
        name.setText(MapUtils.getString(item, "name"));

        cameraListItem.setOnClickListener(view -> {
            // Reading the position at tap time keeps it current after items above are inserted or
            // removed, unlike the position captured during binding.
            if (listener != null) listener.onItemClick(view, holder.getPosition());
        });

        cameraListItem.setOnLongClickListener(view -> {
            if (listener != null) listener.onItemLongClick(view, holder.getPosition());
            // Returning true consumes the long press so the click listener does not also fire.
            return true;
        });
    }

    public interface OnCameraItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
