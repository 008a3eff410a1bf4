/*
 * Binds each one-click scene map to a row showing its name, device names and an icon picked by
 * index from the icon list given to the constructor. A "go" button sends the scene id to the
 * server and toasts the reply. Tapping the row packs the scene's fields into a Bundle and opens
 * OneClickExecutionActivity in edit mode. A long press is handed to the ItemClickListener set
 * through setListener.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.ListBean;
import com.welnetra.common.base.ItemClickListener;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.ui.activity.OneClickExecutionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OneClickExecuteAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    /**
     * Icon drawables by position; a scene's "icon" string is read as an index into this list.
     */
    private List<Integer> iconResIds;
    /**
     * One Bundle shared by every row; each row tap overwrites its keys before it is sent.
     */
    private Bundle bundle = new Bundle();
    /**
     * Holder for the tapped row's "directions" list, so it can be put in the Bundle as one
     * Serializable.
     */
    private ListBean ediBean = new ListBean();
    private Activity activity;
    private ItemClickListener listener;

    public OneClickExecuteAdapter(Activity context, List<Integer> iconResIds) {
        super(context, R.layout.add_execute_item);
        this.activity = context;
        this.iconResIds = iconResIds;

    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> map, int pos) {
        // The directions list is captured here and read later, when the row is tapped.
        ArrayList list = (ArrayList) map.get("directions");

        String id = MapUtils.getString(map, "id");
        String name = MapUtils.getString(map, "name");
        String icon = MapUtils.getString(map, "icon");
        String quick = MapUtils.getString(map, "quick");
        String device_names = MapUtils.getString(map, "device_names");

        // Picks the icon whose index, written as text, equals the "icon" value; for example "2"
        // selects iconResIds.get(2). If no index matches, the image is not set here.
        for (int i = 0; i < iconResIds.size(); i++) {
            if (!TextUtils.isEmpty(icon) && icon != null && icon.equals("" + i)) {
                holder.setImageRes(R.id.iv_icon_go, iconResIds.get(i));
            }
        }
        holder.setText(R.id.tv_name_mode, name);
        holder.setText(R.id.tv_device_name, device_names);

        // Shows a loading dialog, sends the scene id, and when the result arrives closes the
        // dialog and toasts the server's message.
        holder.setOnClickListener(R.id.tv_go_home, v -> {
            DialogHelper.getInstance().showLoadingDialog(activity);
            ApiClient.getInstance().queryLevel("MyFragment", id, netEntity -> ApiClient.getInstance().deliverResult(netEntity, apiResult -> {
                DialogHelper.getInstance().dismissDialog();
                ToastUtils.show(apiResult.getMessage());
            }));
        });

        holder.setOnClickListener(R.id.onkey_item, v -> {
            ediBean.setList(list);
            bundle.putBoolean("isEdit",true);
            bundle.putString("id",id);
            bundle.putString("name",name);
            bundle.putString("quick",quick);
            // parseInt throws NumberFormatException unless "icon" is a decimal number.
            bundle.putInt("icon",Integer.parseInt(icon));
            bundle.putSerializable("editMap", ediBean);
            Intent intent = new Intent(activity, OneClickExecutionActivity.class);
            // The target activity reads every edit field from this one Bundle under "edit".
            intent.putExtra("edit",bundle);
            activity.startActivity(intent);
        });

        // Returning true consumes the long press, so the row's tap handler does not also fire.
        holder.setOnLongClickListener(R.id.onkey_item,v->{
            if (null != listener) {
                listener.onItemLongClick(v, holder.getPosition());
            }
            return true;
        });

    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
