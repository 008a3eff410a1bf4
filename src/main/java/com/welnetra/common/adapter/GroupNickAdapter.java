/*
 * Shows nickname chips in a RecyclerView and marks one selected chip with a focused background and
 * white text. selectPosition stores the index and redraws every row. Clicks go to the
 * OnNickClickListener with the bound position, and the adapter does not change the selection on
 * its own.
 */
package com.welnetra.common.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.bean.TextHolder;

import java.util.List;

public class GroupNickAdapter extends RecyclerView.Adapter<GroupNickAdapter.NickViewHolder> {

    private final List<TextHolder> nicks;
    private OnNickClickListener listener;
    /**
     * -1 means none selected, so every row gets the plain style.
     */
    private int selectedPosition = -1;

    public GroupNickAdapter(List<TextHolder> nicks) {
        this.nicks = nicks;
    }



    public class NickViewHolder extends RecyclerView.ViewHolder {
        private final TextView nickView;

        public NickViewHolder(View itemView) {
            super(itemView);
            nickView = (TextView) itemView.findViewById(R.id.nick_location);
        }
    }

    @Override
    public int getItemCount() {
        return nicks.size();
    }

    public void selectPosition(int position){
        setSelectedPosition(position);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final NickViewHolder holder, int position) {
        holder.nickView.setText(nicks.get(position).getText());

        // The click handler is attached only when a listener was set before the row was bound;
        // rows bound earlier get one only when they are bound again.
        if (listener != null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the bind-time index captured by the closure, not read again at
                    // click time.
                    listener.onItemClick(holder.itemView,position);

                }
            });
        if (selectedPosition==position){
            holder.nickView.setBackgroundResource(R.drawable.shape_group_nick_bg_focused);
            // The same view as holder.nickView, looked up again.
            TextView nick_location = (TextView) holder.itemView.findViewById(R.id.nick_location);
            nick_location.setTextColor(Color.WHITE);
        }else {
            // Both branches set background and text color, so a recycled holder never keeps the
            // selected look.
            holder.nickView.setBackgroundResource(R.drawable.shape_group_nick_bg);
            holder.nickView.setTextColor(Color.BLACK);
        }

    }

    @Override
    public GroupNickAdapter.NickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView1 = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_group_nick, parent, false);

        return new GroupNickAdapter.NickViewHolder(itemView1);
    }

    /**
     * Only stores the index without notifying; selectPosition also redraws.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public interface OnNickClickListener{
        void onItemClick(View view, int position);
    }

    public void setOnNickClickListener(GroupNickAdapter.OnNickClickListener listener){
        this.listener = listener;
    }
}
