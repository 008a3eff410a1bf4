/*
 * Shows a list of drawable resource ids as selectable icons. Tapping one ends the hosting activity
 * with RESULT_OK and puts the tapped index under "position". The caller therefore gets back the
 * index rather than the resource id, and has to map it through its own copy of the list.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.OneClickExecutionActivity;

import java.util.List;

public class IconSelectAdapter extends RecyclerView.Adapter<IconSelectAdapter.IconViewHolder> {

    private Activity activity;
    /**
     * Holds drawable resource ids, shown in list order.
     */
    private List<Integer> icons;

    public IconSelectAdapter(Activity activity, List<Integer> icons) {
        this.activity = activity;
        this.icons = icons;
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, final int position) {
        holder.iconView.setImageResource(icons.get(position));
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This intent only carries the result back to the caller; its target class is not
                // started.
                Intent intent = new Intent(activity, OneClickExecutionActivity.class);
                // This is the row index, not the drawable id, so tapping the third icon returns 2.
                intent.putExtra("position", position);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_icon, parent, false);
        return new IconViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        if (icons == null) {
            return 0;
        }
        return icons.size();
    }

    public class IconViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final LinearLayout layout;

        public IconViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            layout = (LinearLayout) itemView.findViewById(R.id.ll_icon);
        }
    }
}
