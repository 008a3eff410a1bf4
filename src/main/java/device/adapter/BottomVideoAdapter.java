/*
 * Shows video rows by title in the inviting-row layout; the rows come in whole through setList.
 */
package device.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.list.UniversalListAdapter;
import com.norbenia.projectframe.util.MapUtils;

import java.util.List;
import java.util.Map;

import device.R;

/** The videos shown under the older device tab (DeviceBottomVideo): each one's title. */
public class BottomVideoAdapter extends UniversalListAdapter<Map<String, Object>> {

    public BottomVideoAdapter(Context context) {
        super(context, R.layout.item_device_inviting);
    }

    public void setList(List<Map<String, Object>> rows) {
        // Swaps the shown rows for the given list in one step.
        replaceItems(rows);
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item) {
        // Only the title is bound; any other keys in the row map go unused here.
        holder.setText(R.id.inviting_name, MapUtils.getString(item, "title"));
    }
}
