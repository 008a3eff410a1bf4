/*
 * Lists users with a check icon showing whether forced unlock is enabled for them, by fingerprint
 * or by password depending on the mode given at construction. Tapping a row computes the opposite
 * of the current value, shows a loading dialog and sends that value with updateTypeSwitch. The
 * dialog closes as soon as the result arrives, whatever its outcome. The flag in the row's map is
 * flipped and the row redrawn only on success; otherwise the server's message is shown.
 */
package com.welnetra.common.adapter;

import android.app.Activity;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper;

import java.util.Map;

public class ForceUnlockAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Activity activity;
    /**
     * Binding treats 0 as fingerprint and any other value as password, while the click handler
     * treats 1 as password and any other value as fingerprint, so the two agree only for 0 and 1.
     */
    private int mode;//标记当前无忧解锁设置的是指纹还是密码


    public ForceUnlockAdapter(Activity context, int mode) {
        super(context, R.layout.rv_stress_item_view);
        this.activity = context;
        this.mode = mode;
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {

        holder.setText(R.id.user_name, MapUtils.getString(item, "nickname"));
        if (0 == mode) {
            //指纹
            if (1 == (int) item.get("force_finger")) {
                holder.setImageRes(R.id.iv_isCheck, R.drawable.equipment_icon_select);
            } else {
                holder.setImageRes(R.id.iv_isCheck, R.drawable.equipment_icon_gray);
            }
        } else {
            //密码
            if (1 == (int) item.get("force_password")) {
                holder.setImageRes(R.id.iv_isCheck, R.drawable.equipment_icon_select);
            } else {
                holder.setImageRes(R.id.iv_isCheck, R.drawable.equipment_icon_gray);
            }
        }
        holder.setOnClickListener(R.id.voiceLayout, v -> {
            // flag is the requested new value, the inverse of the current one: in password mode,
            // force_password 1 gives flag 0, and 0 gives flag 1.
            int flag = 0;
            //修改指纹或者密码开关的值
            if (1 == mode) {
                //密码
                if ((int) item.get("force_password") == 1) {
                    flag = 0;
                } else {
                    flag = 1;
                }
            } else {
                //指纹
                if ((int) item.get("force_finger") == 1) {
                    flag = 0;
                } else {
                    flag = 1;
                }
            }

            DialogHelper.getInstance().showLoadingDialog(activity);
            int finalFlag = flag;
            ApiClient.getInstance().updateTypeSwitch("StressActivity", (int) item.get("id"), mode, 1 == mode ? finalFlag : flag
                    , (String) item.get("type_id"), netEntity -> {
                        ApiClient.getInstance().deliverResult(netEntity, resultCode -> {
                            DialogHelper.getInstance().dismissDialog();

                            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                                if (1 == mode) {
                                    // The local map changes only after the server confirms, and
                                    // notifyItemChanged re-binds the row so the icon follows it;
                                    // position is the one captured at bind time.
                                    item.put("force_password", (int) item.get("force_password") == 1 ? 0 : 1);
                                } else {
                                    item.put("force_finger", (int) item.get("force_finger") == 1 ? 0 : 1);
                                }
                                notifyItemChanged(position);
                            } else {
                                ToastUtils.show(resultCode.getMessage());
                            }
                        });
                    });
        });
    }
}
