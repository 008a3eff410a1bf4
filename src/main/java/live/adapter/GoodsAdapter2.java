/*
 * Binds store-page goods rows, each a string-keyed map, into recycler items: convert writes the
 * row's "name" into the title and "goods_price" into the subtitle, and hides the action view. A
 * tap on a row hands that same map to the listener set through setOnItemClickListener.
 */
package live.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;

import java.util.Map;

import live.R;

/** Goods of the store page: name and price. */
public class GoodsAdapter2 extends UniversalRecyclerAdapter<Map<String, Object>> {
    private OnItemClickListener listener;

    public GoodsAdapter2(Context context) {
        super(context, R.layout.item_older_record);
    }

    /**
     * The list is handed straight to setItems, with no copy made here.
     */
    public void setData(java.util.List<Map<String, Object>> rows) { setItems(rows); }

    public int getDataCount() { return getItemCount(); }

    public void setOnItemClickListener(OnItemClickListener listener) { this.listener = listener; }

    /** Told of the tapped goods row. */
    public interface OnItemClickListener {
        void onItemClick(Map<String, Object> row);
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
        holder.setText(R.id.older_item_title, MapUtils.getString(item, "name"));
        holder.setText(R.id.older_item_subtitle, MapUtils.getString(item, "goods_price"));
        holder.setVisible(R.id.older_item_action, false);
        holder.getItemView().setOnClickListener(v -> {
            // With no listener set yet, a tap does nothing.
            if (listener != null) listener.onItemClick(item);
        });
    }
}
