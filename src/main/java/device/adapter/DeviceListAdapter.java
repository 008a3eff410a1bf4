package device.adapter;

import android.app.Activity;

import com.norbenia.projectframe.callback.ValueCallback2;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.list.UniversalListAdapter;
import com.norbenia.projectframe.util.MapUtils;

import java.util.List;
import java.util.Map;

import device.R;

/**
 * The user's devices on the older device tab (DeviceHeaderList): each row's name and whether it is
 * on line. onChanged, when given, is told of a row whose state changed so the list is asked again.
 */
public class DeviceListAdapter extends UniversalListAdapter<Map<String, Object>> {

    private final ValueCallback2<Map<String, Object>> onChanged;

    public DeviceListAdapter(Activity activity, int style, ValueCallback2<Map<String, Object>> onChanged) {
        super(activity, R.layout.item_device_alert);
        this.onChanged = onChanged;
    }

    public void setList(List<Map<String, Object>> rows) {
        replaceItems(rows);
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item) {
        holder.setText(R.id.alert_name, MapUtils.getString(item, "device_name"));
        holder.setText(R.id.alert_time, "0".equals(MapUtils.getString(item, "online")) ? "Off line" : "On line");
        holder.setVisible(R.id.alert_new, false);
        holder.setVisible(R.id.alert_check, false);
    }
}
