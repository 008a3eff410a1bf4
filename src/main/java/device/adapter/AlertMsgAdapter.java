/*
 * Keeps its own row list and a list of picked rows, and pushes the row list into the base adapter
 * with replaceItems after every change. Each change of picks redraws the rows and tells the
 * listener how many are picked and whether all of them are read. Reading or deleting the picked
 * rows acts only on these local lists and then clears the picks.
 */
package device.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.list.UniversalListAdapter;
import com.norbenia.projectframe.util.MapUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import device.R;

/**
 * The user's alarm messages (AlertMsgActivity): each row's camera, time and unread mark; in edit
 * mode a tap picks a row, and the picked ones are read or deleted together.
 */
public class AlertMsgAdapter extends UniversalListAdapter<Map<String, Object>> {

    /**
     * The one list the adapter shows; every change to it is followed by replaceItems(rows).
     */
    private final List<Map<String, Object>> rows = new ArrayList<>();
    /**
     * Picks are found with List.remove and contains, which match rows by Map.equals, that is, by
     * their contents.
     */
    private final List<Map<String, Object>> picked = new ArrayList<>();
    private boolean editMode;
    private OnSelectChangeListener listener;

    public AlertMsgAdapter(Context context) {
        super(context, R.layout.item_device_alert);
        replaceItems(rows);
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        this.listener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Entering or leaving edit mode always starts with no picks.
        clearSelection();
    }

    public List<Map<String, Object>> getDataList() {
        return rows;
    }

    public void clearData() {
        rows.clear();
        replaceItems(rows);
    }

    public void addData(List<Map<String, Object>> more) {
        rows.addAll(more);
        replaceItems(rows);
    }

    public void clearSelection() {
        picked.clear();
        changed();
    }

    /** Picks or drops the row at position (edit mode). */
    public void toggle(int position) {
        Map<String, Object> row = getItem(position);
        // remove returns false when the row was not picked, so one call both drops and adds.
        if (!picked.remove(row)) picked.add(row);
        changed();
    }

    public boolean isAllSelected() {
        // False for an empty list.
        return !rows.isEmpty() && picked.size() == rows.size();
    }

    public void setAllSelected(boolean all) {
        picked.clear();
        if (all) picked.addAll(rows);
        changed();
    }

    /** The picked alarms' ids, comma separated. */
    public String getSelectedIds() {
        StringBuilder ids = new StringBuilder();
        // Ids follow pick order; for example, picks with ids 4 then 9 give "4,9", and no picks
        // give "".
        for (Map<String, Object> row : picked) ids.append(ids.length() == 0 ? "" : ",").append(MapUtils.getString(row, "id"));
        return ids.toString();
    }

    public void markItemRead(int position) {
        getItem(position).put("status", 1);
        notifyDataSetChanged();
    }

    public void setItemRead(int position) {
        markItemRead(position);
    }

    public void markSelectedRead() {
        for (Map<String, Object> row : picked) row.put("status", 1);
        // clearSelection runs changed(), which redraws the read marks and tells the listener of
        // zero picks.
        clearSelection();
    }

    public void deleteSelected() {
        // Rows are removed through the iterator, then the shown list is refreshed before the picks
        // are cleared.
        for (Iterator<Map<String, Object>> it = rows.iterator(); it.hasNext(); ) if (picked.contains(it.next())) it.remove();
        replaceItems(rows);
        clearSelection();
    }

    private void changed() {
        notifyDataSetChanged();
        if (listener == null) return;
        listener.onSelectedCountChanged(picked.size());
        boolean allRead = true;
        // With nothing picked the loop never runs, so allRead stays true.
        for (Map<String, Object> row : picked) allRead &= "1".equals(MapUtils.getString(row, "status"));
        listener.onReadStateChanged(allRead);
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item) {
        holder.setText(R.id.alert_name, MapUtils.getString(item, "device_name"));
        holder.setText(R.id.alert_time, MapUtils.getString(item, "create_time"));
        holder.setVisible(R.id.alert_new, !"1".equals(MapUtils.getString(item, "status")));
        holder.setVisible(R.id.alert_check, editMode);
        holder.setChecked(R.id.alert_check, picked.contains(item));
    }
}
