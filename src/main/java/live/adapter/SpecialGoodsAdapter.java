package live.adapter;

import android.content.Context;
import android.content.Intent;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.ui.activity.BrowserActivity;

import java.util.Map;

import live.R;

/** Goods found in specials: name and price. */
public class SpecialGoodsAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {
    private String keyWord = "";

    public SpecialGoodsAdapter(Context context) {
        super(context, R.layout.item_older_record);
    }

    /** The searched words (the rows are the server's matches for them). */
    public void setKeyWord(String keyWord) { this.keyWord = keyWord; }

    /** Empties the list before a new search. */
    public void reset() { clear(); }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
        holder.setText(R.id.older_item_title, MapUtils.getString(item, "name"));
        holder.setText(R.id.older_item_subtitle, MapUtils.getString(item, "goods_price"));
        holder.setVisible(R.id.older_item_action, false);
        // A goods item's page opens, as a home page's goods open theirs (goods_url).
        holder.getItemView().setOnClickListener(v -> context.startActivity(
                new Intent(context, BrowserActivity.class).putExtra("intent_string", MapUtils.getString(item, "goods_url"))));
    }
}
