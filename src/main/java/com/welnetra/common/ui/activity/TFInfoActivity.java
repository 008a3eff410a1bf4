/*
 * Shows the storage figures of one camera's memory card and lets the user format it. initData
 * takes the card object from the intent. showContent then either loads a help page into a web
 * view, when there is no card (a null object or status "0"), or fills two text pairs and two
 * progress bars through showTfInfo. Tapping the right nav icon asks for confirmation; startFormat
 * then sends the format command and, on success, queryFormatStatus polls the device every second
 * on BackgroundThread until it reports a status other than 1. Every size shown is read from
 * deviceBean, even after formatting.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.galsania.avlib.model.TfCardInfo;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CustomWebView;

import java.text.DecimalFormat;

/**
 * 描述：SD卡或TF卡信息
 */
public class TFInfoActivity extends BaseActivity {

    /**
     * Assigned in initViews and used by showContent and showTfInfo, so it must be set before
     * initData calls showContent, or setIconsAndTitle runs on a null reference.
     */
    protected CommonNavBar navBar;
    private TfCardInfo deviceBean;

    /**
     * Always gives two decimals, with DecimalFormat's default half-even rounding: 1.5 gives "1.50"
     * and 30 gives "30.00".
     */
    public static String formatDecimal(double decimal) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(decimal);
    }

    /**
     * 开始格式化
     */
    private void startFormat() {

        registerMediaListener();

        ApiClient.getInstance().uploadDeviceData("TFInfoActivity", deviceBean.getDeviceId(),
                CommandBuilder.simpleAction("SET_FORMAT_TF"), resultEntity -> {
            // Playback is stopped whatever the outcome. Only a SUCCESS code starts status polling;
            // any other code shows the server's message.
            stopPlayback();
            ApiClient.getInstance().deliverResult(resultEntity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    queryFormatStatus();
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
    }

    private String toGb(float size) {

        // Divides as a float, so a raw value of 30720 becomes 30.0 and is shown as "30.00".
        return formatDecimal(size / 1024);
    }

    /**
     * The tf argument only decides whether used space and used days show as 0. Every figure is
     * read from deviceBean, so a null argument, as after formatting, still shows the card's total
     * with zero usage.
     */
    private void showTfInfo(TfCardInfo tf) {
        navBar.setIconsAndTitle(R.drawable.select_btn_nav_back,
                R.drawable.nav_icon_formatting_n, getString(R.string.tf_info_title));
        viewFinder.setVisible(R.id.cameraTFInfoWV, false);
        viewFinder.setVisible(R.id.tfInfo, true);
        // Used space is total minus free, both parsed from strings; a non-numeric string makes
        // Integer.valueOf throw NumberFormatException.
        viewFinder.setText(R.id.tf_record_size, (tf == null ? 0 : toGb(Integer.valueOf(deviceBean.getTfTotalSize())
                - Integer.valueOf(deviceBean.getTfFreeSize()))) + "");
        viewFinder.setText(R.id.tf_size, (toGb(Integer.valueOf(deviceBean.getTfTotalSize()))) + "");
        // The bar's maximum is the raw total, not the GB value, so its progress below uses the
        // same raw units.
        viewFinder.setMax(R.id.tf_size_bar, Integer.valueOf(deviceBean.getTfTotalSize()));
        viewFinder.setProgress(R.id.tf_size_bar, tf == null ? 0
                : Integer.valueOf(deviceBean.getTfTotalSize()) - Integer.valueOf(deviceBean.getTfFreeSize()));


        // Every step is int arithmetic, so each division truncates before Math.round sees the
        // value. For a total of 30720: 30720*1024*8 = 251658240, /700 = 359511, /60 = 5991, /60 =
        // 99, /24 = 4 days. The product wraps past Integer.MAX_VALUE once the total exceeds
        // 262143.
        int totalDays = Math.round(Integer.valueOf(deviceBean.getTfTotalSize())*1024 * 8 / 700 / 60 / 60 / 24);
        int usedDays = tf == null ? 0 : Math.round((Integer.valueOf(deviceBean.getTfTotalSize()) -
                Integer.valueOf(deviceBean.getTfFreeSize()))*1024 * 8 / 700 / 60 / 60 / 24);

        viewFinder.setText(R.id.tf_record_time, usedDays + "");
        viewFinder.setText(R.id.tf_time, (totalDays) + "");
        viewFinder.setMax(R.id.tf_time_bar, totalDays);
        viewFinder.setProgress(R.id.tf_time_bar, (tf == null ? 0 : usedDays));

    }

    /**
     * 查询SD卡格式化状态
     */
    private void queryFormatStatus() {
        // Each reply is handled on the UI thread through runOnUiThread, because the branches show
        // toasts and redraw views.
        ApiClient.getInstance().setDeviceData("TFInfoActivity", deviceBean.getDeviceId(),
                CommandBuilder.simpleAction("GET_FORMAT_TF"), resultEntity -> {
            ApiClient.getInstance().deliverResult(resultEntity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    runOnUiThread(() -> {
                        if (resultCode == ApiResult.ResultCode.SUCCESS) {
                            String statusString = MapUtils.getString(resultEntity.getResultMap(), "format_status");

                            // Status 0 and 3 toast and quit the background thread. Status 1 toasts
                            // and schedules this method again after 1000 ms, so polling repeats.
                            // Status 2 quits and redraws with a null card. Any other value ends
                            // polling without quitting the thread, and a non-numeric status
                            // throws.
                            if (Integer.valueOf(statusString) == 0) {
                                showToast(getString(R.string.tf_format_not_start));
                                BackgroundThread.quitBackground();
                            } else if (1 == Integer.valueOf(statusString)) {
                                showToast(getString(R.string.tf_start_format_ing));
                                BackgroundThread.ensureThread();
                                BackgroundThread.postTaskDelayed(() -> queryFormatStatus(), 1000);
                            } else if (3 == Integer.valueOf(statusString)) {
                                showToast(getString(R.string.tf_start_fail));
                                BackgroundThread.quitBackground();
                            } else if (2 == Integer.valueOf(statusString)) {
                                BackgroundThread.quitBackground();
                                showTfInfo(null);

                            }
                        }
                    });

                } else {
                    runOnUiThread(() -> showToast(resultCode.getMessage()));
                }
            });
        });
    }

    @Override
    protected void initData() {
        deviceBean = (TfCardInfo) getIntent().getSerializableExtra("intent_bean");
        // A missing extra and a card status of "0" both count as no card.
        if (deviceBean == null || "0".equals(deviceBean.getTfStatus())) {
            showContent(false);
        } else {
            showContent(true);
        }

    }


    @Override
    protected void initViews() {
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                // The caller receives RESULT_OK whenever the back icon closes the screen.
                setResult(RESULT_OK);
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                // The message includes the camera name passed as intent_string; only the right
                // button starts formatting, and the dialog is not cancelable (false).
                DialogHelper.getInstance().showConfirmMessage(this,
                        getString(R.string.dialog_format_text, getIntent().getStringExtra("intent_string")),
                        getString(R.string.setting_sign_out_cancel)
                        , getString(R.string.setting_sign_out_sure), false, buttonType -> {
                            if (buttonType == DialogHelper.ButtonType.RIGHT) {
                                startFormat();
                            }
                        });
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tfinfo;
    }


    @Override
    protected void initWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    /**
     * With no card, the right icon is set to 0 so the format action has no icon, the info panel is
     * hidden, and the web view loads ApiClient's tfHtmlUrl.
     */
    public void showContent(boolean hasTfCard) {
        if (!hasTfCard) {
            navBar.setIconsAndTitle(R.drawable.select_btn_nav_back,
                    0, getString(R.string.tf_info_title));
            viewFinder.setVisible(R.id.cameraTFInfoWV, true);
            viewFinder.setVisible(R.id.tfInfo, false);
            CustomWebView webView = viewFinder.getView(R.id.cameraTFInfoWV);
            webView.attach(this, null);
            webView.loadUrl(ApiClient.getInstance().tfHtmlUrl);
        } else {
            showTfInfo(deviceBean);
        }
    }


}
