package mine.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.list.UniversalListAdapter;
import com.norbenia.projectframe.util.MapUtils;

import java.util.Map;

import mine.R;

/**
 * A user's lives or videos (rows of the older video_byuser / per_index lists): cover, title and
 * views; in a live list the row's button opens the live's options.
 */
public class VideoListAdapter extends UniversalListAdapter<Map<String, Object>> {

    /** Told when the options button of a live row is tapped. */
    public interface LiveVideoInterface {
        void onLiveClick(Map map);
    }

    private final boolean live;
    private LiveVideoInterface liveVideoInterface;

    public VideoListAdapter(Context context, boolean live) {
        super(context, R.layout.item_older_record);
        this.live = live;
    }

    public VideoListAdapter(Context context, String tag) {
        this(context, false);
    }

    public void setLiveVideoInterface(LiveVideoInterface liveVideoInterface) {
        this.liveVideoInterface = liveVideoInterface;
    }

    public void removeItem(Map map) {
        if (items != null && items.remove(map)) notifyDataSetChanged();
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item) {
        holder.setText(R.id.older_item_title, MapUtils.getString(item, "name"));
        holder.setText(R.id.older_item_subtitle, MapUtils.getString(item, "view_number"));
        holder.setVisible(R.id.older_item_action, live);
        holder.setOnClickListener(R.id.older_item_action, v -> {
            if (liveVideoInterface != null) liveVideoInterface.onLiveClick(item);
        });
    }
}
