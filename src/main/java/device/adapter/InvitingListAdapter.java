/*
 * Binds each shared user's nickname into a recycler row and routes taps on the name view to the
 * listener with that row's map. getData exposes the adapter's current items.
 */
package device.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;

import java.util.Map;

import device.R;

/** The users a camera is shared with (WechatShareListActivity): each row's name; a tap goes to the listener. */
public class InvitingListAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private final ItemClickListener listener;

    public InvitingListAdapter(Context context, ItemClickListener listener) {
        super(context, R.layout.item_device_inviting);
        this.listener = listener;
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
        holder.setText(R.id.inviting_name, MapUtils.getString(item, "nickname"));
        // Only the name view takes the tap, and the listener gets the whole row map, not its
        // position.
        holder.setOnClickListener(R.id.inviting_name, v -> listener.onClick(item));
    }

    public java.util.List<Map<String, Object>> getData() {
        return getItems();
    }
}
