package live.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.selvomex.live.bean.Goods;
import com.welnetra.common.ui.activity.BrowserActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import commonbase.bean.GoodsEntity;
import live.R;
import live.ui.activity.SelectGoodsActivity;

/**
 * Goods rows: the goods bound to a live being set up (GoodsEntity), the shop goods of a picker
 * (Goods, tickable), or found goods (server rows). Ids are joined with "," for the server.
 */
public class GoodsAdapter extends UniversalRecyclerAdapter<Object> {

    /** Told that the list changed or an item was tapped. */
    public interface GoodsListListener {
        void onGoodsChanged(Object item);
    }

    private GoodsListListener listener;
    private GoodsSelectListener selectListener;
    private final ArrayList<Goods> selected;
    private String keyWord = "";

    public GoodsAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    /**
     * The goods of a live being set up: the list ends with an add cell, which picks them from the
     * shop (SelectGoodsActivity, request 273, with the goods listed now).
     */
    public GoodsAdapter(Context context, GoodsAdapterStyle style, GoodsListListener listener) {
        this(context);
        this.listener = listener;
        ItemViewHolder add = ItemViewHolder.create(context, R.layout.item_older_record);
        add.setText(R.id.older_item_title, context.getString(R.string.Add_the_goods));
        add.setVisible(R.id.older_item_action, false);
        add.getItemView().setOnClickListener(v -> ((Activity) context).startActivityForResult(
                new Intent(context, SelectGoodsActivity.class).putExtra("intent_string", listed()), 273));
        setFooterView(add.getItemView());
        setShowFooter(true);
    }

    public GoodsAdapter(Context context, ArrayList<Goods> selected) {
        super(context, R.layout.item_older_record);
        this.selected = selected;
    }

    public void setSelectListener(GoodsSelectListener selectListener) { this.selectListener = selectListener; }

    public void setGoodsList(List<GoodsEntity> goods) {
        setItems(new ArrayList<>(goods));
        if (listener != null) listener.onGoodsChanged(null);
    }

    public void setData(List<?> goods) { setItems(new ArrayList<>(goods)); }

    public void clearData() { clear(); }

    public void resetState() { notifyDataSetChanged(); }

    public void notifyChanged() { notifyDataSetChanged(); }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    public void setKeyWord(String keyWord) { this.keyWord = keyWord; }

    public void reset() { clear(); }

    public int getCount() { return getItemCount(); }

    /** The ids of all goods in the list. */
    public String getGoodsIds() {
        StringBuilder ids = new StringBuilder();
        for (Object item : getItems()) ids.append(ids.length() == 0 ? "" : ",").append(idOf(item));
        return ids.toString();
    }

    public String getSelectedGoodsIds() { return getGoodsIds(); }

    /** The goods listed now, as the picker takes them. */
    private ArrayList<Goods> listed() {
        ArrayList<Goods> goods = new ArrayList<>();
        for (Object item : getItems()) {
            Goods g = new Goods();
            g.setId(idOf(item));
            g.setName(nameOf(item));
            goods.add(g);
        }
        return goods;
    }

    private static String idOf(Object item) {
        if (item instanceof GoodsEntity) return ((GoodsEntity) item).getId();
        if (item instanceof Goods) return ((Goods) item).getId();
        return MapUtils.getString(item, "id");
    }

    private static String nameOf(Object item) {
        if (item instanceof GoodsEntity) return ((GoodsEntity) item).getName();
        if (item instanceof Goods) return ((Goods) item).getName();
        return MapUtils.getString(item, "name");
    }

    @Override
    protected void convert(ItemViewHolder holder, Object item, int position) {
        holder.setText(R.id.older_item_title, nameOf(item));
        boolean ticked = false;
        for (Goods g : selected) ticked |= g.getId().equals(idOf(item));
        holder.setText(R.id.older_item_subtitle, ticked ? "✓" : "");
        holder.setVisible(R.id.older_item_action, false);
        holder.getItemView().setOnClickListener(v -> {
            if (item instanceof Goods) {
                Goods goods = (Goods) item;
                boolean removed = selected.removeIf(g -> g.getId().equals(goods.getId()));
                if (!removed) selected.add(goods);
                notifyDataSetChanged();
                if (selectListener != null) selectListener.onSelectChanged(selected);
            }
            if (item instanceof Map) { // a found goods item's page opens, as a home page's goods open theirs (goods_url)
                context.startActivity(new Intent(context, BrowserActivity.class).putExtra("intent_string", MapUtils.getString(item, "goods_url")));
            }
            if (listener != null) listener.onGoodsChanged(item);
        });
    }
}
