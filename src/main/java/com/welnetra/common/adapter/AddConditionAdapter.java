/*
 * Shows the chosen linkage conditions as rows with an icon, device name, brief text and a delete
 * button. Delete taps go to the ItemClickListener with the holder's position. Tapping the add-task
 * area opens AddSubconditionActivity with the row's fields plus conditionList, the
 * device_id/condition pairs collected while binding, so the next screen can reject a repeated
 * condition. cndId is shared by all rows and is set by whichever bound item last carried a cnd_id.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.base.ItemClickListener;
import com.welnetra.common.ui.activity.AddSubconditionActivity;
import com.welnetra.common.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加联动条件
 */
public class AddConditionAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {
    private ItemClickListener listener;
    private Activity activity;
    /**
     * -1 means no cnd_id has been seen; it is never reset, so once any bound item carries cnd_id
     * that value is sent for every row's tap.
     */
    private int cndId = -1;
    private ArrayList<Map<String, Object>> conditionList = new ArrayList<>();
    /**
     * A fresh map is made on each bind. Each convert fills its device_id and condition and
     * appends it to conditionList, so the list grows on every bind,
     * including rebinds.
     */
    private Map<String, Object> conditionMap = new HashMap<>();

    public AddConditionAdapter(Activity activity) {
        super(activity, R.layout.item_add_condition);
        this.activity = activity;
    }

    @Override
    protected void convert(final ItemViewHolder holder, Map<String, Object> item, int pos) {
        holder.setVisible(R.id.delete_icon, true);
        final String icon = (String) item.get("icon");
        final String id = (String) item.get("id");
        final String deviceName = (String) item.get("device_name");
        final String deviceId = (String) item.get("device_id");
        String device_type = (String) item.get("device_type");
        String condition = (String) item.get("condition");
        final String brief = (String) item.get("brief");
        conditionMap = new HashMap<>();
        conditionMap.put("device_id", deviceId);
        conditionMap.put("condition", condition);
        conditionList.add(conditionMap);

        if (item.get("cnd_id") != null) {
            // The value must be an Integer, since it is cast to int.
            cndId = (int)item.get("cnd_id");
        }
        ImageLoader.loadDefaultLogo((ImageView) holder.getView(R.id.iv_icon), icon);
        holder.setText(R.id.tv_device_name, deviceName);
        holder.setText(R.id.tv_device_features, brief);
        holder.setOnClickListener(R.id.delete_icon, v -> {
            if (listener != null) {
                listener.onItemClick(v, holder.getPosition());
            }
        });
        holder.setOnClickListener(R.id.ll_add_task, v -> {
            Intent intent = new Intent(activity, AddSubconditionActivity.class);
            intent.putExtra("device_type", device_type);
            intent.putExtra("icon", icon);
            intent.putExtra("id", id);
            // cndId is read when the row is tapped, not when it was bound, so it holds the value
            // from the most recently bound item that had cnd_id, which may be a different row.
            if (cndId != -1) {
                intent.putExtra("cnd_id", cndId + "");
            }
            intent.putExtra("device_name", deviceName);
            intent.putExtra("device_id", deviceId);
            // pos is the bind-time position captured by the lambda, while the delete tap reads
            // holder.getPosition() at tap time.
            intent.putExtra("index", pos);
            // The whole accumulated list is sent, including entries added by earlier rebinds, so
            // the same pair can appear more than once.
            intent.putExtra("conditionlist", conditionList);
            intent.putExtra("edit",true);
            activity.startActivity(intent);
        });
    }


    public void setEditMode(Boolean editMode) {

    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Thin wrappers over the base adapter's item list.
     */
    public ArrayList<Map<String, Object>> getDataList() { return getItems(); }

    public void setData(List<Map<String, Object>> data) { setItems(data); }

    public void addItem(Map<String, Object> item) { add(item); }
}
