/*
 * Lists cameras by mac_name and marks one row as selected by its position; changing the position
 * redraws every row.
 */
package device.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.list.UniversalListAdapter;
import com.norbenia.projectframe.util.MapUtils;

import java.util.List;
import java.util.Map;

import device.R;

/** The cameras the older alarm list can be narrowed to (its drop-down): each row's name, the chosen one marked. */
public class MacListAdapter extends UniversalListAdapter<Map<String, Object>> {

    /**
     * Starts at 0, so the first row shows as chosen until setSelectedPosition is called.
     */
    private int selected;

    public MacListAdapter(Context context) {
        super(context, R.layout.item_device_inviting);
    }

    public void setSelectedPosition(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public void setData(List<Map<String, Object>> rows) {
        replaceItems(rows);
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item) {
        holder.setText(R.id.inviting_name, MapUtils.getString(item, "mac_name"));
        // Compares by reference with the item at the selected position, so only that exact map is
        // marked, even if another row holds equal data.
        holder.setSelected(R.id.inviting_name, getItem(selected) == item);
    }
}
