/*
 * Shows ImageItem pictures in a grid, one cell per item, each loading its URL through ImageLoader.
 * An item's isShow flag decides whether the cell's check box appears and isSelected whether it is
 * ticked. A tap on the box only tells the OnImageClickListener the position; the adapter itself
 * changes no item.
 */
package mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.welnetra.common.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import mall.R;
import mall.bean.ImageItem;

/** The store's publicity pictures in a grid; in delete mode each shows a check box. */
public class PublicityImageAdapter extends BaseAdapter {
    private final Context context;
    private final List<ImageItem> images = new ArrayList<>();
    private OnImageClickListener listener;

    public PublicityImageAdapter(Context context) {
        this.context = context;
    }

    public void setOnImageClickListener(OnImageClickListener listener) { this.listener = listener; }

    /**
     * clearData and addData change the list without notifyDataSetChanged, so the caller must call
     * it after them.
     */
    public void clearData() { images.clear(); }

    public void addData(List<ImageItem> items) { images.addAll(items); }

    @Override
    public int getCount() { return images.size(); }

    @Override
    public ImageItem getItem(int position) { return images.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its old views, so the image, box state and listener are all set
        // again for each position.
        ItemViewHolder holder = ItemViewHolder.get(context, convertView, parent, R.layout.item_older_image);
        ImageItem item = images.get(position);
        ImageView image = (ImageView) holder.getView(R.id.older_item_image);
        image.setContentDescription(item.getUrl());
        ImageLoader.loadImage(image, item.getUrl());
        CheckBox check = (CheckBox) holder.getView(R.id.older_item_check);
        // GONE rather than INVISIBLE, so a hidden box takes no room in the cell.
        check.setVisibility(item.isShow() ? View.VISIBLE : View.GONE);
        check.setChecked(item.isSelected());
        check.setOnClickListener(v -> {
            if (listener != null) listener.onClick(position);
        });
        return holder.getItemView();
    }
}
