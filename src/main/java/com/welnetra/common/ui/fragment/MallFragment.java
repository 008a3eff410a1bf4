/*
 * Hosts a CustomWebView that loads the app shop page and reports page progress through the
 * PageListener callbacks. A progress bar and the loading state are shown when a page starts, and
 * hidden when it finishes or fails. A no-network empty layout appears when the network type is -1
 * at start or when a "NetWorkStateFail" entity arrives; a "NetWorkStateSucc" entity hides it and
 * reloads the page. The page also reloads each time the fragment is shown again, and onResume
 * loads any URL passed in the arguments.
 */
package com.welnetra.common.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.norbenia.projectframe.bean.NetEntity;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.NetworkUtils;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.widget.CustomWebView;
import com.welnetra.common.widget.EmptyLayout;

public class MallFragment extends BaseFragment implements CustomWebView.PageListener {

    private CustomWebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mall;
    }

    @Override
    protected void initViews() {
        webView = (CustomWebView) viewHolder.getView(R.id.EventWV);
        // Attaching registers this fragment as the page listener, so the progress and load
        // callbacks below reach it.
        webView.attach((BaseActivity) getActivity(), this);
        webView.loadUrl(ApiClient.getInstance().appShopUrl);
        webView.setWebChromeClient(new WebChromeClient());
        // A network type of -1 is treated as offline. The page load above has already been issued
        // by this point.
        if (getActivity() != null && -1 == NetworkUtils.getNetworkType(getActivity())) {
            viewHolder.setVisible(R.id.emptyLayout, true);
            ((EmptyLayout) viewHolder.getView(R.id.emptyLayout)).setType(EmptyLayout.EmptyType.NO_NETWORK);
        }
    }

    @Override
    protected void initData() { }

    @Override
    public void onPageStart(WebView webView, String url, Bitmap bitmap) {
        viewHolder.setVisible(R.id.Event_PB, true);
        viewHolder.setProgress(R.id.Event_PB, 0);
        showLoading();
    }

    @Override
    public void onProgress(WebView webView, int progress) {
        // Progress is plotted against a maximum of 100.
        viewHolder.setMaxAndProgress(R.id.Event_PB, progress, 100);
    }

    @Override
    public void onPageLoaded(WebView webView, String url) {
        viewHolder.setVisible(R.id.Event_PB, false);
        dismissLoading();
    }

    @Override
    public void onPageFinishedError(WebView webView, String url) {
        // A failed load ends the same way as a finished one, so the bar does not stay visible.
        viewHolder.setVisible(R.id.Event_PB, false);
        dismissLoading();
    }

    @Override
    public void onFileChooserOpen() {

    }

    @Override
    public void onTitleReceived(WebView webView, String title) { }

    @Override
    public void onNetEntity(NetEntity entity) {
        if ("NetWorkStateSucc".equals(entity.getTaskId())) {
            viewHolder.setVisible(R.id.emptyLayout, false);
            webView.reload();
        } else if ("NetWorkStateFail".equals(entity.getTaskId())) {
            viewHolder.setVisible(R.id.emptyLayout, true);
            ((EmptyLayout) viewHolder.getView(R.id.emptyLayout)).setType(EmptyLayout.EmptyType.NO_NETWORK);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getActivity() != null) {
            ((HomeActivity) getActivity()).setSystemUiFlags(8192);
            // Reloads on every reshow, not only after a network change.
            webView.reload();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = getArguments();
        if (null != bundle) {
            // Runs on every resume, so a non-empty "intent_string" argument replaces whatever page
            // is showing, including the shop page loaded in initViews.
            String url = bundle.getString("intent_string");
            if (!TextUtils.isEmpty(url))
                webView.loadUrl(url);
        }
    }
}
