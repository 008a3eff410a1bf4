/*
 * Shows a centred dialog from a caller-supplied layout, which must contain both button ids. The
 * left button only closes the dialog, while the right button runs the caller's listener and then
 * closes it. The title and content replace the layout's text only when the matching view exists
 * and the string is non-empty, so the layout's defaults remain otherwise.
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.R;

public class MessageDialog extends Dialog {

    public MessageDialog(Context context, int layoutId, String title, String content,
                         View.OnClickListener listener) {
        super(context, R.style.BaseDialog);
        setContentView(layoutId);

        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 77.4f);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        if (tvTitle != null && !PhoneUtils.isEmpty(title)) tvTitle.setText(title);
        if (tvContent != null && !PhoneUtils.isEmpty(content)) tvContent.setText(content);
        findViewById(R.id.MessageDialog_LeftBtn).setOnClickListener(v -> dismiss());
        // The listener is called without a null check, so a null listener fails on this tap.
        findViewById(R.id.MessageDialog_RightBtn).setOnClickListener(v -> {
                listener.onClick(v);
                dismiss();
        });
    }
}
