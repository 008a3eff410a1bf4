/*
 * Lists the goods held by LiveStore with picture, row number, name, first attribute and price, and
 * lets the user mark a good as being explained. A tap on a row's explain button toggles that good
 * and clears the flag on every other good when it turns on. It then writes the whole list back to
 * LiveStore, restyles the button, notifies the listener with the good's id and new state, and
 * redraws the list. Turning explanation on is refused within 30 seconds of the last turn-on,
 * tracked through LiveStore's update time; turning it off is never throttled.
 */
package com.selvomex.live.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.util.AvatarImageUtils;
import com.selvomex.live.LiveStore;
import com.selvomex.live.R;
import com.selvomex.live.bean.GoodBean;

import java.util.List;

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {

    private static final String TAG = "r";
    private List<GoodBean> gifts;
    private Context context;
    /**
     * 记录点击的位置
     */
    private int selectedPosition = -1;

    public GiftAdapter(Context context, GiftSelectListener listener) {
        this.context = context;
        // The list comes from LiveStore at construction. Edits to its GoodBean objects are pushed
        // back with setGoods on each tap and by saveGifts.
        gifts = LiveStore.getGoods();
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(final GiftViewHolder holder, final int position) {

        final GoodBean good = gifts.get(position);

        AvatarImageUtils.displayImage(context, good.getPicIndex(), holder.icon);
        // Rows are numbered from 1, so position 0 shows "1".
        holder.numberText.setText(position + 1 + "");
        holder.titleText.setText(good.getName());
        // Only the first attribute is shown, and only when the attribute list is non-empty;
        // otherwise the subtitle is not set for this row.
        if (good.getAttrs() != null && good.getAttrs().size() > 0) {
            holder.subtitleText.setText(good.getAttrs().get(0));
        }
        holder.priceText.setText(good.getPrice() + "");
        // Once a row has been tapped, binding any other row clears its explain flag, so only the
        // tapped row can show as explaining after the refresh. Before any tap, the stored flags
        // are shown as they are.
        if (selectedPosition != -1 && selectedPosition != position) {
            good.setIsExplain(0);
        }

        Log.e(TAG, "触发重置");
        Log.e(TAG, good.toString());
        //讲解状态更新

        final Resources resources = context.getResources();
        if (good.getIsExplain() == 1) {
            holder.explainText.setText(R.string.gift_cancel_explain);
            holder.explainText.setTextColor(resources.getColor(R.color.ff5b4e));
            holder.explainText.setBackground(resources.getDrawable(R.drawable.shape_gift_explaining));
        } else {
            holder.explainText.setText(R.string.gift_confirm_explain);
            holder.explainText.setTextColor(resources.getColor(R.color.ffffff));
            holder.explainText.setBackground(resources.getDrawable(R.drawable.shape_gift_not_explaining));
        }

        holder.explainText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Turning on is blocked while fewer than 30,000 ms have passed since LiveStore's
                // update time. For example, a turn-on tap 12 s after the last one is refused with
                // a toast, while turning off is allowed at any time.
                if (System.currentTimeMillis() - LiveStore.getUpdateTime() < 30 * 1000 && good.getIsExplain() == 0) {
                    ToastUtils.showToast(context, "操作失败！操作间隔不得少于30s，请稍后再试");
                    return;
                }

                good.toggleExplain();
                if (good.getIsExplain() == 1) {
                    // Keeps a single explaining good by clearing the flag on all other entries,
                    // compared by reference.
                    for (GoodBean other : gifts) {
                        if (other != good) {
                            other.setIsExplain(0);
                        }
                    }
                }

                LiveStore.setGoods(gifts);

                if (good.getIsExplain() == 1) {
                    holder.explainText.setText(R.string.gift_cancel_explain);
                    holder.explainText.setTextColor(resources.getColor(R.color.ff5b4e));
                    holder.explainText.setBackground(resources.getDrawable(R.drawable.shape_gift_explaining));
                    // Only turning on restarts the 30-second window; turning off leaves the stored
                    // update time alone.
                    LiveStore.setUpdateTime(System.currentTimeMillis());
                } else {
                    holder.explainText.setText(R.string.gift_confirm_explain);
                    holder.explainText.setTextColor(resources.getColor(R.color.ffffff));
                    holder.explainText.setBackground(resources.getDrawable(R.drawable.shape_gift_not_explaining));
                }
                if (listener != null) {
                    listener.onGiftSelected(good.getId(), good.getIsExplain());
                }

                //重新记录当前点击的位置
                selectedPosition = holder.getAdapterPosition();
                //同步刷新列表
                notifyDataSetChanged();
            }
        });


    }

    @Override
    public GiftViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_gift_info, null);
        return new GiftViewHolder(view);
    }

    /**
     * Writes the current list, including any explain flags changed through this adapter, back to
     * LiveStore.
     */
    public void saveGifts() {
        LiveStore.setGoods(gifts);
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    public static class GiftViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView numberText;
        TextView titleText;
        TextView subtitleText;
        TextView priceText;
        TextView explainText;

        public GiftViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_gift_info_pic);
            numberText = itemView.findViewById(R.id.tv_gift_info_no);
            titleText = itemView.findViewById(R.id.tv_gift_info_title);
            subtitleText = itemView.findViewById(R.id.tv_gift_info_sec_title);
            priceText = itemView.findViewById(R.id.tv_gift_info_price);
            explainText = itemView.findViewById(R.id.tv_gift_info_explain);

        }
    }

    private GiftSelectListener listener;

    public interface GiftSelectListener {
        /**
         * Receives the good's id and its new explain state: 1 means explaining, 0 means not
         * explaining.
         */
        public void onGiftSelected(int goods_id, int isExplain);
    }
}
