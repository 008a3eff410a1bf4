/*
 * Binds door-lock opening records in a list that mixes two row kinds, chosen per row by the
 * supplied MultiItemTypeSupport. Type 1 rows are date headers. Type 2 rows show who opened the
 * lock, their avatar, the time and how it was opened. The constructor passes null for the layout
 * and hands the type support to the base class.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.MultiItemTypeSupport;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringChecks;

import java.util.Map;

public class LockOpenRecordAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Context context;
    /**
     * Labels for the ways of opening, indexed by the open_type number from 0 to 6.
     */
    private int[] openTypeNames = new int[]{
            R.string.Keys,
            R.string.password,
            R.string.fingerprint,
            R.string.badge,
            R.string.prying_lock,
            R.string.temporary_password,
            R.string.indoor_combination
    };

    public LockOpenRecordAdapter(Context context, MultiItemTypeSupport<Map<String, Object>> multiItemSupport) {
        super(context, null, multiItemSupport);
        this.context = context;
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, final int position) {
        //门锁消息
        if (multiItemSupport.getItemType(position, item) == 2) {
            holder.setText(R.id.tv_user_name, MapUtils.getString(item, "nickname"));

            String profile = MapUtils.getString(item, "profile");
            // An empty profile leaves the recycled avatar in place.
            if (!StringChecks.isEmptyOrNullString(profile))
                ImageLoader.loadImage((ImageView) holder.getView(R.id.iv_image), profile);

            holder.setText(R.id.tv_time, DateUtils.formatDate((String) item.get("create_time"), "HH:mm"));
            String openType = MapUtils.getString(item, "open_type");
            // An open_type of "2" selects R.string.fingerprint; a non-numeric value or one outside
            // 0 to 6 throws, and an empty one leaves the previous text.
            if (!StringChecks.isEmptyOrNullString(openType))
                holder.setText(R.id.tv_open_style, context.getString(openTypeNames[Integer.valueOf(openType)]));

            //消息头部时间
        } else if (multiItemSupport.getItemType(position, item) == 1) {
            // Headers show only the month and day of create_time.
            holder.setText(R.id.tv_head, DateUtils.formatDate((String) item.get("create_time"), "MM月dd日"));
        }

    }
}
