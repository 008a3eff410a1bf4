/*
 * Lists devices by their name field on a selection screen. The check icon is hidden on every row,
 * and tapping any row starts AddLockFirstActivity through the holder's helper, whichever device
 * the row holds.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.AddLockFirstActivity;

import java.util.Map;

public class SelectDeviceAdapter2 extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Activity activity;

    public SelectDeviceAdapter2(Activity act) {
        super(act, R.layout.item_select_device);
        activity = act;
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, final int position) {

        TextView tvName = (TextView) holder.getView(R.id.tv_device_name);
        String name = MapUtils.getString(item, "name");
        tvName.setText(name);
        // No row is ever marked as chosen, because a tap navigates away instead.
        holder.setVisible(R.id.cb_iv, false);
        holder.setOnClickListener(R.id.alarm_close_lay, v -> {
            holder.startActivityAndFinish(activity, AddLockFirstActivity.class, false);
        });
    }
}
