/*
 * Shows location presets as rows with a name and a picture, and offers edit and delete through one
 * shared ItemActionDialog opened by a long press. A long press stores the row's item and position
 * in selectedItem and selectedPosition. The dialog's buttons call back into onClick, which
 * dismisses the dialog and forwards that stored pair to the listener as an edit or a delete. A
 * plain tap goes straight to onItemClick with the row's own item and position.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.dialog.ItemActionDialog;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringChecks;

import java.util.Map;

public class LocationListAdapter extends UniversalRecyclerAdapter<Map<String, Object>> implements View.OnClickListener {

    private Context context;
    private OnItemActionListener listener;
    /**
     * Created once in the constructor with this adapter as its click handler, so its buttons land
     * in onClick.
     */
    public ItemActionDialog popupDialog;

    // 当前选中的项目和位置
    private Map<String, Object> selectedItem;
    /**
     * Set only by a long press; before any long press the pair is null and 0.
     */
    private int selectedPosition;

    public LocationListAdapter(Context context) {
        super(context, R.layout.location_rv_item_view);
        this.context = context;
        popupDialog = new ItemActionDialog(context, this);
    }

    @Override
    public void onClick(View v) {
        if (popupDialog != null) popupDialog.dismiss();

        // 使用选中的项目和位置
        if (v.getId() == R.id.tv_edit) {
            if (listener != null) listener.onItemEdit(selectedItem, selectedPosition);
        } else if (v.getId() == R.id.tv_del) {
            if (listener != null) listener.onItemDelete(selectedItem, selectedPosition);
        }
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
        holder.setText(R.id.tv_name, (String) item.get("name"));
        // An Integer pic is used as a drawable resource. Any other pic is cast to a String and
        // loaded as an image address, and an empty one leaves the view's previous image.
        if (item.get("pic") instanceof Integer) {
            holder.setImageRes(R.id.iv_photo_pre, (int) item.get("pic"));
            // The add row has no edit/delete dialog; drop a listener left by a recycled preset row.
            holder.getView(R.id.item_view).setOnLongClickListener(null);
        } else {
            if (!StringChecks.isEmptyOrNullString((String) item.get("pic")))
                ImageLoader.loadDefaultLogo((ImageView) holder.getView(R.id.iv_photo_pre), (String) item.get("pic"));
            // Only rows with a String pic open the edit and delete dialog.
            holder.getView(R.id.item_view).setOnLongClickListener(v -> {
                selectedItem = item;
                selectedPosition = position;
                popupDialog.show();
                notifyDataSetChanged();
                // Returning true consumes the long press.
                return true;
            });
        }
        // Every row, the add row included, reports plain taps.
        holder.getView(R.id.item_view).setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(item, position);
        });
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public interface OnItemActionListener {
        void onItemEdit(Map<String, Object> item, int position);

        void onItemDelete(Map<String, Object> item, int position);

        void onItemClick(Map<String, Object> item, int position);
    }
}
