/*
 * Adapts Baidu PoiInfo search results to a ListView, showing each place's name and address. The
 * selected index starts at -1; a tapped row becomes selected, the list redraws so only that row's
 * view is set selected, and then the listener gets its PoiInfo. setData replaces the list and
 * drops the mark, while clearList empties the current list and keeps the index.
 */
package mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.norbenia.projectframe.holder.ItemViewHolder;

import java.util.List;

import mall.R;

/** The places a map search found (name and address); a tapped row is marked and told to the listener. */
public class PoiListAdapter extends BaseAdapter {

    public interface OnPoiClickListener {
        void onPoiClick(PoiInfo poi);
    }

    private final Context context;
    private List<PoiInfo> pois;
    private final ListView listView;
    private final OnPoiClickListener listener;
    /**
     * -1 means no row is marked, since no position equals it.
     */
    private int selected = -1;

    public PoiListAdapter(Context context, List<PoiInfo> pois, ListView listView, OnPoiClickListener listener) {
        this.context = context;
        this.pois = pois;
        this.listView = listView;
        this.listener = listener;
    }

    public void setData(List<PoiInfo> pois) {
        this.pois = pois;
        selected = -1;
        notifyDataSetChanged();
    }

    public void clearList() {
        // Clears the list object held here, so the list the caller passed in is emptied too.
        pois.clear();
        notifyDataSetChanged();
    }

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public void showList() {
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * pois must not be null, as its size is read directly.
     */
    @Override
    public int getCount() { return pois.size(); }

    @Override
    public PoiInfo getItem(int position) { return pois.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = ItemViewHolder.get(context, convertView, parent, R.layout.item_older_record);
        PoiInfo poi = pois.get(position);
        holder.setText(R.id.older_item_title, poi.name);
        holder.setText(R.id.older_item_subtitle, poi.address);
        holder.setVisible(R.id.older_item_action, false);
        // Views are reused, so the selected state is set on every row; this removes a stale mark
        // left on a recycled view.
        holder.getItemView().setSelected(position == selected);
        holder.getItemView().setOnClickListener(v -> {
            setSelected(position);
            // The listener is called without a null check, so the constructor needs a non-null
            // one.
            listener.onPoiClick(poi);
        });
        return holder.getItemView();
    }
}
