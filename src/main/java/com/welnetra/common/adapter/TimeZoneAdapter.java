/*
 * Lists time zones for a device and marks the one selected with a tick. Tapping a zone sends its
 * city to the server for this device. On success it moves the "selected" flag to that row, returns
 * the city to the caller as "zoneName" with RESULT_OK, and closes the activity. On failure it only
 * shows the server's message.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper;

import java.util.Map;

public class TimeZoneAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    /**
     * Always the Activity given to the constructor, so the casts to Activity below hold.
     */
    private Context context;
    private String deviceId;

    public TimeZoneAdapter(Activity context, String deviceId) {
        super(context, R.layout.adapter_time_zone);
        this.deviceId = deviceId;
        this.context = context;
    }


    /**
     * The loading dialog is dismissed on both the success and the failure path.
     */
    private void selectZone(Map<String, Object> map, int position) {
        DialogHelper.getInstance().showLoadingDialog((Activity) context);

        String city = MapUtils.getString(map, "city");
        ApiClient.getInstance().setDeviceCity("setZone", this.deviceId, city, netEntity -> ApiClient.getInstance().deliverResult(netEntity, apiResult -> {
            DialogHelper.getInstance().dismissDialog();
            if (apiResult == ApiResult.ResultCode.SUCCESS) {
                // Clears "selected" on every row first, so that only one row is marked "1"
                // afterwards.
                for (Map<String, Object> item : getItems()) {
                    item.put("selected", "0");
                }
                map.put("selected", "1");
                notifyDataSetChanged();
                ToastUtils.show(apiResult.getMessage());
                Intent intent = new Intent();
                intent.putExtra("zoneName",city);
                ((Activity) context).setResult(Activity.RESULT_OK,intent);
                ((Activity) context).finish();
            } else {

                ToastUtils.show(apiResult.getMessage());
            }
        }));
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> map, int position) {
        String city = MapUtils.getString(map, "city");
        String time_zone = MapUtils.getString(map, "time_zone");
        String selected = MapUtils.getString(map, "selected");
        // Shown as the city and the time zone separated by two spaces.
        holder.setText(R.id.zoneName, city + "  " + time_zone);

        if ("1".equals(selected)) {
            holder.setVisible(R.id.chooseIv, true);
            holder.setImageRes(R.id.chooseIv, R.drawable.equipment_icon_select);
        } else {
            holder.setVisible(R.id.chooseIv, false);
        }
        holder.setOnClickListener(R.id.zoneLayout, view -> {
            selectZone(map, position);
        });
    }
}
