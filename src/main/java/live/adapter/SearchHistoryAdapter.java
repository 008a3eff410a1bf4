/*
 * Lists past searches, each a map: its "keyword" becomes the title and its "time" the subtitle,
 * with the action view hidden; no tap handling is set here.
 */
package live.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.list.UniversalListAdapter;
import com.norbenia.projectframe.util.MapUtils;

import java.util.Map;

import live.R;

/** Past search words. */
public class SearchHistoryAdapter extends UniversalListAdapter<Map<String, Object>> {

    public SearchHistoryAdapter(Context context) {
        super(context, R.layout.item_older_record);
    }

    /**
     * Clears by swapping in a new empty list through replaceItems.
     */
    public void clearData() { replaceItems(new java.util.ArrayList<>()); }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item) {
        holder.setText(R.id.older_item_title, MapUtils.getString(item, "keyword"));
        holder.setText(R.id.older_item_subtitle, MapUtils.getString(item, "time"));
        holder.setVisible(R.id.older_item_action, false);
    }
}
