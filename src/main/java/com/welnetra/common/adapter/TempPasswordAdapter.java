/*
 * Shows one-time lock passwords for one device, each with its valid date and time and a used
 * marker. A long press asks for confirmation, after which deleteLock asks the server to remove the
 * entry by its "id". The row is removed only on success. Share and copy taps go to the listener
 * set through setShareListener.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.StringChecks;

import java.util.Map;

public class TempPasswordAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Context mContext;
    private String deviceId;
    private OnPasswordShareListener shareListener;

    public TempPasswordAdapter(Context context, String deviceId) {
        super(context, R.layout.item_grouping_device);
        this.mContext = context;
        this.deviceId = deviceId;
        notifyDataSetChanged();
    }

    private void deleteLock(Map<String, Object> data) {
        // The context passed to the constructor must be an Activity, both for this dialog and for
        // the confirm dialog.
        DialogHelper.getInstance().showLoadingDialog((Activity) mContext);
        ApiClient.getInstance().updateShareItem("deleteLock", deviceId, String.valueOf(data.get("id")), entity -> {
            ApiClient.getInstance().handleResult(entity, resultCode -> {
                DialogHelper.getInstance().dismissDialog();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    removeItem(data);
                } else {
                    ToastUtils.show(resultCode.getMessage());
                }
            });
        });

    }


    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> data, int position) {
        // Without a username the password fills a localized template; with one it reads as name,
        // colon, password, e.g. "Front:1234".
        String lockName = (String) data.get("username");
        //显示密码
        if (StringChecks.isEmptyOrNullString(lockName)) {
            holder.setText(R.id.tv_temp_password, mContext.getString(R.string.temporary_password_z, data.get("password")));
        } else {
            holder.setText(R.id.tv_temp_password, lockName + ":" + data.get("password"));
        }
        holder.setText(R.id.tv_valid_time, mContext.getString(R.string.valid_time_z, data.get("date"), data.get("time")));
        // "expire" must hold an Integer. A value of 1 marks the password used, with the locked
        // icon and the expiry text shown. Any other value hides that text.
        if (1 == (int) data.get("expire")) {
            //已使用
            holder.setImageRes(R.id.iv_expire_image, R.drawable.password_icon_lock_n);
            holder.setVisible(R.id.tv_expire_time, true);
        } else {
            //未使用
            holder.setVisible(R.id.tv_expire_time, false);
            holder.setImageRes(R.id.iv_expire_image, R.drawable.password_icon_lock_h);
        }
        // Share and copy both call onShare, and the listener tells them apart by the view it gets.
        // Taps before a listener is set do nothing.
        holder.setOnClickListener(R.id.tv_wechat_share, view -> {
            if (shareListener != null) {
                shareListener.onShare(view, data);
            }
        });
        holder.setOnClickListener(R.id.tv_copy_content, view -> {
            if (shareListener != null) {
                shareListener.onShare(view, data);
            }
        });
        //长按删除
        holder.setOnLongClickListener(R.id.rl_device, view -> {
            DialogHelper.getInstance().showConfirmMessage(
                    (Activity) this.mContext, mContext.getString(R.string.temp_password_del_tips),
                    mContext.getString(R.string.setting_sign_out_cancel),
                    mContext.getString(R.string.setting_sign_out_sure),
                    false,
                    buttonType -> {
                        // Only the RIGHT button reaches deleteLock; any other choice sends
                        // nothing.
                        if (buttonType == DialogHelper.ButtonType.RIGHT) {
                            deleteLock(data);
                        }
                    });
            // Returning true consumes the long press, so no click fires on release.
            return true;
        });
    }


    public void setShareListener(OnPasswordShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public interface OnPasswordShareListener {
        void onShare(View view, Map<String, Object> data);
    }
}
