/*
 * Shows lock passwords for one device in two modes fixed at construction. With cycleType 0 each
 * row is a one-time password with its date, time and a used marker. Otherwise each row is a
 * recurring password with its time slot and the weekdays it is valid. A long press asks for
 * confirmation, then deleteLock asks the server to remove the entry and drops the row only on
 * success. Share and copy taps go to shareListener when one is set.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.StringChecks;

import java.util.Map;

public class GroupPasswordAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Context mContext;
    private String deviceId;
    /**
     * Loaded only in recurring mode, and convert indexes it only on that path, using the day
     * numbers found in "cycle".
     */
    private String[] weekNames;
    private OnGroupShareListener shareListener;
    /**
     * A value of 0 selects the one-time layout for each row; any other value selects the recurring
     * one.
     */
    private int cycleType;

    public GroupPasswordAdapter(Context context, String deviceId, int cycleType) {
        super(context, R.layout.item_grouping_device);
        this.mContext = context;
        this.deviceId = deviceId;
        this.cycleType = cycleType;
        if (cycleType != 0) {
            weekNames = mContext.getResources().getStringArray(R.array.week);
        }
        notifyDataSetChanged();
    }

    public interface OnGroupShareListener {
        void onShare(View view, Map<String, Object> data);
    }


    private void deleteLock(Map<String, Object> data) {
        // The context must be an Activity, both for this dialog and for the confirm dialog.
        DialogHelper.getInstance().showLoadingDialog((Activity) mContext);
        ApiClient.getInstance().updateShareItem("deleteLock", deviceId, String.valueOf(data.get("id")), entity -> {
            ApiClient.getInstance().handleResult(entity, resultCode -> {
                DialogHelper.getInstance().dismissDialog();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    // The row leaves the adapter's list only on success; a failure keeps it and
                    // shows the server message.
                    removeItem(data);
                } else {
                    ToastUtils.show(resultCode.getMessage());
                }
            });
        });

    }


    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> data, int position) {
        // Without a username the password goes into a localized template; with one it reads as
        // name, colon, password, e.g. "Front:1234".
        String lockName = (String) data.get("username");
        //显示密码
        if (StringChecks.isEmptyOrNullString(lockName)) {
            holder.setText(R.id.tv_temp_password, mContext.getString(R.string.temporary_password_z, data.get("password")));
        } else {
            holder.setText(R.id.tv_temp_password, lockName + ":" + data.get("password"));
        }
        // "expire" must hold an Integer. A value of 1 picks the used lock icon and any other value
        // picks the unused one.
        int used = (int) data.get("expire");
        if (1 == used) {
            //已使用
            holder.setImageRes(R.id.iv_expire_image, R.drawable.password_icon_lock_n);
        } else {
            holder.setImageRes(R.id.iv_expire_image, R.drawable.password_icon_lock_h);
        }
        if (cycleType != 0) {
            //显示时间段
            holder.setText(R.id.tv_expire_time, (String) data.get("time"));
            holder.setTextColor(R.id.tv_expire_time, this.context.getResources().getColor(R.color.default_main_text));
            holder.setBackgroundColor(R.id.tv_expire_time, this.context.getResources().getColor(R.color.color_white));
            String date = MapUtils.getString(data, "cycle");
            // substring strips one character from each end of "cycle", so "[0,6]" becomes "0,6"
            // and qualifies as weekend. An empty value sets no valid-time text here.
            if (!date.isEmpty()) {
                //去掉首尾字符
                String days = date.substring(1, date.length() - 1);
                // Exactly days 0 and 6 give the weekend label, and exactly days 1 to 5 give the
                // work-day label. The tests look for each digit anywhere in the string.
                if (days.contains("0") && days.contains("6")
                        && !days.contains("1") && !days.contains("2")
                        && !days.contains("3") && !days.contains("4") && !days.contains("5")) {
                    holder.setText(R.id.tv_valid_time, context.getString(R.string.valid_date_z, context.getString(R.string.weekend)));
                } else if (days.contains("1") && days.contains("2") && days.contains("3") && days.contains("4") && days.contains("5") &&
                        !days.contains("0") && !days.contains("6")) {
                    holder.setText(R.id.tv_valid_time, context.getString(R.string.valid_date_z, context.getString(R.string.work_day)));
                } else {
                    // Any other set is spelled out day by day: "1,3" gives weekNames[1], a space,
                    // weekNames[3] and a trailing space. Empty entries are skipped, and an entry
                    // longer than one character loses its first character, so " 3" after a comma
                    // and space reads as 3.
                    String[] split = days.split(",");
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < split.length; i++) {
                        String value = split[i];
                        if (StringChecks.isEmptyOrNullString(value)) continue;
                        if (value.length() == 1) {
                            buffer.append(weekNames[Integer.valueOf(value)]).append(" ");
                        } else {
                            buffer.append(weekNames[Integer.valueOf(value.substring(1))]).append(" ");
                        }
                    }
                    holder.setText(R.id.tv_valid_time, context.getString(R.string.valid_date_z, buffer.toString()));
                }
            }
        } else {
            //显示时间
            holder.setText(R.id.tv_valid_time, mContext.getString(R.string.valid_time_z, data.get("date"), data.get("time")));
            if (1 == (int) data.get("expire")) {
                //已使用
                holder.setImageRes(R.id.iv_expire_image, R.drawable.password_icon_lock_n);
                // In one-time mode tv_expire_time is shown only for used passwords; in recurring
                // mode it holds the "time" text instead.
                holder.setVisible(R.id.tv_expire_time, true);
            } else {
                //未使用
                holder.setVisible(R.id.tv_expire_time, false);
                holder.setImageRes(R.id.iv_expire_image, R.drawable.password_icon_lock_h);
            }
        }
        // Share and copy go to the same callback, which tells them apart by the view it is passed.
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
                    (Activity) this.mContext, cycleType == 0 ? mContext.getString(R.string.temp_password_del_tips) :
                            mContext.getString(R.string.cycle_password_del_tips),
                    mContext.getString(R.string.setting_sign_out_cancel),
                    mContext.getString(R.string.setting_sign_out_sure),
                    false,
                    buttonType -> {
                        // Only the RIGHT button leads to deleteLock; any other choice sends
                        // nothing.
                        if (buttonType == DialogHelper.ButtonType.RIGHT) {
                            deleteLock(data);
                        }
                    });
            return true;
        });
    }
}
