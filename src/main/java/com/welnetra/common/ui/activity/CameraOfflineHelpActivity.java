/*
 * Shows offline help for a camera as a fixed HTML paragraph followed by a second paragraph that is
 * entirely one tappable link. initView finds the nav bar and the help TextView, and initData needs
 * helpText already assigned. initData reads the camera passed under "intent_bean" and builds the
 * link. Tapping the link opens BrowserActivity on a Wi-Fi setting page chosen by the device type,
 * passing the camera id and a reset_wifi flag.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 摄像机离线帮助界面
 */
public class CameraOfflineHelpActivity extends BaseActivity {
    private CommonNavBar navBar;
    private TextView helpText;
    /**
     * Camera passed in by the caller; the link's click handler reads its id and type at tap time.
     */
    private CameraBean device;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_offline_help;
    }

    @Override
    protected void initData() {
        device = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        String content_2 = getString(R.string.camera_offline_help_2);
        // The span covers this whole string, from 0 to its length, so every character of the
        // second paragraph acts as the link.
        SpannableString spannableString = new SpannableString(content_2);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the primary colour with an underline, applied after the
                // default styling from super.
                ds.setColor(getResources().getColor(R.color.default_colorPrimary));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                // A camera without an id opens no browser page; the tap is ignored.
                if (TextUtils.isEmpty(device.getCameraId())) return;
                // I9MAX devices use the I9PLUS settings address and every other type uses
                // WIFI_SETTING_URL; both append the type's device tag and open the same browser
                // screen with the same extras.
                if (DeviceType.isI9MAX(device.getDeviceType())) {
                    Intent _intent = new Intent(CameraOfflineHelpActivity.this, BrowserActivity.class);
                    _intent.putExtra("intent_device_Id", device.getCameraId());
                    _intent.putExtra("reset_wifi", true);
                    _intent.putExtra("intent_string", ApiClient.getInstance().I9PLUS_WIFI_SETTING_URL + device.getDeviceType().getDeviceTAG());
                    startActivity(_intent);
                } else {
                    Intent _intent_2 = new Intent(CameraOfflineHelpActivity.this, BrowserActivity.class);
                    _intent_2.putExtra("intent_device_Id", device.getCameraId());
                    _intent_2.putExtra("reset_wifi", true);
                    _intent_2.putExtra("intent_string",
                            ApiClient.getInstance().WIFI_SETTING_URL + device.getDeviceType().getDeviceTAG());
                    startActivity(_intent_2);
                }

            }
        };
        spannableString.setSpan(clickableSpan, 0, content_2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the background colour the TextView would otherwise paint
        // behind the link while it is pressed.
        helpText.setHighlightColor(Color.TRANSPARENT);
        // The HTML paragraph is set first and the span appended after it, so only the second part
        // is clickable.
        helpText.setText(Html.fromHtml(getResources().getString(R.string.camera_offline_help_1)));
        helpText.append(spannableString);
        //TextView点击文字链接，来启动相关的activity
        helpText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initView() {

        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.camera_offline_help));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }

        });

        helpText = (TextView) viewFinder.getView(R.id.help_tv);

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void setWindowStyle() {
        setStatusBarColor(R.color.color_white);
        // Pan mode shifts the window content instead of resizing it when a soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
}
