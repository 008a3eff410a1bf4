/*
 * Binds each comment map to the shared record-row layout, with the comment text as the title and
 * the writer's nickname below it.
 */
package live.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.list.UniversalListAdapter;
import com.norbenia.projectframe.util.MapUtils;

import java.util.Map;

import live.R;

/** Comments on a live or video: text and who wrote it. */
public class CommentListAdapter extends UniversalListAdapter<Map<String, Object>> {

    public CommentListAdapter(Context context, commonbase.bean.VideoInfo video) {
        super(context, R.layout.item_older_record);
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item) {
        holder.setText(R.id.older_item_title, MapUtils.getString(item, "content"));
        holder.setText(R.id.older_item_subtitle, MapUtils.getString(item, "nickname"));
        // The layout's action view is hidden on every row, because comments have no action.
        holder.setVisible(R.id.older_item_action, false);
    }
}
