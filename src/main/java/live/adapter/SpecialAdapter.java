package live.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.list.UniversalListAdapter;
import com.norbenia.projectframe.util.MapUtils;

import java.util.Map;

import live.R;

/** Specials (promotions): title and description. */
public class SpecialAdapter extends UniversalListAdapter<Map<String, Object>> {
    private String keyWord = "";

    public SpecialAdapter(Context context) {
        super(context, R.layout.item_older_record);
    }

    public SpecialAdapter(Context context, int style) {
        this(context);
    }

    /** The searched words (the rows are the server's matches for them). */
    public void setKeyWord(String keyWord) { this.keyWord = keyWord; }

    /** Empties the list before a new search. */
    public void reset() { replaceItems(new java.util.ArrayList<>()); }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item) {
        holder.setText(R.id.older_item_title, MapUtils.getString(item, "title"));
        holder.setText(R.id.older_item_subtitle, MapUtils.getString(item, "description"));
        holder.setVisible(R.id.older_item_action, false);
    }
}
