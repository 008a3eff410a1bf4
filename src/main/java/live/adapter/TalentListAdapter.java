/*
 * Shows anchor and popular-video rows, each a map, in a list view: "title" goes to the title,
 * "nickname" to the subtitle, and the action view is hidden.
 */
package live.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.list.UniversalListAdapter;
import com.norbenia.projectframe.util.MapUtils;

import java.util.Map;

import live.R;

/** Anchors (talents) and popular videos: title and anchor. */
public class TalentListAdapter extends UniversalListAdapter<Map<String, Object>> {

    public TalentListAdapter(Context context) {
        super(context, R.layout.item_older_record);
    }

    public TalentListAdapter(Context context, int style) {
        this(context);
    }

    /**
     * No click listener is set in convert, so any tap on a row is handled outside this adapter, if
     * at all.
     */
    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item) {
        holder.setText(R.id.older_item_title, MapUtils.getString(item, "title"));
        holder.setText(R.id.older_item_subtitle, MapUtils.getString(item, "nickname"));
        holder.setVisible(R.id.older_item_action, false);
    }
}
