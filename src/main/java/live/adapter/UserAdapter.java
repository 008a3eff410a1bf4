package live.adapter;

import android.content.Context;
import android.content.Intent;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;

import java.util.Map;

import live.R;

/** Anchors found by a search: nickname and profile. */
public class UserAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {
    private String keyWord = "";

    public UserAdapter(Context context) {
        super(context, R.layout.item_older_record);
    }

    /** The searched words (the rows are the server's matches for them). */
    public void setKeyWord(String keyWord) { this.keyWord = keyWord; }

    /** Empties the list before a new search. */
    public void reset() { clear(); }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
        holder.setText(R.id.older_item_title, MapUtils.getString(item, "nickname"));
        holder.setText(R.id.older_item_subtitle, MapUtils.getString(item, "profile"));
        holder.setVisible(R.id.older_item_action, false);
        // A found anchor's home page opens, as the fans and follows lists open it (by user_id).
        holder.getItemView().setOnClickListener(v -> context.startActivity(new Intent()
                .setClassName(context, "mine.ui.activity.PersonalHomePageActivity").putExtra("intent_string", MapUtils.getString(item, "user_id"))));
    }
}
