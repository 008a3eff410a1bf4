/*
 * Shows products with name, stock and picture, each with a checkbox, and keeps the selected
 * products in selectedItems, matched by product id string. The selection starts from the ids
 * passed in and is reported to the hosting activity, which must implement
 * ProductSelectionListener. The report happens when seeding from a non-empty id list and again
 * after every tap. Each bind sets the checkbox from selectedItems, and each tap flips the checkbox
 * and adds or removes a SelectedProduct with that id.
 */
package com.selvomex.live.adapter;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.util.ImageLoader;
import com.selvomex.live.R;
import com.selvomex.live.bean.Goods;
import com.selvomex.live.bean.SelectedProduct;

import java.util.ArrayList;
import java.util.Map;

/**
 * 物品列表
 *
 */
public class ProductAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Activity activity;

    private ProductSelectionListener listener;
    private final ArrayList<String> productIds;
    private ArrayList<Goods> selectedItems = new ArrayList<>();
    /**
     * Ensures seeding runs at most once, even if taps later empty the selection.
     */
    private boolean seeded;


    public ProductAdapter(Activity activity, ArrayList<String> productIds) {
        super(activity, R.layout.adapter_product_item);
        this.activity = activity;
        this.productIds = productIds;
        // The cast throws ClassCastException unless the activity implements
        // ProductSelectionListener.
        listener = (ProductSelectionListener) activity;
    }

    public interface ProductSelectionListener {
        public void onSelectionChanged(ArrayList<Goods> selectedItemID);
    }

    @Override
    protected void convert(ItemViewHolder viewHolder, final Map<String, Object> entity, final int position) {
        LogUtils.d("联网获得的Map<String, Object> item= " +entity);


        String name = MapUtils.getString(entity, "name");

        final String productId = MapUtils.getString(entity, "id");
        final String picIndex = MapUtils.getString(entity, "pic_index");
        final String stringDouble = MapUtils.getString(entity, "goods_price");
        String attr = MapUtils.getString(entity, "attr");
        final String stock = MapUtils.getString(entity, "stock");


        viewHolder.setText(R.id.tv_name, name);
        // The tv_price view is filled with the stock count, prefixed by a stock label.
        viewHolder.setText(R.id.tv_price, "库存：" + stock);

        ImageLoader.loadTransparentImage((ImageView) viewHolder.getView(R.id.iv_icon), picIndex);


        final CheckBox checkBox = (CheckBox) viewHolder.getView(R.id.cb_select);

        // On the first bind, an empty selection is seeded from productIds and the seeded list is
        // reported.
        if (!seeded && selectedItems.size() == 0) {
            // Seeding happens inside the first convert call, so the listener first hears of the
            // preselected ids only once a row is bound.
            seeded = true;
            if (productIds != null && productIds.size() > 0) {
                for (int i = 0; i < productIds.size(); i++) {
                    String id = productIds.get(i);
                    SelectedProduct selectProductBean = new SelectedProduct();
                    selectProductBean.setId(id);
                    selectedItems.add(selectProductBean);
                }
                listener.onSelectionChanged(selectedItems);
            }


        }


        // Checks the box when any selected entry has the same id string; for example, ids "3" and
        // "7" check the rows whose id is "3" or "7".
        if (selectedItems.size() > 0) {
            boolean flag = false;
            for (int i = 0; i < selectedItems.size(); i++) {

                if (selectedItems.get(i).getId().equals(productId)) {
                    flag = true;
                    break;
                }
            }

            checkBox.setChecked(flag);

        }


        viewHolder.setOnClickListener(R.id.liveLayout, v -> {
            if (checkBox.isChecked()) {
                //被选中后，再点时，就被取消了
                checkBox.setChecked(false);
                // With one entry left, the list is cleared without comparing ids. Otherwise the
                // last entry with a matching id is removed, if there is one.
                if (selectedItems.size() == 1) {
                    selectedItems.clear();
                } else {
                    int temp = -1;
                    for (int i = 0; i < selectedItems.size(); i++) {
                        if (selectedItems.get(i).getId().equals(productId)) {
                            temp = i;
                        }
                    }

                    if (temp != -1) {
                        selectedItems.remove(temp);
                    }

                }


            } else {
                checkBox.setChecked(true);
                SelectedProduct selectProductBean = new SelectedProduct();
                selectProductBean.setId(productId);
                // A new SelectedProduct is added on each tick; only the checkbox state keeps the
                // same id from being added twice.
                selectedItems.add(selectProductBean);

            }

            // The listener receives the adapter's own selectedItems list, not a copy.
            listener.onSelectionChanged(selectedItems);
        });


    }
}
