/*
 * A recycler adapter that binds each record map's "nickname" and "time" into the shared record
 * row, with the action button hidden. Rows look the same whatever tag and type the constructor is
 * given. getItemData returns the map at a position from the base adapter's items.
 */
package mall.data;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;

import java.util.Map;

import mall.R;

/** The store's visitors (type 0) or followers (type 1): name and time of the visit or follow. */
public class StoreVisitorAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    public StoreVisitorAdapter(Context context, String tag, int type) {
        super(context, R.layout.item_older_record);
    }

    public Map<String, Object> getItemData(int position) {
        return getItems().get(position);
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
        holder.setText(R.id.older_item_title, MapUtils.getString(item, "nickname"));
        holder.setText(R.id.older_item_subtitle, MapUtils.getString(item, "time"));
        holder.setVisible(R.id.older_item_action, false);
    }
}
