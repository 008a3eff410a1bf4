/*
 * Binds each video map's "name" and "view_number" into the shared record row, with the row's
 * action button hidden. A tap on a row sets the hosting activity's result to RESULT_OK with the
 * map's "video_id" and "screen_shot" values and finishes it. This adapter therefore suits only an
 * activity that was started for a result.
 */
package mall.adapter;

import android.app.Activity;
import android.content.Intent;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;

import java.util.Map;

import mall.R;

/** The user's videos to attach to a goods item; a tapped one is handed back (videoId, cover as "content"). */
public class VideoListAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {
    private final Activity activity;

    public VideoListAdapter(Activity activity) {
        super(activity, R.layout.item_older_record);
        this.activity = activity;
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
        holder.setText(R.id.older_item_title, MapUtils.getString(item, "name"));
        holder.setText(R.id.older_item_subtitle, MapUtils.getString(item, "view_number"));
        holder.setVisible(R.id.older_item_action, false);
        holder.getItemView().setOnClickListener(v -> {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("videoId", MapUtils.getString(item, "video_id"))
                    .putExtra("content", MapUtils.getString(item, "screen_shot")));
            // The row closes its own activity, so the caller gets the choice back through
            // onActivityResult.
            activity.finish();
        });
    }
}
