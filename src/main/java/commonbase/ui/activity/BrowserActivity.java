/*
 * Shows a web page passed in the "intent_string" extra inside a CustomWebView and ties the page to
 * the native nav bar. The web view reports progress, title, page start and finish, share data and
 * gallery requests through the JsBridgeListener methods here, which toggle the progress bar, the
 * empty layout and the nav bar buttons. Nav bar taps go the other way: back walks the web history,
 * the share button passes the page's share map to ShareManager, and the right text button runs
 * javascript functions in the page. The url, isShare, isShowRight and libEntity fields carry this
 * state between callbacks.
 */
package commonbase.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.norbenia.projectframe.base.Bean.LibEntity;
import com.norbenia.projectframe.util.ActivityTracker;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.MapUtil;
import com.norbenia.projectframe.util.MsgUtil;
import com.norbenia.projectframe.util.StringUtil;
import com.lanmenex.commonbase.R;

import commonbase.share.ShareManager;
import commonbase.widget.CommonNavBar;
import commonbase.widget.CustomWebView;
import commonbase.widget.EmptyLayout;
import commonbase.widget.EmptyType;
import commonbase.widget.JsBridgeListener;
import commonbase.widget.NavBarAction;
import commonbase.widget.NavBarClickListener;
import commonbase.widget.NavBarType;

import org.json.JSONException;

/**
 * @Description: 浏览器 js调用java
 */
public class BrowserActivity extends BaseActivity implements NavBarClickListener, JsBridgeListener {
    /**
     * Set by isShare when the page offers share data and cleared at each page start, so the share
     * button only follows the current page.
     */
    private boolean isShare;//true表示有分享
    protected CommonNavBar navBar;
    protected CustomWebView webView;
    private EmptyLayout emptyLayout;
    /**
     * Edit mode flag for the right text button: false means the next tap starts editing, true
     * means it saves.
     */
    private boolean isShowRight = false;
    /**
     * Request code handed to the gallery picker and matched again in onActivityResult.
     */
    private int OPENGALLERY_CODE = 10001;
    /**
     * The page asked for, after initData has prefixed a relative path; reused by the empty
     * layout's retry button and by the right text button.
     */
    private String url;

    @Override
    protected int setContentById() {
        return R.layout.activity_browser;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.Browser_NavBar);
        webView = (CustomWebView) viewUtils.getView(R.id.Browser_WV);
        emptyLayout = (EmptyLayout) viewUtils.getView(R.id.emptyLayout);
        // Retry reloads the first requested url, not whichever page later failed inside the web
        // history.
        emptyLayout.setOnClickLinsener(new EmptyLayout.ButtonLinsener() {
            @Override
            public void buttonClick() {
                webView.loadUrl(url);
            }
        });

        navBar.setType(NavBarType.WEBVIEW);
        navBar.setOnNavBarClick(this);
        // Registers this activity as the web view's callback target, so it has to run before
        // initData loads anything.
        webView.init(this, this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the web view each time the screen comes back to the front, after the base
        // class's analytics call.
        webView.onResume();
    }

    /**
     * 初始化
     */
    @Override
    protected void initData() {
        url = getIntent().getStringExtra("intent_string");
        if (!StringUtil.isEmpty(url)) {
            // Anything not starting with "http" (which also covers "https") is treated as a path
            // on the app's fixed host, e.g. "shop_content?id=3" becomes that host followed by
            // "shop_content?id=3".
            if (!url.startsWith("http")) {
                url = "https://app3.example/" + url;
            }
            webView.loadUrl(url);
        }
        // The close and share buttons start hidden; onPageFinishedSuccess reveals them once there
        // is history to go back through.
        navBar.getViewHolder().setInvisible(R.id.NavBar_LeftSecond, true);
        navBar.getViewHolder().setInvisible(R.id.NavBar_RightFirst, true);

        if (url != null) {
            // Only urls containing "shop_content" get the edit button and only those containing
            // "video_flow" the buy traffic button; the check runs on the whole url, so a query
            // string with the word also matches.
            if (url.contains("shop_content")) {
                navBar.getViewHolder().setVisible(R.id.NavBar_RightText, true);
                navBar.setRightText("编辑");
            }else if(url.contains("video_flow")) {
                navBar.getViewHolder().setVisible(R.id.NavBar_RightText, true);
                navBar.setRightText("购买流量");
                navBar.setLeftRightTextColor(getResources().getColor(R.color.color_01));
            } else {
                navBar.getViewHolder().setVisible(R.id.NavBar_RightText, false);
            }
        }
    }


    /**
     * @Description: 监听网页进度
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Page progress arrives as 0 to 100, so the bar's maximum is fixed at 100.
        viewUtils.setProgress(R.id.Browser_PB, newProgress, 100);
    }

    /**
     * @Description: 监听网页标题
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        MsgUtil.log("标题：" + title);
        navBar.setTitle(title);
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Each new load restarts the progress bar at 0 and hides the right text until the finished
        // page is checked again.
        viewUtils.setVisible(R.id.Browser_PB, true);
        viewUtils.setProgress(R.id.Browser_PB, 0);
        isShare = false;
        navBar.getViewHolder().setVisible(R.id.NavBar_RightText,false);

    }

    /**
     * @Description: 页面加载完成
     */
    @Override
    public void onPageFinishedSuccess(WebView view, String url) {
        viewUtils.setVisible(R.id.Browser_PB, false);
        // Only after a navigation inside the web view do the close button and, if the page sent
        // share data, the share button appear; on the first page they stay hidden.
        if (webView.canGoBack()) {
            navBar.getViewHolder().setInvisible(R.id.NavBar_LeftSecond, false);
            navBar.getViewHolder().setInvisible(R.id.NavBar_RightFirst, !isShare);
        }
        // This url is the finished page's own address, not the field, so the buy traffic button
        // follows navigation within the web view.
        if (url != null) {
            if(url.contains("video_flow")) {
                navBar.getViewHolder().setVisible(R.id.NavBar_RightText, true);
                navBar.setRightText("购买流量");
                navBar.setLeftRightTextColor(getResources().getColor(R.color.color_01));
            } else {
                navBar.getViewHolder().setVisible(R.id.NavBar_RightText, false);
            }
        }

        // Brings the web view back after an earlier failure had swapped in the empty layout.
        webView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

    }

    /**
     * @Description: 页面加载失败
     */
    @Override
    public void onPageFinishedFail(WebView view, String url) {
        viewUtils.setVisible(R.id.Browser_PB, false);
        if (webView.canGoBack()) {
            navBar.getViewHolder().setInvisible(R.id.NavBar_LeftSecond, false);
            navBar.getViewHolder().setInvisible(R.id.NavBar_RightFirst, true);
        }
        webView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        // The empty layout tells a page error apart from having no network; both offer the same
        // retry text.
        if (ActivityTracker.isNetworkAvailable(this)) {
            emptyLayout.setTypeAndButtonText(EmptyType.H5_DATA_FAIL, "点击刷新");
        } else {
            emptyLayout.setTypeAndButtonText(EmptyType.H5_NO_NETWORK, "点击刷新");
        }
    }

    /**
     * @Description: 分享的内容
     */
    @Override
    public void isShare(String isShare) {
        MsgUtil.log("分享内容：" + isShare);
        // The flag is set even for an empty string, but only a string that JsonUtil turns into a
        // map makes libEntity usable for sharing.
        this.isShare = true;
        if(!TextUtils.isEmpty(isShare)){
            libEntity = new LibEntity();
            try {
                libEntity.setResultMap(JsonUtil.toMap(isShare));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Message 1 is sent when parsing gave a map, message 2 when the string was empty or no
            // map was set; a JSONException is only printed, and the message then depends on
            // whether getResultMap still returns null.
            if (libEntity.getResultMap() != null) {
                mSafeHandler.sendEmptyMessage(1);
            } else {
                mSafeHandler.sendEmptyMessage(2);
            }
        }else {
            mSafeHandler.sendEmptyMessage(2);
        }

    }

    /**
     * @Description: 取消编辑
     */
    @Override
    public void cancelAppEdit() {
    }

    public void updataShare(boolean isShow) {
        if (isShow) {
            navBar.getViewHolder().setInvisible(R.id.NavBar_RightFirst, false);
        } else {
            navBar.getViewHolder().setInvisible(R.id.NavBar_RightFirst, true);
        }
    }

    /**
     * @Description:调用系统相册
     */
    @Override
    public void callSystemPhoto() {
        ActivityTracker.openGallery(this, OPENGALLERY_CODE);
    }

    /**
     * @Description: 接收相册返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the gallery request reach the web view; other request codes are left to
        // the base class.
        if (requestCode == OPENGALLERY_CODE) {
            webView.onGalleryResult(resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {   //表示按返回键
        // A repeat count of 0 lets one press step back a single page; held-key repeats fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  //拦截系统返回键事件，自己处理
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * @Description: 返回
     */
    private void onBack() {
        // Back steps through the web history first and closes the screen only when none is left,
        // destroying the web view and hiding the keyboard before finish.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            webView.destroy();
            ActivityTracker.hideSoftInput(this);
            finish();
        }
    }

    @Override
    public void onNavBarClick(NavBarAction navBarAction) {
        if (navBarAction == NavBarAction.LEFT_FIRST) {
            onBack();
        } else if (navBarAction == NavBarAction.LEFT_SECOND) {
            // The second left button closes the screen at once, skipping the web history.
            webView.destroy();
            ActivityTracker.hideSoftInput(this);
            finish();
        } else if (navBarAction == NavBarAction.RIGHT_FIRST) {
            // Share does nothing until the page has sent a share map; its share_name,
            // share_explain, share_image and share_url values are passed to ShareManager in that
            // order.
            if (libEntity != null && libEntity.getResultMap() != null) {
                ShareManager.getInstance().share(this, MapUtil.getString(libEntity.getResultMap(), "share_name"), MapUtil.getString(libEntity.getResultMap(), "share_explain"),
                        MapUtil.getString(libEntity.getResultMap(), "share_image"), MapUtil.getString(libEntity.getResultMap(), "share_url"));
            }
        } else if (navBarAction == NavBarAction.RIGHT_TEXT) {
            // On "video_flow" pages the tap calls listSide() in the page; elsewhere taps alternate
            // between editContent(true) with the button relabelled "保存" and saveContent() with the
            // keyboard hidden.
            if (url.contains("video_flow")) {
                webView.loadUrl("javascript:listSide()", null);
            } else {
                if (!isShowRight) {
                    webView.loadUrl("javascript:editContent(true)", null);
                    navBar.setRightText("保存");
                } else {
                    webView.loadUrl("javascript:saveContent()", null);
                    ActivityTracker.hideSoftInput(this);
                }
            }
            // Flips after every right text tap, including on "video_flow" pages.
            isShowRight = !isShowRight;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    /**
     * Holds the share data parsed in isShare; null until the page sends some.
     */
    private LibEntity libEntity;


    /**
     * @Description: 处理消息
     */
    private SafeHandler mSafeHandler = new SafeHandler(this);


}
