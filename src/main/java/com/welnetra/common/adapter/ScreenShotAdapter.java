/*
 * Shows screenshots in a two-column grid of 16:9 images, with an edit mode for picking several.
 * Checked state is kept per position, toggled by each row's checkbox or set for all rows by
 * setAllSelected, and read back by getSelectedItems and getSelectedIds. Each checkbox tap and each
 * setAllSelected call notifies listener.onSelectionChanged. Taps outside the checkbox go to
 * listener.onItemClick in either mode.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.R;
import com.welnetra.common.util.AvatarImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScreenShotAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Context context;
    private OnScreenShotListener listener;
    /**
     * Keyed by adapter position, not by item, so if items are removed or reordered the marks stay
     * with the positions; clearSelection empties it.
     */
    private SparseBooleanArray checkedPositions = new SparseBooleanArray();// 勾选

    private boolean isChecked(int position) {
        // Positions never set read as false.
        return checkedPositions.get(position);
    }
    private boolean editMode = false;//是否是编辑模式
    /**
     * Set by setAllSelected and cleared whenever a row is unchecked; checking every row by hand
     * does not set it back to true.
     */
    private boolean allSelected = false;
    private boolean isEditMode() {
        return editMode;
    }

    private void setChecked(int position, boolean isChecked) {
        checkedPositions.put(position, isChecked);
    }

    public void setAllSelected(boolean isSelected) {
        allSelected = isSelected;
        for (int i = 0; i < getItems().size(); i++) {
            if (isSelected) {
                setChecked(i, true);
            } else {
                setChecked(i, false);
            }
        }
        // The listener is called without a null check, so the constructor must receive a non-null
        // one.
        listener.onSelectionChanged();
    }

    public void setEditMode(boolean isEditMode) {
        // Only stores the flag; checkboxes show or hide once rows are bound again.
        editMode = isEditMode;
    }

    public void clearSelection() {
        // Leaves allSelected as it was and does not notify the listener.
        checkedPositions.clear();
    }

    public ScreenShotAdapter(Context context, OnScreenShotListener listener) {
        super(context, R.layout.screen_shot_image_item);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void convert(final ItemViewHolder holder, Map<String, Object> item, final int pos) {
        // Column width is the screen width minus three 10dp gaps, halved; e.g. 1080px at 3px per
        // dp gives (1080 - 90) / 2 = 495.
        int wid = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(10) * 3) / 2;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Integer division: 495 / 16 = 30, times 9 gives 270, a little under the exact 278.
        layoutParams.height = wid / 16 * 9;
        ImageView imageView = (ImageView) holder.getView(R.id.image);
        CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
        ImageView view = (ImageView) holder.getView(R.id.view);
        imageView.setLayoutParams(layoutParams);
        view.setLayoutParams(layoutParams);
        AvatarImageUtils.displayImage(context, MapUtils.getString(item, "screen_shot"), imageView);
        checkBox.setVisibility(isEditMode() ? View.VISIBLE : View.GONE);
        // Uses holder.getPosition() rather than pos, so checked state follows the holder's current
        // position.
        view.setVisibility(isChecked(holder.getPosition()) ? View.VISIBLE : View.GONE);
        checkBox.setChecked(isChecked(holder.getPosition()));
        checkBox.setOnClickListener(v -> {
                    if (isChecked(holder.getPosition())) {
                        setChecked(holder.getPosition(), false);
                        allSelected = false;
                        view.setVisibility(View.GONE);
                    } else {
                        setChecked(holder.getPosition(), true);
                        view.setVisibility(View.VISIBLE);
                    }
                    listener.onSelectionChanged();
                }
        );
        holder.getItemView().setOnClickListener(v -> {
            // pos is the bind-time position, while the checkbox reads the holder's position at tap
            // time.
            listener.onItemClick(item, pos);
        });

    }

    public List<Map<String, Object>> getSelectedItems() {
        List<Map<String, Object>> selected = new ArrayList<>();
        for (int i = 0; i < getItems().size(); i++) {
            if (isChecked(i))
                selected.add(getItems().get(i));
        }
        return selected;
    }

    public String getSelectedIds() {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < getItems().size(); i++) {
            if (isChecked(i)) {
                // Every id is followed by a comma, the last one included; ids 4 and 7 give "4,7,",
                // and no selection gives an empty string.
                stringBuffer.append(MapUtils.getString(getItems().get(i), "shot_id")).append(",");
            }
        }
        return stringBuffer.toString();
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public interface OnScreenShotListener {
        void onItemClick(Map<String, Object> map, int index);

        void onSelectionChanged();
    }


}
