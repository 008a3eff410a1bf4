/*
 * Shows an update prompt built in the constructor from a data map holding version, size, message
 * and update type. Tapping confirm hides the button row, shows the progress row and calls the
 * update listener. From then on, setProgress feeds percentages into the progress bar and its
 * label. All views exist from construction, so the listener can be set before or after show.
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.R;

import java.util.Map;

/**
 * 更新对话框
 */
public class UpdateDialog extends Dialog {
    private OnUpdateListener updateListener;
    private RelativeLayout operationLayout;
    private LinearLayout progressLayout;
    private ImageView imageView;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Holds the "update" entry; the value "1" makes the dialog non-cancelable and shows the cancel
     * text.
     */
    private String updateType;
    private TextView cancelText;

    public UpdateDialog(Context context, Map<String, Object> data) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_update);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        // The dialog and the image both take the screen width minus 77.4dp; at density 3 on a
        // 1080px screen that is about 1080 - 232, roughly 848px.
        getWindow().getAttributes().width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 77.4f);
        operationLayout = findViewById(R.id.ll_operation);
        progressLayout = findViewById(R.id.ll_progress);
        imageView = findViewById(R.id.iv_img_dialog);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 77.4f), WindowManager.LayoutParams.WRAP_CONTENT));
        TextView tv_version_name = findViewById(R.id.tv_version_name);
        TextView tv_apk_size = findViewById(R.id.tv_apk_size);
        TextView tv_update_content = findViewById(R.id.tv_update_content);
        tv_version_name.setText(context.getString(R.string.The_latest_version) + MapUtils.getString(data, "version"));
        tv_apk_size.setText(context.getString(R.string.A_new_version_of_the_size) +MapUtils.getString(data, "size"));
        // The message is parsed as HTML, so any markup in it is rendered rather than shown as
        // text.
        tv_update_content.setText(Html.fromHtml(MapUtils.getString(data, "msg")));
        progressBar = findViewById(R.id.progressBar_download);
        progressText = findViewById(R.id.tv_progress);
        updateType = MapUtils.getString(data, "update");
        cancelText = (TextView) findViewById(R.id.tv_update_cancel);
        //点击确定按钮--更新
        findViewById(R.id.tv_update_ok).setOnClickListener(v -> {
            progressLayout.setVisibility(View.VISIBLE);
            operationLayout.setVisibility(View.GONE);
            // Requires setUpdateListener to have been called before the tap.
            updateListener.onUpdate();
        });
        cancelText.setOnClickListener(v -> dismiss());
        if (!PhoneUtils.isEmpty(updateType)) {
            if ("1".equals(updateType)) {
                cancelText.setVisibility(View.VISIBLE);
                // With back and outside taps disabled, the cancel text is what the user has left
                // to close the dialog.
                setCancelable(false);
            }
        }
    }

    /**
     * 更新监听
     */
    public interface OnUpdateListener {
        void onUpdate();
    }

    public void setUpdateListener(OnUpdateListener listener) {
        this.updateListener = listener;
    }

    public void setProgress(int percent) {
        // Updates are ignored until confirm has made the progress row visible, and while the
        // dialog is not showing. A percent of 42 sets the bar to 42 and the label to "42%".
        if (progressLayout.getVisibility() == View.VISIBLE && isShowing()) {
            progressBar.setProgress(percent);
            progressText.setText(percent + "%");
        }
    }
}
