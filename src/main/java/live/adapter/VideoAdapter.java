package live.adapter;

import android.content.Context;
import android.content.Intent;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;

import java.util.Map;

import live.R;
import live.ui.activity.VideoPlayerActivity;

/** Lives and videos found by a search: title and anchor. */
public class VideoAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {
    private String keyWord = "";

    public VideoAdapter(Context context, int style) {
        super(context, R.layout.item_older_record);
    }

    /** The searched words (the rows are the server's matches for them). */
    public void setKeyWord(String keyWord) { this.keyWord = keyWord; }

    /** Empties the list before a new search. */
    public void reset() { clear(); }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
        holder.setText(R.id.older_item_title, MapUtils.getString(item, "title"));
        holder.setText(R.id.older_item_subtitle, MapUtils.getString(item, "nickname"));
        holder.setVisible(R.id.older_item_action, false);
        // A found live plays in the older player, as the other live lists open their rows (by id).
        holder.getItemView().setOnClickListener(v -> context.startActivity(
                new Intent(context, VideoPlayerActivity.class).putExtra("intent_string", MapUtils.getString(item, "id"))));
    }
}
