/*
 * Binds one row per shared family member of a device, showing a nickname, an avatar and a
 * permission label taken from a map of server fields. Tapping a row opens UsePermissionActivity,
 * but only for some device types, and passes the device id, the member's share_uid and whether the
 * member is view-only. A long press asks for confirmation and then sends a cancel-share request.
 * The row is removed only when the reply reports SUCCESS; otherwise the server message is toasted.
 * The activity, device id and device type given to the constructor are shared by every row.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.ui.activity.UsePermissionActivity;

import java.util.Map;

public class FamilyMemberAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {
    private Activity activity;
    private String deviceId;
    /**
     * The device type decides two things: the permission label's text and visibility, and whether
     * tapping a row opens the permission screen.
     */
    private DeviceType deviceType;

    public FamilyMemberAdapter(Activity activity, String deviceId, DeviceType deviceType) {
        super(activity, R.layout.list_family_item);
        this.activity = activity;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    public void onTextChanged(String input) {

    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
        holder.setText(R.id.item_family_name, MapUtils.getString(item,"nickname"));
        String use = MapUtils.getString(item,"permission");
        // With no permission value, lock, socket and lamp types get an empty, hidden label, and
        // every other type shows the view-only string.
        if(StringChecks.isEmptyOrNullString(use)) {
            holder.setText(R.id.tv_permission, (DeviceType.isLock(deviceType)  || DeviceType.isSocketSeries(deviceType)|| DeviceType.isLampSeries(deviceType))?"":activity.getString(R.string.only_see));
            holder.setVisible(R.id.tv_permission, !(DeviceType.isLock(deviceType)  || DeviceType.isSocketSeries(deviceType)|| DeviceType.isLampSeries(deviceType)));
        }else{
            // A permission of 0 reads as view-only and any other number as manage, so "1" shows
            // the manage_devices string. A non-numeric value makes Integer.valueOf throw.
            holder.setText(R.id.tv_permission, Integer.valueOf(use) == 0?(DeviceType.isLock(deviceType)  || DeviceType.isSocketSeries(deviceType)|| DeviceType.isLampSeries(deviceType)?"":activity.getString(R.string.only_see)):activity.getString(R.string.manage_devices));
            // Visibility depends only on the device type, so for lock, socket and lamp types even
            // a manager label stays hidden.
            holder.setVisible(R.id.tv_permission, !(DeviceType.isLock(deviceType)  || DeviceType.isSocketSeries(deviceType)|| DeviceType.isLampSeries(deviceType)));
        }
        String image = MapUtils.getString(item,"profile");
        // With no profile URL the image view is not set here, so it keeps whatever it already
        // shows.
        if(!StringChecks.isEmptyOrNullString(image)) {
            ImageLoader.loadImage((ImageView) holder.getView(R.id.iv_image),image);
        }
        holder.setOnClickListener(R.id.rl_item_layout,v->{
            // The permission screen opens only for these device types; for any other type the tap
            // does nothing.
            if(DeviceType.isQT2(deviceType) || DeviceType.isA5Series(deviceType) || DeviceType.isG3Series(deviceType)
                    || DeviceType.OD == deviceType || DeviceType.isQ1ProSeries(deviceType) || DeviceType.isCH1MPSeries(deviceType)){
                Intent intent = new Intent(activity,UsePermissionActivity.class);
                intent.putExtra("intent_device_Id",deviceId);
                // The cast needs share_uid to be stored as an Integer, which is unboxed for the
                // extra; a null or other type throws here.
                intent.putExtra("share_uid",(int)item.get("share_uid"));
                intent.putExtra("USE_FUNCTION_INDEX",0);
                // Sends true when the member's permission is 0 or empty (shown as view-only).
                intent.putExtra("USE_PERMISSION_INDEX",StringChecks.isEmptyOrNullString(use) || Integer.valueOf(use) == 0);
                activity.startActivity(intent);
            }
        });
        holder.setOnLongClickListener(R.id.rl_item_layout, v -> {
            DialogHelper.getInstance().showConfirmMessage(activity,activity.getString(R.string.family_delete),
                    activity.getString(R.string.setting_sign_out_cancel),
                    activity.getString(R.string.setting_sign_out_sure),
                    false, code -> {
                        // Only the right-hand button starts the delete; any other button just
                        // closes the dialog with no request.
                        if (code == DialogHelper.ButtonType.RIGHT) {
                            deleteMember(item);
                        }
                    });
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
        });
    }

    /**
     * 删除共享成员
     */
    private void deleteMember(Map<String, Object> item){
        // Here the member is sent as share_uid read as a string, together with the adapter's
        // device id. deliverResult turns the raw reply into a result code.
        ApiClient.getInstance().cancelShare("DelInvite", MapUtils.getString(item,"share_uid"),
                deviceId, apiResult -> {
                    ApiClient.getInstance().deliverResult(apiResult, resultCode -> {
                        if(resultCode == ApiResult.ResultCode.SUCCESS){
                            // removeItem drops this same map from the adapter's list, so the row
                            // disappears without reloading the list.
                            removeItem(item);
                        }else {
                            ToastUtils.show(resultCode.getMessage());
                        }
                    });
                });
    }
}
