package device.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.list.UniversalListAdapter;
import com.norbenia.projectframe.util.MapUtils;

import java.util.Map;

import device.R;

/**
 * A camera's alarms of one day (DeviceCloudAlarmFragment): each row's camera, time and read mark
 * ("New" until it is read, status 1). In edit mode the rows show a box to pick them.
 */
public class AlertAdapter extends UniversalListAdapter<Map<String, Object>> {

    private boolean editMode;

    public AlertAdapter(Context context) {
        super(context, R.layout.item_device_alert);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /** The row at position is read. */
    public void setItemRead(int position) {
        getItem(position).put("status", 1);
        notifyDataSetChanged();
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item) {
        holder.setText(R.id.alert_name, MapUtils.getString(item, "device_name"));
        holder.setText(R.id.alert_time, MapUtils.getString(item, "create_time"));
        holder.setVisible(R.id.alert_new, !"1".equals(MapUtils.getString(item, "status")));
        holder.setVisible(R.id.alert_check, editMode);
    }
}
