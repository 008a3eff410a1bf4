/*
 * Lists child devices with icon, name and a switch that mirrors the device's home attribute.
 * Flipping the switch sends the new state to the server as home "1" or "0". A failed result flips
 * the switch back and shows the error message.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.Switch;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

public class ChildDeviceAdminAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {


    public ChildDeviceAdminAdapter(Context context) {
        super(context, R.layout.child_device_admin_view);

    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
        ImageView imageDevice = holder.getView(R.id.iv_device_image);
        ImageLoader.loadDefaultLogoImage(imageDevice, (String) item.get("icon"));
        holder.setText(R.id.tv_device_name, (String) item.get("device_name"));
        // home must be present as an Integer, since a missing value makes this unboxing cast
        // throw; only 1 shows the switch as on.
        int deviceShow = (int) item.get("home");
        holder.setChecked(R.id.switch_open, 1 == deviceShow);
        holder.setOnClickListener(R.id.switch_open, v -> {
            // The click listener runs after the switch has toggled itself, so isChecked() is
            // already the requested state; turning it on sends "1".
            ApiClient.getInstance().setDeviceAttribute("ChildDeviceSettingActivity", (String) item.get("device_id"), "home",
                    ((Switch) v).isChecked() ? "1" : "0", netEntity -> {
                ApiClient.getInstance().deliverResult(netEntity, resultCode -> {
                    // On failure the switch is set to the opposite of its current state, undoing
                    // the user's toggle, because v and the holder's switch are the same view.
                    if (resultCode != ApiResult.ResultCode.SUCCESS) {
                        ((Switch) holder.getView(R.id.switch_open)).setChecked(!((Switch) v).isChecked());
                        ToastUtils.show(resultCode.getMessage());
                    }
                });
            });

        });
    }
}
