/*
 * Binds the rows of a timer task list from maps, in the same three kinds as the other task
 * adapter. A row with "minute"/"second" or a total "delay" in seconds shows as a delay. Any other
 * row shows a device with its icon, name and brief. A tap on a device row opens AddSubtaskActivity
 * in edit mode with "addTask" set to "addTimer". Delay-row taps and delete taps both go to the
 * listener's onItemClick with the row's current position.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.base.ItemClickListener;
import com.welnetra.common.ui.activity.AddSubtaskActivity;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

public class TimerTaskAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Activity activity;
    /**
     * Shared by all rows. A row without sub_id keeps the last value set; the click handler uses
     * the row's own sub_id captured at bind time.
     */
    private int subId = -1;
    private ItemClickListener listener;

    public TimerTaskAdapter(Activity activity) {
        super(activity, R.layout.item_add_task);
        this.activity=activity;
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> map, int position) {
        holder.setVisible(R.id.iv_delete, true);
        String icon = (String) map.get("icon");
        String device_id = (String) map.get("id");
        String device_name = (String) map.get("device_name");
        String device_type = (String) map.get("device_type");
        String device_id_snc = (String) map.get("device_id");
        String brief = (String) map.get("brief");
        if (map.get("sub_id") != null){
            subId = (int) map.get("sub_id");
        }
        // Taken at bind time, so each click handler sends its own row's sub_id; -1 means the extra
        // is left out.
        final int rowSubId = map.get("sub_id") != null ? (int) map.get("sub_id") : -1;

        // Either key selects this branch, but both are unboxed, so such a row must carry both as
        // Integers.
        if (map.get("minute") != null || map.get("second") != null){
            int minute = (int) map.get("minute");
            int second = (int) map.get("second");
            // minute 0 with second 30 shows "延时30秒后"; minute 1 with second 0 shows "延时1分钟0秒后".
            if (minute > 0){
                holder.setText(R.id.tv_delay,"延时"+minute+"分钟"+second+"秒后");
            }else {
                holder.setText(R.id.tv_delay,"延时"+second+"秒后");
            }
            bindDelay(holder);
        }else if (map.get("delay") != null){
            int delay = (int) map.get("delay");
            // For delay 90, minute is 1 and second is 30. Below 60 the total shows as seconds
            // alone.
            if (delay >= 60){
                int minute = (int) Math.floor(delay/60d);
                int second = delay%60;
                holder.setText(R.id.tv_delay,"延时"+minute+"分钟"+second+"秒后");
            }else {
                holder.setText(R.id.tv_delay,"延时"+delay+"秒后");
            }
            bindDelay(holder);
        }else {
            // Resets the visibility a recycled holder may still have from a delay row.
            holder.setVisible(R.id.ll_task, true);
            holder.setVisible(R.id.tv_delay, false);
            //界面赋值
            ImageLoader.loadDefaultLogo((ImageView) holder.getView(R.id.iv_icon), icon);
            holder.setText(R.id.tv_device_name, device_name);
            holder.setText(R.id.tv_device_features, brief);
            holder.setOnClickListener(R.id.ll_add_task, view -> {
                Intent intent = new Intent(activity, AddSubtaskActivity.class);
                intent.putExtra("device_type", device_type);
                intent.putExtra("icon", icon);
                intent.putExtra("id", device_id);
                if (rowSubId != -1){
                    intent.putExtra("sub_id", ""+rowSubId);
                }
                intent.putExtra("device_name", device_name);
                intent.putExtra("device_id", device_id_snc);
                // The position at bind time; the delete handler reads the live position instead.
                intent.putExtra("position", position);
                intent.putExtra("edit", true);
                intent.putExtra("addTask", "addTimer");
                activity.startActivity(intent);
            });
        }

        holder.setOnClickListener(R.id.iv_delete,view -> {
            if (listener != null){
                listener.onItemClick(view,holder.getPosition());
            }
        });
    }

    /**
     * Swaps the device details for the delay text and icon, and routes row taps to the same
     * onItemClick callback as delete.
     */
    private void bindDelay(ItemViewHolder holder) {
        holder.setVisible(R.id.ll_task,false);
        holder.setVisible(R.id.tv_delay,true);
        holder.setImageRes(R.id.iv_icon, R.drawable.smart_icon_task_delay);
        holder.setOnClickListener(R.id.ll_add_task,view -> {
            if (listener != null){
                listener.onItemClick(view,holder.getPosition());
            }
        });
    }

    public void onSwitchChanged(Boolean checked) {

    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
