/*
 * Wraps a WebView for the app's pages, with JavaScript on, cache off and a JsInterface bridge
 * exposed to page scripts. The host calls attach to give the bridge its activity and to register a
 * PageListener, then pushes values to the bridge through the setters. The WebViewClient tracks
 * load errors in errorOccurred and keeps same-origin links in the view while other links go to
 * outside apps. The WebChromeClient reports progress and titles and saves the file chooser
 * callback. The host must answer it by passing the picker's result to handleFileResult.
 */
package com.welnetra.common.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norbenia.projectframe.base.ProjectContext;
import com.welnetra.common.base.JsInterface;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.ui.activity.BaseActivity;

import java.util.List;

public class CustomWebView extends WebView {

    private PageListener listener;

    private JsInterface jsBridge;

    private ValueCallback<Uri> fileCallback;

    private ValueCallback<Uri[]> fileCallbackArray;

    public CustomWebView(Context context) {
        super(context);
        initSettings(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings(context);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings(context);
    }

    /**
     * Reset in onPageStarted, set in onReceivedError and read in onPageFinished, so it applies
     * only to the load that is under way.
     */
    private boolean errorOccurred = false;

    /**
     * Runs from every constructor after super() returns; the webViewClient and chromeClient field
     * initializers have already run by then, so both clients exist when they are installed here.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void initSettings(Context context) {
        jsBridge = new JsInterface(this);
        WebSettings localSettings = this.getSettings();
        // Appends a fixed suffix to the platform's default user agent, so servers and scripts can
        // tell this view from a plain browser.
        localSettings.setUserAgentString(localSettings.getUserAgentString() + "zdk");
        localSettings.setJavaScriptEnabled(true);
        localSettings.setDomStorageEnabled(true);
        localSettings.setBlockNetworkImage(false);
        localSettings.setPluginState(WebSettings.PluginState.ON);
        // LOAD_NO_CACHE makes every page load come from the network rather than from the HTTP
        // cache.
        localSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        localSettings.setAllowFileAccess(true);
        localSettings.setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= 21) {
            localSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Page scripts reach the bridge object under the global name JSInterface.
        this.addJavascriptInterface(jsBridge, "JSInterface");
        this.setWebViewClient(webViewClient);
        this.setWebChromeClient(chromeClient);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
    }

    /**
     * The listener may stay null; every callback below checks for null before using it.
     */
    public void attach(BaseActivity context, PageListener listener) {
        jsBridge.setActivity(context);
        this.listener = listener;
    }

    /**
     * The single-Uri callback takes priority over the array callback. Each one is cleared after
     * use, so only one answer goes to each chooser request. A cancelled picker or a null intent
     * still answers: the array callback then gets an empty array, which lets the page open the
     * chooser again.
     */
    public void handleFileResult(int resultCode, Intent data) {
        if (fileCallback != null) {
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data
                    .getData();
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        } else if (fileCallbackArray != null) {
            Uri[] result = new Uri[]{data == null || resultCode != Activity.RESULT_OK ? null : data.getData()};
            if (result[0] != null) {
                fileCallbackArray.onReceiveValue(result);
            } else {
                fileCallbackArray.onReceiveValue(new Uri[0]);
            }
            fileCallbackArray = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared ProjectContext flag triggers a single reload on resume and is cleared
        // straight away, so later resumes don't reload until something sets the flag again.
        if (ProjectContext.instance.initialized) {
            this.reload();
            ProjectContext.instance.initialized = false;
        }
    }

    /**
     * This and the setters below only forward their values to the JS bridge; what the page gets
     * from them is decided in JsInterface.
     */
    public void setAlarmCount(String alarmCount) {
        jsBridge.setAlarmCount(alarmCount);
    }

    public void setCamera(CameraBean camera) {
        jsBridge.setCamera(camera);
    }

    public void setDeviceId(String deviceId) {
        jsBridge.setDeviceId(deviceId);
    }

    public void setDeviceType(String deviceType) {
        jsBridge.setDeviceType(deviceType);
    }

    public void setImage(String string) {
        jsBridge.setImgFromApp(string);
    }

    public void setInfoMsg(boolean infoMsg) {
        jsBridge.setInfoMsg(infoMsg);
    }

    public void setIsSetWiFi(boolean isSetWiFi) {
        jsBridge.setIsSetWiFi(isSetWiFi);
    }

    public void setPageType(int pageType) {
        jsBridge.setReqType(pageType);
    }

    public void setDeviceType(DeviceType deviceType) {
        jsBridge.setDeviceType(deviceType);
    }

    public void setImage(List<String> string) {
        jsBridge.setImgFromApp(string);
    }

    public interface PageListener {
        void onPageLoaded(WebView view, String url);
        void onPageFinishedError(WebView view, String url);
        void onProgress(WebView view, int newProgress);
        void onPageStart(WebView view, String url, Bitmap favicon);
        void onTitleReceived(WebView view, String title);
        void onFileChooserOpen();
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A failed load still ends in onPageFinished, so the flag picks which listener
            // callback is used: onPageFinishedError instead of onPageLoaded.
            if (errorOccurred) {
                if (CustomWebView.this.listener != null) {
                    CustomWebView.this.listener.onPageFinishedError(view, url);
                }
                return;
            }
            if (CustomWebView.this.listener != null) {
                CustomWebView.this.listener.onPageLoaded(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("CustomWebView", "onPageStarted url: " + url);
            super.onPageStarted(view, url, favicon);
            errorOccurred = false;
            if (CustomWebView.this.listener != null) {
                CustomWebView.this.listener.onPageStart(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            errorOccurred = true;
        }

        // Links are compared with the page now shown. If the scheme and host match, the link loads
        // in this view. Otherwise it goes out as an ACTION_VIEW intent with
        // FLAG_ACTIVITY_NEW_TASK, which lets the view's context start it even when that context is
        // not an activity. Returning true in both cases stops the WebView from loading the link by
        // itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("CustomWebView", "url: " + url);
            Uri target = Uri.parse(url);
            String currentUrl = view.getUrl();
            // A view with no current page gives null, so the first link always goes to the intent
            // branch.
            Uri current = currentUrl == null ? null : Uri.parse(currentUrl);
            if (current != null && TextUtils.equals(current.getScheme(), target.getScheme())
                    && TextUtils.equals(current.getHost(), target.getHost())) {
                view.loadUrl(url);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, target);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // A scheme that no installed app handles is only logged, and the click does
                    // nothing.
                    Log.w("CustomWebView", "no handler for url: " + url);
                }
            }
            return true;
        }
    };
    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (CustomWebView.this.listener != null) {
                CustomWebView.this.listener.onProgress(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (CustomWebView.this.listener != null) {
                CustomWebView.this.listener.onTitleReceived(view, title);
            }
        }

        // Returning true means this view takes charge of the callback, and WebView waits for its
        // answer, which comes later through handleFileResult.
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                                         WebChromeClient.FileChooserParams params) {
            fileCallbackArray = callback;
            if (CustomWebView.this.listener != null) {
                CustomWebView.this.listener.onFileChooserOpen();
            }
            return true;
        }
    };
}
