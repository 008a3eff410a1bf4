/*
 * Shows a web page loaded from ApiClient's buyPayHtmlUrl inside a CustomWebView and drives a
 * progress bar from the page listener callbacks. readIntentExtras may replace the page type, and
 * initViews binds the nav bar, progress bar and web view. Each onResume re-attaches the web view
 * and reloads the URL with that page type, so initViews must already have bound webView. A network
 * event with task id "pay_succ" closes the activity.
 */
package com.welnetra.common.ui.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norbenia.projectframe.bean.NetEntity;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CustomWebView;

public class CameraCouldServiceActivity extends BaseActivity implements CustomWebView.PageListener {

    private CommonNavBar navBar;
    private ProgressBar progressBar;
    private CustomWebView webView;

    /**
     * Parsed with Integer.valueOf when the page loads, so it must hold a decimal integer string;
     * readIntentExtras replaces it with the "intent_type" extra when that extra is present.
     */
    private String pageType = "2";


    /**
     * Registers this activity as the web view's page listener, then sets the page type before
     * loading so the page loads with that type; Integer.valueOf throws NumberFormatException if
     * pageType is not a decimal integer.
     */
    private void initWebView() {
        webView.attach(this, this);
        String url = ApiClient.getInstance().buyPayHtmlUrl;
        webView.setPageType(Integer.valueOf(pageType));
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageStart(WebView view, String url, Bitmap favicon) {

        // Each load starts with the bar visible and reset to 0, and onProgress then fills it
        // toward the maximum of 100 set in initViews.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);

    }

    @Override
    public void onPageFinishedError(WebView view, String url) {
        // The error path does the same as onPageLoaded: it hides the bar and, once the web view
        // has history to go back to, clears the nav bar's right text.
        progressBar.setVisibility(View.GONE);
        if (webView.canGoBack()) {
            navBar.setRightText("");
        }
    }

    @Override
    public void onTitleReceived(WebView view, String title) {

    }

    @Override
    public void onProgress(WebView view, int progress) {
        // Progress is passed straight through, which works because the bar's maximum is set to
        // 100.
        progressBar.setProgress(progress);
    }

    @Override
    public void onFileChooserOpen() {

    }

    @Override
    protected void readIntentExtras() {

        CameraBean bean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        String type = getIntent().getStringExtra("intent_type");
        // When the extra is absent, the default "2" stays.
        if (type != null) {
            pageType = type;
        }
    }

    @Override
    protected void initViews() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.cloud_title));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });

        progressBar = (ProgressBar) viewFinder.getView(R.id.Browser_PB);
        // A maximum of 100 lets onProgress values be used without scaling.
        progressBar.setMax(100);
        webView = (CustomWebView) viewFinder.getView(R.id.custom_web);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_cloud_service;
    }

    @Override
    protected void initWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onNetEvent(NetEntity entity) {
        super.onNetEvent(entity);
        // Only the "pay_succ" task id closes the page; every event still reaches the base class
        // first.
        if ("pay_succ".equals(entity.getTaskId())) {
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is reloaded on every resume, including when returning from another screen.
        initWebView();
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
        if (webView.canGoBack()) {
            navBar.setRightText("");
        }
    }
}
