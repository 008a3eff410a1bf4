package mine.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.list.UniversalListAdapter;
import com.norbenia.projectframe.util.MapUtils;

import java.util.Map;

import mine.R;

/** Rows of the older my_fans_follow lists (fans, followed people and shops): the user's (or shop's) name and profile line. */
public class FansAdapter extends UniversalListAdapter<Map<String, Object>> {

    public FansAdapter(Context context, String tag) {
        super(context, R.layout.item_older_record);
    }

    /** The follows lists (type 1 people, 2 shops) show the same rows. */
    public FansAdapter(Context context, String tag, int type) {
        this(context, tag);
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item) {
        holder.setText(R.id.older_item_title, MapUtils.getString(item, "nickname"));
        holder.setText(R.id.older_item_subtitle, MapUtils.getString(item, "profile"));
        holder.setVisible(R.id.older_item_action, false);
    }
}
