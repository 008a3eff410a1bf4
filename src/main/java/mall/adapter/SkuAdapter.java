/*
 * Backs the list of Sku rows for a goods item. setData copies the caller's list and addItem
 * appends to it, and each refreshes the list after the change. getView fills a row's fields only
 * when type is 1, and shows a remove button on every row but the first. Tapping that button drops
 * the row's Sku from the adapter's own list, refreshes, and then tells the optional listener which
 * Sku went.
 */
package mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norbenia.projectframe.holder.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import mall.R;
import mall.bean.Sku;

/**
 * The goods item's models, one row each (model, price, stock); rows after the first can be removed.
 * In edit mode (type 1) the rows show the saved values.
 */
public class SkuAdapter extends BaseAdapter {
    private final Context context;
    private final int type;
    /**
     * Starts empty, so getCount is 0 before setData. setData replaces this list with a copy, so
     * later changes to the caller's list do not show here.
     */
    private List<Sku> skus = new ArrayList<>();
    private OnSkuRemoveListener listener;

    public SkuAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setOnSkuRemoveListener(OnSkuRemoveListener listener) { this.listener = listener; }

    public void setData(List<Sku> skus) {
        this.skus = new ArrayList<>(skus);
        notifyDataSetChanged();
    }

    public void addItem(Sku sku) {
        skus.add(sku);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return skus.size(); }

    @Override
    public Sku getItem(int position) { return skus.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = ItemViewHolder.get(context, convertView, parent, R.layout.item_older_sku);
        Sku sku = skus.get(position);
        // With any other type, getView does not set the three fields.
        if (type == 1) {
            holder.setText(R.id.etGoodsModel, sku.getSpec());
            holder.setText(R.id.etGoodsPrice, sku.getMarket_price());
            holder.setText(R.id.etGoodsStock, sku.getNumber());
        }
        // Position 0 never shows the remove button, so the list cannot be emptied through it.
        holder.setVisible(R.id.older_sku_remove, position > 0);
        holder.setOnClickListener(R.id.older_sku_remove, v -> {
            // The lambda holds the Sku object, not the position, so the right entry is removed
            // even after earlier rows have shifted.
            skus.remove(sku);
            notifyDataSetChanged();
            if (listener != null) listener.onSkuRemoved(sku);
        });
        return holder.getItemView();
    }
}
