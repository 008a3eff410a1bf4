package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.R;

/**
 * Asks for a device's password and shows itself from the constructor. The confirm button hands
 * the trimmed text (possibly empty) to the listener, which decides whether to dismiss; cancel
 * only dismisses.
 */
public class DevicePwdDialog extends Dialog {

    /** type 1: set a new password for the device; any other type: enter the device's password. */
    public DevicePwdDialog(Context context, int type, boolean isError, OnPwdConfirmListener listener) {
        super(context, R.style.BaseDialog);
        ItemViewHolder viewHelper = ItemViewHolder.create(context, R.layout.dialog_device_pwd);
        setContentView(viewHelper.getItemView());

        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ScreenUtils.dip2px(context, 297);
        getWindow().setAttributes(lp);

        viewHelper.setText(R.id.tv_title, context.getString(1 == type ? R.string.set_pwd : R.string.camera_input_pwd));
        // The wrong-password tip shows when the last password was refused by the device.
        viewHelper.setVisible(R.id.tv_error, isError);
        EditText pwdEdit = viewHelper.getView(R.id.et_pwd);
        viewHelper.setOnClickListener(R.id.MessageDialog_LeftBtn, v -> dismiss());
        viewHelper.setOnClickListener(R.id.MessageDialog_RightBtn, v -> {
            if (listener != null) {
                listener.onConfirm(this, pwdEdit.getText().toString().trim());
            }
        });
        show();
    }

    public interface OnPwdConfirmListener {
        void onConfirm(DevicePwdDialog dialog, String pwd);
    }
}
