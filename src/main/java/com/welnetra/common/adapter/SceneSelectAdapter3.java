/*
 * Single-choice list of three reminder options whose labels map to the codes "0", "1" and "2". The
 * choice starts from the status code passed in and is shown by making that row's check box
 * visible. A tap replaces it with the tapped position and rebinds every row. Each bind reports the
 * selected list to the context, which must implement SelectionListener.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetra.common.R;

import java.util.ArrayList;
import java.util.List;

public class SceneSelectAdapter3 extends RecyclerView.Adapter<SceneSelectAdapter3.SceneViewHolder> {

    private Context context;
    private List<String> items;
    private String status;
    private final SelectionListener callback;
    private ArrayList<String> selectedItems = new ArrayList<>();
    /**
     * Set only by a tap; until then no row matches by position and the initial choice comes from
     * status.
     */
    private int selectedPosition = -1; // -1 表示未选中
    private String selectedLabel = "";
    private String selectedValue = "";

    public SceneSelectAdapter3(Context context, List<String> items, String status) {
        this.context = context;
        this.items = items;
        this.status = status;
        // Cast at construction, so a context that does not implement SelectionListener fails at
        // once with ClassCastException.
        this.callback = (SelectionListener) context;
    }

    @Override
    public void onBindViewHolder(final SceneViewHolder holder, final int position) {

        // 设置 item 的文字
        holder.titleView.setText(items.get(position));

        final CheckBox btn = holder.checkBox;
        // 设置单选框的选中状态
        if (selectedPosition == position) {
            btn.setVisibility(View.VISIBLE);
            if (items.get(position).equals("不提醒"))
                selectedValue = "0";
            else if (items.get(position).equals("接收消息提醒"))
                selectedValue = "1";
            else if (items.get(position).equals("接收电话呼叫"))
                selectedValue = "2";
            selectedItems.add(selectedValue);
            callback.onSelectionChanged(selectedItems);
        } else {
            btn.setVisibility(View.GONE);
            selectedItems.clear();
            callback.onSelectionChanged(selectedItems);
        }

        // The status code picks the initially checked row by label: "0" is no reminder, "1" is
        // message reminder and "2" is phone call. An unknown code leaves selectedLabel unchanged.
        if (!TextUtils.isEmpty(status)) {
            if (status.equals("0"))
                selectedLabel = "不提醒";
            else if (status.equals("1"))
                selectedLabel = "接收消息提醒";
            else if (status.equals("2"))
                selectedLabel = "接收电话呼叫";
        }

        // The row whose label matches the status is shown checked, and the raw status code is
        // appended and reported.
        if (selectedLabel.equals(items.get(position))) {
            btn.setVisibility(View.VISIBLE);
            selectedItems.add(status);
            callback.onSelectionChanged(selectedItems);
        }

        // 监听 item 的点击事件
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting status to "-1" and clearing the label means the initial choice matches
                // no row, so after the full rebind only the tapped position stays checked.
                selectedPosition = position; // 更新选中位置
                status = "-1";
                selectedLabel = "";
                notifyDataSetChanged(); // 通知数据发生改变，更新 UI
            }
        });
    }

    @Override
    public SceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_scenes, parent, false);
        return new SceneViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class SceneViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final CheckBox checkBox;
        private final RelativeLayout container;

        public SceneViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_scenes);
            checkBox = view.findViewById(R.id.cb_iv);
            container = view.findViewById(R.id.rl_scenes);

        }
    }

    public interface SelectionListener {
        void onSelectionChanged(ArrayList<String> selected);
    }
}
