/*
 * Binds task rows of three kinds from maps. A delay row has "minute"/"second" or a total "delay"
 * in seconds; any other row is a device task. Delay rows hide the device area, show the delay text
 * and icon, and send row taps to the listener. Device rows open AddSubtaskActivity in edit mode
 * with an "addTask" value chosen by the source string given at construction. All binding happens
 * in convertPartial. Delete taps on any row go to the listener's onItemClick with the row's
 * current position.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskItemAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Activity activity;
    /**
     * Shared by all rows. A row without sub_id keeps the last value set; click handlers use the
     * sub_id of their own row instead.
     */
    private int subId = -1;
    private ItemClickListener listener;
    /**
     * "addTask", "link" and "smart" each pick an "addTask" extra for the editor; any other value
     * adds none.
     */
    private String source;

    public TaskItemAdapter(Activity activity, String addTask) {
        super(activity, R.layout.item_add_task);
        this.activity=activity;
        this.source = addTask;
    }

    @Override
    protected void convertPartial(ItemViewHolder holder, Map<String, Object> map, int position, List<Object> payloads) {
        holder.setVisible(R.id.iv_delete, true);
        String icon = (String) map.get("icon");
        String device_id = (String) map.get("id");
        // The row's own sub_id, captured for the click handler; -1 when the key is absent. The
        // value must be an Integer for the cast.
        final int rowSubId = map.get("sub_id") != null ? (int) map.get("sub_id") : -1;
        if (map.get("sub_id") != null){
            subId = (int) map.get("sub_id");
        }
        String device_name = (String) map.get("device_name");
        String brief = (String) map.get("brief");
        String device_type = (String) map.get("device_type");
        String device_id_snc = (String) map.get("device_id");

        // Either key selects this branch, and both are then unboxed. A row with one of them must
        // therefore carry both, as Integers.
        if (map.get("second") != null || map.get("minute") != null){
            int second = (int) map.get("second");
            int minute = (int) map.get("minute");
            // With minute 0 the minutes part is dropped: minute 0, second 30 gives "延时30秒后";
            // minute 2, second 5 gives "延时2分钟5秒后".
            if (minute > 0){
                holder.setText(R.id.tv_delay,"延时"+minute+"分钟"+second+"秒后");
            }else {
                holder.setText(R.id.tv_delay,"延时"+second+"秒后");
            }
            bindDelay(holder);
        }else if (map.get("delay") != null){
            int delay = (int) map.get("delay");
            // For delay 125, floor(125/60) is 2 and 125%60 is 5, so the text reads 2 minutes 5
            // seconds. Exactly 60 gives 1 minute 0 seconds; 45 shows as "延时45秒后".
            if (delay >= 60){
                int minute = (int) Math.floor(delay/60d);
                int second = delay%60;
                holder.setText(R.id.tv_delay,"延时"+minute+"分钟"+second+"秒后");
            }else {
                holder.setText(R.id.tv_delay,"延时"+delay+"秒后");
            }
            bindDelay(holder);
        }else {
            // Holders are recycled, so a device row must undo the visibility a delay row may have
            // left on the same views.
            holder.setVisible(R.id.ll_task, true);
            holder.setVisible(R.id.tv_delay, false);
            //界面赋值
            ImageLoader.loadDefaultLogo((ImageView) holder.getView(R.id.iv_icon), icon);
            holder.setText(R.id.tv_device_name, device_name);
            holder.setText(R.id.tv_device_features, brief);

            // Both the device and the delay branch set a listener on ll_add_task, so a recycled
            // holder always carries the handler for its current kind.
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
                // This is the position at bind time, unlike the delete handler, which reads the
                // position at tap time.
                intent.putExtra("position", position);
                intent.putExtra("edit", true);
                if (source.equals("addTask")){
                    intent.putExtra("addTask", "addOneKey");
                }else if (source.equals("link")){
                    intent.putExtra("addTask", "addCondition");
                }else if (source.equals("smart")){
                    intent.putExtra("addTask", "smart");
                }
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
     * Shows the delay text with the fixed delay icon in place of the device details. A tap on the
     * row goes to onItemClick, the same callback as delete; only the view argument tells the two
     * apart.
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

    /**
     * The rows are bound in convertPartial; this override does nothing.
     */
    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> map, int position) {

    }

    public void onSwitchChanged(Boolean checked) {

    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * These three methods pass straight through to the base adapter's item list.
     */
    public ArrayList<Map<String, Object>> getDataList() { return getItems(); }

    public void setData(List<Map<String, Object>> data) { setItems(data); }

    public void addItem(Map<String, Object> item) { add(item); }
}
