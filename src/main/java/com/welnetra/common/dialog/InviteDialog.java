/*
 * Shows a centred, non-cancellable invitation message with decline and accept buttons, and opens
 * it from the constructor. Either button sends the answer to the server with the "accessInvite"
 * action and the invite id. The dialog closes as soon as the request is sent. On a successful
 * accept, an empty NetEntity tagged "accessInvite" is broadcast through BaseContext, and any
 * failure shows the server's message as a toast. The context must be an Activity because of the
 * cast.
 */
package com.welnetra.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;

public class InviteDialog extends Dialog {
    private Activity activity;
    private ItemViewHolder viewHelper;

    public InviteDialog(Context context, String inviteId, String inviteContent) {
        super(context, R.style.BaseDialog);
        activity = (Activity) context;
        viewHelper = ItemViewHolder.create(context, R.layout.dialog_message);
        setContentView(viewHelper.getItemView());

        getWindow().setGravity(Gravity.CENTER);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtils.dip2px(context, 297);

        viewHelper.setText(R.id.MessageDialog_Content, inviteContent);
        viewHelper.setText(R.id.MessageDialog_LeftBtn, activity.getString(R.string.intive_no));
        viewHelper.setText(R.id.MessageDialog_RightBtn, activity.getString(R.string.intive_true));
        viewHelper.setOnClickListener(R.id.MessageDialog_LeftBtn, view -> {
            sendInviteResponse(inviteId, "2"); //邀请：不同意
        });
        viewHelper.setOnClickListener(R.id.MessageDialog_RightBtn, view -> {
            sendInviteResponse(inviteId, "1"); //邀请：同意
        });
        show();
    }

    /**
     * 发送邀请反馈信息
     *
     * @param id    邀请ID
     * @param state 发送状态：1-同意，2-不同意
     */
    private void sendInviteResponse(String id, String state) {
        // The request is asynchronous, so the dismiss below runs before the response arrives.
        ApiClient.getInstance().setDeviceStatus("accessInvite",
                id, state, entity -> ApiClient.getInstance()
                .handleResponse(entity, (result) -> {
                            if (result == ApiResult.ResultCode.SUCCESS) {
                                // Only an accepted invite ("1") triggers the broadcast, and a
                                // successful decline shows nothing.
                                if("1".equals(state)){
                                    NetEntity msg = new NetEntity<>();
                                    msg.setTaskId("accessInvite");
                                    BaseContext.instance.sendNetEntity(msg);
                                }
                            } else ToastUtils.show(result.getMessage());
                        }
                ));
        dismiss();
    }
}
