/*
 * Shows a non-cancellable update prompt with a version label and optional HTML release notes, then
 * switches to a download progress panel. Its two buttons report a choice code through
 * UpdateListener: 2 for the "ok" button and 1 for the "no" button. The caller drives the panel
 * swaps and progress updates through the public methods.
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.util.DialogHelper;

public class DeviceUpdateDialog extends Dialog {
    private UpdateListener listener;
    private ItemViewHolder builder;
    private ProgressBar progressBar;

    public DeviceUpdateDialog(Context context, String version, String content, int maxProgress, boolean isNew) {
        super(context, R.style.BaseDialog);
        builder = ItemViewHolder.create(context, R.layout.dialog_device_update);
        setContentView(builder.getItemView());
        // The width is the screen width minus 77.4dp, and the height argument is passed as 0.
        DialogHelper.getInstance().setDialogSize(this, ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 77.4f), 0);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        builder.setText(R.id.tv_version_name, BaseContext.instance.getString(R.string.DeviceUpdateDialog_text_01) + version);
        progressBar = (ProgressBar) builder.getView(R.id.progressBar_download);
        progressBar.setMax(maxProgress);
        // An empty notes string hides the content view. Otherwise the notes are rendered as HTML.
        if (TextUtils.isEmpty(content)) {
            builder.setInvisible(R.id.tv_update_content, true);
        } else {
            builder.setText(R.id.tv_update_content, Html.fromHtml(content));
            builder.setInvisible(R.id.tv_update_content, false);
        }
        // The "no" button and its divider appear only when isNew is true.
        builder.setVisible(R.id.tv_update_no, isNew);
        builder.setVisible(R.id.v_line, isNew);
        // Both choice buttons call the listener without a null check, so setListener must run
        // before the user can tap.
        builder.setOnClickListener(R.id.tv_update_ok, (v) -> {
            listener.onUpdateChoice(2);
        });
        builder.setOnClickListener(R.id.tv_update_no, (v) -> {
            listener.onUpdateChoice(1);
        });
        builder.setOnClickListener(R.id.iv_close_dialog, view -> dismiss());
    }

    public void hideCloseButton() {
        builder.setInvisible(R.id.iv_close_dialog, true);
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void showCloseButton(){
        // The close button reappears only while the dialog is on screen.
        if(isShowing()){
            builder.setInvisible(R.id.iv_close_dialog, false);
        }
    }

    public void showOperationPanel() {
        builder.setInvisible(R.id.ll_operation, false);
        builder.setVisible(R.id.ll_progress, false);
    }

    public void showProgressPanel() {
        builder.setInvisible(R.id.ll_operation, true);
        builder.setInvisible(R.id.ll_progress, false);
    }

    /**
     * Progress is updated only while the dialog is showing and the percentage label is visible.
     * The percentage is rounded to whole numbers, so current 30 and max 120 display "25%".
     */
    public void updateProgress(int current, int max) {
        if (builder.getView(R.id.tv_progress).getVisibility() == View.VISIBLE && isShowing()) {
            builder.setProgress(R.id.progressBar_download, current);
            builder.setText(R.id.tv_progress, String.format("%.0f", (float) current / max * 100.0F) + "%");
        }
    }

    public interface UpdateListener {
        void onUpdateChoice(int type);
    }
}
