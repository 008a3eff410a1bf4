/*
 * Binds weight records in a list with several row types, where the MultiItemTypeSupport given to
 * the constructor chooses the type and the layout. Type 2 rows show one record: its time, a tag
 * whose colours and text depend on "type", and the weight with a unit. All other rows are headers
 * showing the record's date.
 */
package com.welnetra.common.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.MultiItemTypeSupport;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;

import java.util.Map;

public class WeightRecordAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Context context;

    public WeightRecordAdapter(Context context, MultiItemTypeSupport multiItemTypeSupport) {
        // No single layout is passed; the multi-type support supplies the layout for each row
        // type.
        super(context, null, multiItemTypeSupport);
        this.context = context;
    }


    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> map, int position) {
        // The type is asked again for this holder's position so that the views set below match the
        // layout that was inflated.
        int itemType = multiItemSupport.getItemType(holder.getPosition(), map);
        if (itemType == 2) {
            holder.setText(R.id.tv_date, DateUtils.format(MapUtils.getString(map, "create_time"), "HH:mm:ss"));
            // "1" gives the highlighted tag with white text and the stand_food label; any other
            // value gives the default tag in the primary colour with the snacks label.
            holder.setBackgroundRes(R.id.tv_type, "1".equals(MapUtils.getString(map, "type")) ? R.drawable.shape_tips_tv_bg : R.drawable.shape_tips_tv_def_bg);
            holder.setText(R.id.tv_type, "1".equals(MapUtils.getString(map, "type")) ? context.getString(R.string.stand_food) : context.getString(R.string.snacks));
            holder.setTextColorRes(R.id.tv_type, "1".equals(MapUtils.getString(map, "type")) ? R.color.color_white : R.color.default_colorPrimary);
            holder.setText(R.id.tv_sum, MapUtils.getString(map, "weight") + context.getString(R.string.num_unit));
        } else {

            // Header rows show only the date part of create_time, as yyyy-MM-dd.
            holder.setText(R.id.tv_head, DateUtils.format(MapUtils.getString(map, "create_time"), "yyyy-MM-dd"));
        }
    }
}
