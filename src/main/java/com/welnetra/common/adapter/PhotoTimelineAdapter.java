/*
 * Binds a photo timeline with two kinds of row, decided by the MultiItemTypeSupport given to the
 * constructor: type 1 is a date header and type 2 is a photo. The null layout passed to super
 * leaves the layout for each row to that support. Photo rows load the image at url and report
 * taps, with the position and map, to an optional listener.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.MultiItemTypeSupport;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

public class PhotoTimelineAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    public interface OnPhotoClickListener {
        void onPhotoClick(int position, Map<String, Object> item);
    }

    private OnPhotoClickListener photoClickListener;

    public PhotoTimelineAdapter(Context context, MultiItemTypeSupport<Map<String, Object>> support) {
        super(context, null, support);
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
        // Rows of any type other than 1 or 2 get no binding here.
        if (multiItemSupport.getItemType(position, item) == 2) {
            ImageLoader.loadDefaultLogo((ImageView) holder.getView(R.id.iv_photo), (String) item.get("url"));
            holder.setOnClickListener(R.id.item_view, v -> {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(position, item);
                }
            });
        } else if (multiItemSupport.getItemType(position, item) == 1) {
            // The header shows create_time in the pattern "MM月dd日", that is, month and day only.
            holder.setText(R.id.tv_head, DateUtils.format((String) item.get("create_time"), "MM月dd日"));
        }
    }

    public void setPhotoClickListener(OnPhotoClickListener listener) {
        photoClickListener = listener;
    }
}
