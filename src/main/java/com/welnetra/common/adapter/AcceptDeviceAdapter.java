/*
 * Binds each shared-device map into a list row: the device name, a nickname line built from a
 * string resource, and a small icon chosen from the device type.
 */
package com.welnetra.common.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;

import java.util.Map;

public class AcceptDeviceAdapter extends UniversalRecyclerAdapter<Map<String, Object>>{

    private Context context;
    public AcceptDeviceAdapter(Context context) {
        super(context, R.layout.rv_accept_device_item_view);
        this.context = context;
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
        // A null or empty map skips every setter, so a recycled row keeps the text and icon of the
        // item it showed before.
        if (item != null && item.size() != 0){
            holder.setText(R.id.device_name, (String) item.get("device_name"));
            // Replaces each "{s}" in the resource text with the nickname; a missing nickname
            // becomes the text "null" through String.valueOf.
            String nickName = context.getString(R.string.share_name_user)
                    .replace("{s}", String.valueOf(item.get("nickname")));
            holder.setText(R.id.device_num, nickName);
            DeviceType type = DeviceType.getDeveiceType((String) item.get("device_type"));
            holder.setImageRes(R.id.iv_user_photo,type.getListSmallIcon());

        }
    }
}
