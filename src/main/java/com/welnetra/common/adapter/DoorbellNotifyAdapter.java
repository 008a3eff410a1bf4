/*
 * Lists members who share a doorbell, each with a name, a phone number, an optional avatar and a
 * switch for bell push notifications. Binding sets the switch from the row's "bell_push" value. A
 * change of the switch then sends the new flag through deleteInvite while a loading dialog is up.
 * On success the flag is written back into the row's map, so later binds keep it.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringChecks;

import java.util.Map;

/**
 * @description: 门铃通知
 */
public class DoorbellNotifyAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Activity activity;
    /**
     * Owner id sent with every push-flag change for the members in this list.
     */
    private String ownerId;


    public DoorbellNotifyAdapter(Activity context,String userId) {
        super(context, R.layout.doorbell_notity_item);
        this.activity = context;
        this.ownerId = userId;
    }


    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> data, int i) {

        //设置成员名称
        String nickname = MapUtils.getString(data, "share_nickname");
        holder.setText(R.id.tv_name, nickname);
        //设置电话号码
        String tel = MapUtils.getString(data, "tel");
        holder.setText(R.id.tv_permission, tel);

        // "bell_push" must hold an Integer, since the cast unboxes it. A value of 1 turns the
        // switch on and any other number turns it off.
        int bellPush = (int) data.get("bell_push");

        // The row's last listener belongs to the member bound before, so it comes off first.
        holder.setOnCheckedChangeListener(R.id.switch_view, null);
        // This runs while no listener is attached, so setting the state from data sends no
        // request.
        holder.setChecked(R.id.switch_view, (1 == bellPush));

        String profile = MapUtils.getString(data, "profile");

        if (!StringChecks.isEmptyOrNullString(profile)) {
            ImageView iv_image = (ImageView) holder.getView(R.id.iv_image);
            ImageLoader.loadImage(iv_image, profile);
        }

        /*开关*/
        holder.setOnCheckedChangeListener(R.id.switch_view, (buttonView, isChecked) -> {
            // "share_uid" is read when the switch flips, from the map bound to this row, and it
            // must also hold an Integer.
            int shareUID = (int) data.get("share_uid");
            deleteInvite(data, shareUID, isChecked ? 1 : 0);

        });

    }


    /**
     * Sends the push flag, 1 for on and 0 for off, for the shared user under ownerId. The loading
     * dialog is dismissed either way; a refused change puts the row's switch back.
     */
    private void deleteInvite(Map<String, Object> data, int shareUID, int isChecked) {
        DialogHelper.getInstance().showLoadingDialog(activity);
        ApiClient.getInstance().shareBellPush("DelInvite", this.ownerId, shareUID, isChecked, entity -> {
            ApiClient.getInstance().handleResult(entity, resultCode -> {
                DialogHelper.getInstance().dismissDialog();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    data.put("bell_push", isChecked);
                } else {
                    ToastUtils.show(resultCode.getMessage());
                    // The row's map still holds the old flag, so rebinding sets the switch back to
                    // that value.
                    notifyDataSetChanged();
                }
            });
        });
    }
}
