/*
 * Shows a centred modal, 300 dp wide, with a title, a message and two fixed buttons. The left
 * button, labelled with the keep-watching text, only closes the dialog. The right button, labelled
 * with the exit-live text, closes it and finishes the owning activity. Outside touches do not
 * close it. LiveRoomHandler uses it to report a failed chat room join.
 */
package com.selvomex.live.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norbenia.projectframe.util.ScreenUtils;
import com.selvomex.live.R;

public class MessageDialog extends Dialog {

    public MessageDialog(Activity context, String title, String content) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_message);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        // The width is converted from dp to pixels by ScreenUtils, and the height wraps the
        // content.
        getWindow().getAttributes().width = ScreenUtils.dp2px(context, 300.0F);
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView tvTitle = (TextView) findViewById(R.id.MessageDialog_Title);
        tvTitle.setVisibility(View.VISIBLE);
        TextView tvContent = (TextView) findViewById(R.id.MessageDialog_Content);
        TextView tvLeft = (TextView) findViewById(R.id.MessageDialog_LeftBtn);
        TextView tvRight = (TextView) findViewById(R.id.MessageDialog_RightBtn);

        tvTitle.setText(title);
        tvContent.setText(content);
        tvLeft.setText(context.getResources().getString(R.string.keep_watching));
        tvRight.setText(context.getResources().getString(R.string.exit_live));
        tvLeft.setOnClickListener(v -> {
            dismiss();
        });
        tvRight.setOnClickListener(v -> {
            // The dialog is dismissed before its activity finishes, so its window is closed first.
            dismiss();
            context.finish();
        });
    }
}
