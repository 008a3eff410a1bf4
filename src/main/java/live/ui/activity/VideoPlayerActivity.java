/*
 * Plays one video, either live or recorded, in a PhonePlayer that can be dragged around, and
 * places it over an in-page web view that opens store, cart, goods and user pages. onResume
 * fetches the video info; bindVideoInfo fills videoInfo, starts playback and, for live video (type
 * 1), starts a heartbeat loop that re-posts itself about 20 s after each response until
 * stopHeartbeat sets heartbeatStopped. Opening any web page pauses the player and shrinks it to a
 * corner window through setSmallScreen. The back key, the nav bar and a tap on the small player
 * then step back through web history, restore full screen or exit the page. The fields
 * smallScreen, videoInfo, shareInfo and pageLoading are written by some callbacks and read by
 * others, so the order in which the callbacks fire decides what the user sees.
 */
package live.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.util.AndroidUtils;
import com.welnetra.common.util.NetworkUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.CustomPopupWindow;
import com.hyphenate.chat.EMMessage;

import com.welnetra.common.app.BaseContext;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.DialogHelper.ButtonType;
import com.welnetra.common.util.DialogHelper.ClickCallback;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import commonbase.manager.ShareManager;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CustomWebView;
import com.welnetra.common.widget.CustomWebView.PageListener;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;
import com.welnetra.common.widget.CommonNavBar.OnNavBarClickListener;
import commonbase.widget.NavBarType;
import commonbase.widget.avlib.listener.PlayerControlListener;
import commonbase.widget.avlib.player.PhonePlayer;
import commonbase.widget.avlib.player.PlayerAction;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

import live.R;
import live.adapter.GoodsAdapter2;
import commonbase.bean.VideoInfo;
import live.widget.GoodsListListener;
import live.widget.InputDialog;

import org.json.JSONException;

/**
 * Acts as the single listener for player touches, player actions, nav bar clicks, web page events,
 * goods list clicks and input dialog sends, so every callback below can read and write the same
 * activity fields.
 */
public class VideoPlayerActivity extends BaseActivity implements View.OnTouchListener,
        PlayerControlListener, OnNavBarClickListener, PageListener, GoodsListListener {

    /**
     * The tick of playTimer is 1000 ms and the total is four ticks, so the timer runs 4000 ms.
     */
    private long tickMillis = 1000L;
    private long timerTotalMillis = tickMillis * 4;
    private CommonNavBar navBar;
    private CustomWebView webView;
    /**
     * Request code used to open the file chooser; onActivityResult passes a result to the web view
     * only when this code comes back.
     */
    private int shareRequestCode = 10001;
    private PhonePlayer player;
    /**
     * Last raw touch position. ACTION_MOVE resets it after each move, so every move is measured
     * from the previous event and not from the first touch.
     */
    private int downX;
    private int downY;

    /**
     * 是否拖动
     */
    private boolean dragged = false;

    /**
     * 是否为小屏幕
     */
    private boolean smallScreen = false;
    private GoodsAdapter2 goodsAdapter;
    CustomPopupWindow goodsPopup;
    /**
     * Cart page URL taken from the goods list response; it stays empty until loadGoodsList
     * succeeds.
     */
    private String cartUrl = "";

    /**
     * Read from the "intent_string" extra in initData and sent with the info, goods list and
     * heartbeat requests.
     */
    String videoId = "";
    /**
     * Makes sure playTimer starts only on the first onPlaying call, so the goods popup appears
     * once per activity and not after every rebuffer.
     */
    private boolean firstPlay = true;
    /**
     * The "have_goods" value from the video info. For SHOPHOME, "1" opens the store URL, any other
     * non-empty value opens the user URL, and an empty value does nothing.
     */
    private String goodsFlag;
    /**
     * Current password from "video_pwd". Submitting the same text again only shows a toast and
     * sends no request.
     */
    private String videoPassword = "";
    private ItemViewHolder passwordDialog;
    /**
     * Set after a successful setVideoPwd call; when it is set, exitPage reports RESULT_OK, but
     * only on the path where deviceFirst is false.
     */
    private boolean passwordChanged;
    private String newPassword = "";
    private VideoInfo videoInfo;
    private NetEntity shareInfo;
    private boolean deviceFirst;
    /**
     * isShare and message 2 set this to true, and each page start clears it; onPageLoaded shows
     * the right nav button only while it is false.
     */
    private boolean pageLoading;

    Handler handler = new Handler();
    /**
     * Identifies this viewer in heartbeat requests; it is built in initView.
     */
    String clientId;
    long heartbeatInterval = 20000;
    /**
     * Checked in the heartbeat response before rescheduling, so a response that arrives after
     * stopHeartbeat does not restart the loop.
     */
    boolean heartbeatStopped;

    private InputDialog inputDialog;
    /**
     * ACTION_UP ignores a tap that comes within 200 ms of the last stamped time. Goods item clicks
     * also stamp this time, so a player tap that follows within 200 ms is dropped.
     */
    private long lastClickTime;
    /**
     * Set by handleGoodsList from the size of "g_lists"; playTimer shows the goods popup only
     * while this is true.
     */
    boolean hasGoods;

    /**
     * What 1 opens the share sheet with the fields of shareInfo; what 2 only sets pageLoading.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1://分享
                    ShareManager.getInstance().share(VideoPlayerActivity.this,
                            MapUtils.getString(shareInfo.getResultMap(),"share_name"),
                            MapUtils.getString(shareInfo.getResultMap(),"share_explain"),
                            MapUtils.getString(shareInfo.getResultMap(),"share_image"),
                            MapUtils.getString(shareInfo.getResultMap(),"share_url"));
                    break;
                case 2://不为分享
                    pageLoading = true;
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected int setContentById() {
        return R.layout.activity_video_player;
    }

    @Override
    protected void initView() {
        // Nav bar and web view ids come from the shared common resource package, and the player
        // comes from this module's layout.
        navBar = (CommonNavBar) viewUtils.getView(com.lanmenex.commonbase.R.id.Browser_NavBar);
        webView = (CustomWebView) viewUtils.getView(com.lanmenex.commonbase.R.id.Browser_WV);
        navBar.setType(NavBarType.WEBVIEW);
        navBar.setOnNavBarClick(this);
        webView.attach(this, this);
        player = (PhonePlayer) viewUtils.getView(R.id.VideoPlayer_VP);
        player.setOnTouchListener(this);
        inputDialog = new InputDialog(this,R.style.InputDialog);
        inputDialog.setOnSendListener(this);
        // A logged-in user uses their user id. Otherwise the id is the current time in ms plus a
        // random number from 100000 to 999999, because nextInt(900000) gives 0..899999 and 100000
        // is added.
        clientId = AccountManager.getInstance().isLoggedIn()?AccountManager.getInstance().getUserId()+"":(System.currentTimeMillis()+(new Random().nextInt(900000)+100000))+"";
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        player.resumePlayback();
        // A recorded video (type 0) that is already loaded only refreshes its follow state without
        // restarting. On the first resume, or for live video, the info is fetched again, bound and
        // played, which also restarts the heartbeat that onStop stopped.
        if (videoInfo != null && videoInfo.getVideoType() == 0) {
            loadVideoInfo(false, false);
        } else {
            loadVideoInfo(true, true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        player.pausePlayback();
        // The heartbeat stops whenever the activity is hidden; only a later bindVideoInfo call for
        // live video starts it again.
        stopHeartbeat();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        player.release();
    }

    @Override
    protected void initData() {
        // initGoodsList must run before loadGoodsList, because the goods response writes into
        // goodsAdapter and goodsPopup. videoId must also be read before the request is sent.
        initGoodsList();
        videoId = getIntent().getStringExtra("intent_string");
        deviceFirst = getIntent().getBooleanExtra("deviceFirst",false);
        loadGoodsList();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.PopGoodsList_ShoppingCar) {//购物车
            addGoodsToCart();
        } else if (id == R.id.Password_Change) {//切换密码
            // Fills the dialog with a random five-digit password from 10000 to 99999
            // (nextInt(90000) plus 10000). Nothing is sent until the user submits.
            newPassword = (new SecureRandom().nextInt(90000) + 10000) + "";
            passwordDialog.setText(R.id.Password, newPassword);
        } else if (id == R.id.btn_true) {//提交
            DialogHelper.getInstance().dismiss();
            // The dialog is dismissed before the text is read; the holder still keeps its views,
            // so the text can be read afterwards.
            newPassword = passwordDialog.getText(R.id.Password).toString().trim();
            if (newPassword.equals(videoPassword)) {
                ToastUtils.show("口令更改成功");
                return;
            }
            setVideoPassword();
        } else if (id == R.id.btn_false) {//取消
            DialogHelper.getInstance().dismiss();
        }
    }

    @Override
    public void onProgress(WebView webView, int newProgress) {
        // Page progress is shown on a bar whose maximum is 100.
        viewUtils.setMaxAndProgress(com.lanmenex.commonbase.R.id.Browser_PB, newProgress, 100);
    }

    @Override
    public void onTitleReceived(WebView view, String title) {
        navBar.setTitle(title);
    }

    @Override
    public void onPageStart(WebView webView, String url, Bitmap facivon) {
        viewUtils.setVisible(com.lanmenex.commonbase.R.id.Browser_PB, true);
        viewUtils.setVisible(com.lanmenex.commonbase.R.id.Browser_PB, true);
        // Clearing the flag at each page start means a share state from an earlier page does not
        // hide the share button on the new one.
        pageLoading = false;
    }

    @Override
    public void onPageLoaded(WebView webView, String url) {
        viewUtils.setVisible(com.lanmenex.commonbase.R.id.Browser_PB, false);
        // The right nav button is changed only when the web view has history, which means the page
        // was reached by navigating inside the web view.
        if (this.webView.canGoBack()) {
            navBar.getViewHolder().setVisible(com.lanmenex.commonbase.R.id.NavBar_RightFirst,!pageLoading);
        }
    }

    @Override
    public void onPageFinishedError(WebView webView, String url) {
        viewUtils.setVisible(com.lanmenex.commonbase.R.id.Browser_PB, false);
        if (this.webView.canGoBack()) {
            // On a load error the second left button is hidden, again only when the web view has
            // history.
            navBar.getViewHolder().setVisible(com.lanmenex.commonbase.R.id.NavBar_LeftSecond, false);
        }

    }

    @Override
    public void onFileChooserOpen() {
        callSystemPhoto();
    }

    public void callSystemPhoto() {
        AndroidUtils.openFileChooser(this, shareRequestCode);
    }

    /**
     * Parses the share JSON into a fresh shareInfo and sends message 1 when a result map is
     * present, or message 2 otherwise. The dialog is opened through messageHandler, on the thread
     * that created the activity. pageLoading is set to true at once, whatever the outcome.
     */
    public void isShare(String shareInfo) {
        LogUtils.log("分享内容：" + shareInfo);
        pageLoading = true;
        if(!TextUtils.isEmpty(shareInfo)) {
            this.shareInfo = new NetEntity();
            try {
                this.shareInfo.setResultMap(JsonUtil.parseMap(shareInfo));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (this.shareInfo.getResultMap() != null) {
                messageHandler.sendEmptyMessage(1);
            }else {
                messageHandler.sendEmptyMessage(2);
            }
        }else {
            messageHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Passing true hides the right button and passing false shows it.
     */
    public void setNavRightVisible(boolean visible) {
        if(visible){
            navBar.getViewHolder().setVisible(com.lanmenex.commonbase.R.id.NavBar_RightFirst, false);
        }else{
            navBar.getViewHolder().setVisible(com.lanmenex.commonbase.R.id.NavBar_RightFirst,true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == shareRequestCode) {
            webView.handleFileResult(resultCode, data);
        }
    }

    @Override
    public void onNavBarClick(NavBarPosition action) {
        // LEFT_FIRST first steps back through web history while small, then restores full screen
        // while the player is visible, and otherwise exits. LEFT_SECOND skips the web history
        // step.
        switch (action) {
            case LEFT_FIRST:
                if (smallScreen && webView.canGoBack()) {
                    webView.goBack();
                } else if (smallScreen && player.getVisibility() == View.VISIBLE) {
                    setSmallScreen(false);
                } else {
                    AndroidUtils.hideSoftInput(this);
                    exitPage();
                }
                break;
            case LEFT_SECOND:
                if (smallScreen && player.getVisibility() == View.VISIBLE) {
                    setSmallScreen(false);
                } else {
                    AndroidUtils.hideSoftInput(this);
                    exitPage();
                }
                break;
            case RIGHT_FIRST:
                // Shares the data the page supplied through isShare, not the share fields of
                // videoInfo that the player's SHARE action uses.
                if(shareInfo!=null && shareInfo.getResultMap() !=null) {
                    ShareManager.getInstance().share(this, MapUtils.getString(shareInfo.getResultMap(),"share_name"),
                            MapUtils.getString(shareInfo.getResultMap(),"share_explain"),
                            MapUtils.getString(shareInfo.getResultMap(),"share_image"),
                            MapUtils.getString(shareInfo.getResultMap(),"share_url"));
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onPlayerAction(PlayerAction action) {
        switch (action) {
            case SHARE:
                share();
                break;
            case GOODS:
                // The popup opens at once; its list and cart badge update when the goods response
                // arrives.
                loadGoodsList();
                goodsPopup.showAtLocation(viewUtils.getRootView(), Gravity.BOTTOM, 0, 0);
                break;
            case COMMENT://评论
                LogUtils.log("videoID的值为"+videoId);
                startActivity(new Intent(this, LiveCommentActivity.class).putExtra("intent_bean", videoInfo));
                break;
            case COMMENT_LIVE:
                if(AccountManager.getInstance().checkLogin(this)) {
                    showInputDialog();//弹出输入聊天内容的dialog
                }
                break;
            case SHOPHOME:
                // Needs both videoInfo and goodsFlag from a finished bindVideoInfo; otherwise the
                // action is ignored without any message.
                if (videoInfo == null) {
                    return;
                }
                if (TextUtils.isEmpty(goodsFlag)) {
                    return;
                }

                if ("1".equals(goodsFlag)) {
                    if (TextUtils.isEmpty(videoInfo.getStoreUrl())) {
                        return;
                    }
                    if (player.getIsPlaying()) {
                        player.pausePlayback();
                    }
                    setSmallScreen(true);
                    webView.loadUrl(videoInfo.getStoreUrl());
                } else {
                    if (TextUtils.isEmpty(videoInfo.getUserUrl())) {
                        return;
                    }
                    if (player.getIsPlaying()) {
                        player.pausePlayback();
                    }
                    setSmallScreen(true);
                    webView.loadUrl(videoInfo.getUserUrl());
                }
                break;
            case FOLLOW:
                follow(1);
                break;
            case FINISH:
                AndroidUtils.hideSoftInput(this);
                exitPage();
                break;
            default:
                break;
        }
    }

    /**
     * Checks login first, and the loading dialog is dismissed in the callback. On success it marks
     * the anchor as followed. For live video it also sends a "FOLLOW" chat message carrying the
     * user's name to the chat room.
     */
    public void follow(int like) {
        if(AccountManager.getInstance().checkLogin(this)) {
            DialogHelper.getInstance().showLoading(this);
            ApiClient.getInstance().follow("Follow", AccountManager.getInstance().getUserId() +"", videoInfo.getAnchorId(),
                    "1",like+"","", new NetCallback[]{entity -> ApiClient.getInstance().handleResult(entity, result -> {
                        DialogHelper.getInstance().dismiss();
                        if (result != ResultCode.SUCCESS) {
                            toast(result.getMessage());
                            return;
                        }
                        toast(getString(R.string.Focus_on_success));
                        player.setAddAttention(true);
                        //如果是直播，发送聊天内容
                        if (videoInfo.getVideoType() == 1) {
                            EMMessage message = EMMessage.createTxtSendMessage("关注了主播", videoInfo.getChatRoomId());
                            message.setAttribute("USERNAME", MapUtils.getString(BaseContext.instance.getUserEntity().getResultMap(), "username"));
                            message.setAttribute("MSGTYPE", "FOLLOW");
                            player.chatRoomLayout.sendMessage(message);
                            player.setAddAttention(true);
                        }
                    })});
        }
    }

    @Override
    public void onAnchorExit() {
        // In small-screen mode only the player is hidden, so the web page stays usable; otherwise
        // the activity finishes. In both cases the heartbeat stops.
        DialogHelper.getInstance().showMessageDialog(this, getString(R.string.anchor_exit_live), getString(R.string.i_know), false, new ClickCallback() {
            @Override
            public void onClick(ButtonType v) {
                if (smallScreen) {
                    player.setVisibility(View.GONE);
                } else {
                    AndroidUtils.hideSoftInput(VideoPlayerActivity.this);
                    finish();
                }
                stopHeartbeat();
            }
        });
    }

    @Override
    public void onLoadFailed() {
        if(isFinishing()){
            return;
        }
        // The message asks the user to check the network when no network is available; otherwise
        // it reports a general video load failure.
        DialogHelper.getInstance().showMessageDialog(this, getString(!NetworkUtils.isNetworkAvailable(this) ? R.string.NetConnectFail_CheckNet : R.string.video_load_fail),
                getString(R.string.Shut_down), false, new ClickCallback() {
                    @Override
                    public void onClick(ButtonType v) {
                        if (smallScreen) {
                            player.setVisibility(View.GONE);
                        } else {
                            AndroidUtils.hideSoftInput(VideoPlayerActivity.this);
                            finish();
                        }
                stopHeartbeat();
                    }
                });

    }

    /**
     * The first tick fires right away with about 4000 ms left, and the next with about 3000 ms.
     * The window from 2900 to 3100 ms (4000 − 1100 and 4000 − 900) matches only that second tick,
     * so the popup opens about 1 s into playback and onFinish closes it about 3 s later.
     */
    CountDownTimer playTimer = new CountDownTimer(timerTotalMillis, tickMillis) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (millisUntilFinished >= timerTotalMillis - tickMillis * 1.1 & millisUntilFinished <= timerTotalMillis - tickMillis * 0.9) {
                if(isFinishing()){
                    playTimer.cancel();
                    return;
                }
                if (hasGoods)
                    goodsPopup.showAtLocation(viewUtils.getRootView(), Gravity.BOTTOM, 0, 0);
            }
        }

        @Override
        public void onFinish() {
            if(isFinishing()){
                return;
            }
            // Dismisses the popup even when it was never shown because hasGoods was false.
            goodsPopup.dismiss();
        }
    };

    @Override
    public void onPlayStopped() {
    }

    /**
     * Called when playback starts; thanks to firstPlay, only the first call starts the timer.
     */
    public void onPlaying() {
        if (firstPlay) {
            playTimer.start();
            LogUtils.log("playing");
            firstPlay = false;

        }
    }

    @Override
    public void onPasswordRequired() {
        showPasswordDialog();
    }

    public void cancelAppEdit() {

    }

    /**
     * Stretches the input dialog to the full display width and asks for the soft keyboard to show
     * as the dialog opens.
     */
    private void showInputDialog() {
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = inputDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕
        inputDialog.getWindow().setAttributes(p); // 设置生效
        inputDialog.setCancelable(true);//点击外面区域是否让dialog消失
        inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);//显示软键盘
        inputDialog.show();//显示对话框
    }

    /**
     * Moves the small player with the finger, keeps it inside the screen, and turns a tap into a
     * switch back to full screen. It always returns true, so the player consumes every touch
     * event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getRawX() - downX;
                int moveY = (int) event.getRawY() - downY;
                // In full screen, moves are consumed without moving the view.
                if (!!player.isFullScreen()) {
                    return true;
                }
                // A move of more than 20 px on either axis since the last event marks a drag, so
                // the following ACTION_UP does not count as a tap.
                if (Math.abs(moveX) > 20 || Math.abs(moveY) > 20) {
                    dragged = true;
                }

                int left = v.getLeft() + moveX;
                int bottom = v.getBottom() + moveY;
                int right = v.getRight() + moveX;
                int top = v.getTop() + moveY;

                if (left < 0) {
                    left = 0;
                    right = left + v.getWidth();
                }
                if (top < 0) {
                    top = 0;
                    bottom = top + v.getHeight();
                }
                // Example: on a screen 1080 px wide, a 300 px view moved to left 850 would end at
                // right 1150, so right is set to 1080 and left to 780.
                if (right > ScreenUtils.getScreenWidth(BaseContext.instance)) {
                    right = ScreenUtils.getScreenWidth(BaseContext.instance);
                    left = right - v.getWidth();
                }
                if (bottom > ScreenUtils.getScreenHeight(BaseContext.instance)) {
                    bottom = ScreenUtils.getScreenHeight(BaseContext.instance);
                    top = bottom - v.getHeight();
                }

                v.layout(left, top, right, bottom);
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                v.postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                // In full screen a tap does nothing here. Otherwise the keyboard is hidden, and an
                // undragged tap more than 200 ms after the last stamped time restores full screen.
                if (!player.isFullScreen()) {
                    hideInputDialog();//隐藏输入法
                    if (System.currentTimeMillis() - lastClickTime > 200) {//事件拦截
                        lastClickTime = System.currentTimeMillis();
                        if (!dragged) {
                            setSmallScreen(false);
                        }
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public void onNetEntity(NetEntity entity) {
        super.onNetEntity(entity);
        // The add-to-cart response updates the cart badge with "cartnums" and shows the server's
        // "info" text.
        if (entity.getTaskId().equals("ADDSHOPPINGCAR")) {
            goodsPopup.getHolder().setVisible(R.id.PopGoodsList_ShoppingCarCount, true);
            goodsPopup.getHolder().setText(R.id.PopGoodsList_ShoppingCarCount, MapUtils.getString(entity.getResultMap(), "cartnums"));

            toast(MapUtils.getString(entity.getResultMap(), "info"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key is handled, which ignores key repeats. It follows
        // the same order as LEFT_FIRST but stops playback before exiting, and returns true so the
        // system does not finish the activity itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (smallScreen && webView.canGoBack()) {
                webView.goBack();
            } else if (smallScreen && player.getVisibility() == View.VISIBLE) {
                setSmallScreen(false);
            } else {
                player.stopPlayback();
                exitPage();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With no videoInfo yet, it shows a failure toast and fetches the info again with needPlay
     * false, so a later tap can share.
     */
    private void share() {
        if (videoInfo != null) {
            ShareManager.getInstance().share(this, videoInfo.getShare_name(), videoInfo.getShare_explain(), videoInfo.getShare_image(), videoInfo.getShare_url());
        } else {
            toast(getString(R.string.Start_sharing_failure));
            loadVideoInfo(false, true);
        }
    }

    /**
     * Pauses playback, closes the popup, and shrinks the player before loading the cart page, so
     * the page is visible behind the small window.
     */
    private void addGoodsToCart() {
        if (player.getIsPlaying()) {
            player.pausePlayback();
        }
        goodsPopup.dismiss();
        setSmallScreen(true);
        webView.loadUrl(cartUrl);
    }

    private void initGoodsList() {
        goodsAdapter = new GoodsAdapter2(this);
        // The last argument makes the popup half the screen height.
        goodsPopup = new CustomPopupWindow(this, R.layout.pop_phoneplayer_goods, 0, -1, ScreenUtils.getScreenHeight(BaseContext.instance) / 2);
        goodsPopup.getHolder().setOnClickListener(R.id.PopGoodsList_ShoppingCar, this);
        RecyclerView recyclerView = (RecyclerView) goodsPopup.getHolder().getView(R.id.PopGoodsList_RecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(goodsAdapter);
        // Stamping lastClickTime blocks a player tap within 200 ms. The item's "url" then opens in
        // the web view behind the shrunken player.
        goodsAdapter.setOnItemClickListener(map -> {
            lastClickTime = System.currentTimeMillis();//此处添加该判断条件事件拦截
            if (player.getIsPlaying()) {
                player.pausePlayback();
            }
            goodsPopup.dismiss();
            setSmallScreen(true);
            webView.loadUrl(MapUtils.getString(map, "url"));
        });
    }

    /**
     * If needPlay is false, the player resumes at once. On SUCCESS, needToast true binds the full
     * info, and plays when needPlay is true; needToast false only updates the follow state from
     * "is_gz". On FAIL, only a needToast call shows a non-empty message, stops the heartbeat and
     * finishes.
     */
    private void loadVideoInfo(boolean needPlay, boolean needToast) {
        if (!needPlay) {
            player.resumePlayback();
        }
        ApiClient.getInstance().getVideoInfo("getVideoInfo", videoId, new NetCallback[]{entity -> ApiClient.getInstance().handleResult(entity, result -> {
            switch (result) {
                case SUCCESS:
                    if (needToast) {
                        bindVideoInfo(needPlay, entity.getResultMap());
                    } else {
                        player.setAddAttention("1".equals(MapUtils.getString(entity.getResultMap(), "is_gz")));
                    }
                    break;
                case FAIL:
                    if (needToast) {
                        if (!PhoneUtils.isEmpty(result.getMessage())) {
                            toast(result.getMessage());
                        }
                        stopHeartbeat();
                        finish();
                    }
                    break;
                default:
                    break;
            }
        })});
    }

    private void loadGoodsList() {
        ApiClient.getInstance().getBindGoodsList("getBindGoodsList", videoId, new NetCallback[]{entity -> ApiClient.getInstance().handleResult(entity, result -> {
            switch (result) {
                case SUCCESS:
                    handleGoodsList(entity);
                    break;
                case FAIL:
                    setGoodsListVisible(false);
                    break;
                default:
                    break;
            }
        })});
    }

    /**
     * The list panel is shown only when the adapter holds items. The cart badge is shown only when
     * "cartnums" is non-empty and above zero; for example, "3" shows the badge and "0" hides it.
     */
    private void handleGoodsList(NetEntity entity) {
        goodsAdapter.setData(MapUtils.getList(entity.getResultMap(), "g_lists"));
        cartUrl = MapUtils.getString(entity.getResultMap(), "cart_url");
        if (goodsAdapter.getDataCount() > 0) {
            setGoodsListVisible(true);
            String cartNums = MapUtils.getString(entity.getResultMap(), "cartnums");
            if (MapUtils.getList(entity.getResultMap(),"g_lists").size()>0){
                hasGoods = true;
            }else {
                hasGoods = false;
            }
            if (!PhoneUtils.isEmpty(cartNums) && Integer.parseInt(cartNums) > 0) {
                goodsPopup.getHolder().setVisible(R.id.PopGoodsList_ShoppingCarCount, true);
                goodsPopup.getHolder().setText(R.id.PopGoodsList_ShoppingCarCount, cartNums);

            } else {
                goodsPopup.getHolder().setVisible(R.id.PopGoodsList_ShoppingCarCount, false);
            }
        } else {
            setGoodsListVisible(false);
        }
    }

    /**
     * Replaces videoInfo with a new object each time. The type is set before the URL, because
     * getVideoType picks "rtmp_path" for live video (type 1) and "path" otherwise.
     */
    private void bindVideoInfo(boolean needPlay, Map<String, Object> map) {
        videoInfo = new VideoInfo();
        videoInfo.setUserId(AccountManager.getInstance().getUserId() + "");
        videoInfo.setType(MapUtils.getString(map, "type"));
        videoInfo.setUrl(MapUtils.getString(map, videoInfo.getVideoType() == 1 ? "rtmp_path" : "path"));
        videoInfo.setCameraId(MapUtils.getString(map, "id"));
        videoInfo.setTitle(MapUtils.getString(map, "name"));
        videoInfo.setAnchorName(MapUtils.getString(map, "username"));
        videoInfo.setPlatformType(MapUtils.getString(map, "mactype"));
        videoInfo.setChatRoomId(MapUtils.getString(map, "chat_room"));
        videoInfo.setAnchorTicket(MapUtils.getString(map, "userTicket"));
        videoInfo.setUserTicket(MapUtils.getString(BaseContext.instance.getUserEntity().getResultMap(), "userTicket"));
        videoInfo.setUserName(MapUtils.getString(BaseContext.instance.getUserEntity().getResultMap(), "username"));
        videoInfo.setViewNumber(MapUtils.getString(map, "view_num"));
        videoInfo.setIsCollection(MapUtils.getString(map, "is_collect"));
        videoInfo.setIsFollow(MapUtils.getString(map, "is_gz"));
        videoInfo.setHeadUrl(MapUtils.getString(map, "headimgurl"));
        videoInfo.setIs_store(MapUtils.getString(map, "is_store"));
        videoInfo.setHome_sort(MapUtils.getString(map, "store_id"));
        videoInfo.setStoreUrl(MapUtils.getString(map, "store_url"));
        videoInfo.setAnchorId(MapUtils.getString(map, "user_id"));
        videoInfo.setMacId(MapUtils.getString(map, "mac_id"));
        videoInfo.setUserUrl("http://shop.example/index.php/goods/index/expert_index?user_id=" + AccountManager.getInstance().getUserId() + "&follow_id=" + MapUtils.getString(map, "user_id"));
        videoInfo.setShare_name(MapUtils.getString(map, "share_name"));
        videoInfo.setShare_image(MapUtils.getString(map, "share_image"));
        videoInfo.setShare_url(MapUtils.getString(map, "share_url"));
        videoInfo.setShare_explain(MapUtils.getString(map, "share_explain"));
        videoInfo.setHavaGoods(MapUtils.getString(map, "have_goods"));
        videoInfo.setShopLogo(MapUtils.getString(map, "logo"));
        videoInfo.setShopName(MapUtils.getString(map, "shop_name"));
        videoInfo.setChat_flag(MapUtils.getString(map,"chat_flag"));

        videoPassword = MapUtils.getString(map, "video_pwd");
        if (needPlay) {
            player.playWithListener(videoInfo, smallScreen, this);
        }
        goodsFlag = MapUtils.getString(map, "have_goods");
        player.setGoodsButtonVisible("1".equals(goodsFlag));
        // The password button appears only for live video whose anchor is the current user, and
        // only when "is_pwd" is "1".
        if (videoInfo.getVideoType() == 1 && videoInfo.getUserId().equals(videoInfo.getAnchorId()) && "1".equals(MapUtils.getString(map, "is_pwd"))) {
            player.setPassWordShow(true);
        } else {
            player.setPassWordShow(false);
        }
        // Only live video starts the heartbeat; startHeartbeat first removes any pending run, so
        // binding twice does not start a second loop.
        if (videoInfo.getVideoType() == 1) {
            startHeartbeat();
        }
    }

    /**
     * Sends the text to the chat room through the player's chat layout, then saves it on the
     * server with the message time, sender and receiver. The save response is ignored.
     */
    private void sendChatMessage(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, videoInfo.getChatRoomId());
        message.setAttribute("USERNAME", MapUtils.getString(BaseContext.instance.getUserEntity().getResultMap(), "username"));
        player.chatRoomLayout.sendMessage(message);
        ApiClient.getInstance().saveChat("savaChat", videoInfo.getMacId(), videoInfo.getCameraId(), MapUtils.getString(BaseContext.instance.getUserEntity().getResultMap(), "username"), content, message.getMsgTime() + "", message.getFrom(), message.getTo(), new NetCallback[]{entity -> {
        }});
    }

    /**
     * Shows the list, cart button and badge, or instead the empty-goods view; the two states
     * exclude each other.
     */
    private void setGoodsListVisible(boolean visible) {
        goodsPopup.getHolder().setVisible(R.id.PopGoodsList_RecyclerView, visible);
        goodsPopup.getHolder().setVisible(R.id.PopGoodsList_NOGoods, !visible);
        goodsPopup.getHolder().setVisible(R.id.PopGoodsList_ShoppingCar, visible);
        goodsPopup.getHolder().setVisible(R.id.PopGoodsList_ShoppingCarCount, visible);
    }

    private void hideInputDialog() {
        AndroidUtils.hideSoftInput(this);
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.hideDialog();
        }
    }

    /**
     * When shrinking, full screen is left first and, 100 ms later, the player gets 120×160 dp with
     * a 50 dp top margin, aligned right (at density 3 that is 360×480 px with a 150 px margin).
     * When growing, the order is reversed: match-parent params first, then full screen after 100
     * ms.
     */
    private void setSmallScreen(boolean isSmall) {
        smallScreen = isSmall;
        LogUtils.log("切换大小：" + isSmall);
        if (isSmall) {
            player.setFullScreen(!true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(BaseContext.instance, 120F), ScreenUtils.dip2px(BaseContext.instance, 160F));
                    videoParams.setMargins(0, ScreenUtils.dip2px(BaseContext.instance, 50F), 0, 0);
                    videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    player.setLayoutParams(videoParams);
                }
            }, 100);
        } else {
            RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            videoParams.setMargins(0, 0, 0, 0);
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            player.setLayoutParams(videoParams);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.setFullScreen(!false);
                }
            }, 100);
        }
    }

    /**
     * 退出页面
     */
    public void exitPage() {
        // Both paths stop playback and finish. RESULT_OK is set only when deviceFirst is false and
        // the password changed, and the heartbeat stops after either path.
        if(deviceFirst){
            player.stopPlayback();
            finish();
        } else {
            player.stopPlayback();
            if (passwordChanged) {
                setResult(RESULT_OK);
            }
            finish();
        }
        stopHeartbeat();
    }

    @Override
    public void onSendMessage(String content) {
        sendChatMessage(content);
    }

    /**
     * Builds a new dialog view each time it is shown, filled with the current password. Its three
     * buttons are handled in onClick.
     */
    private void showPasswordDialog() {
        passwordDialog = ItemViewHolder.create(this, R.layout.dialog_video_password);
        passwordDialog.setOnClickListener(R.id.Password_Change, this);
        passwordDialog.setOnClickListener(R.id.btn_true, this);
        passwordDialog.setOnClickListener(R.id.btn_false, this);
        passwordDialog.setText(R.id.Password, videoPassword);
        DialogHelper.getInstance().createDialog(this, passwordDialog.getRootView()).show();
    }

    private void setVideoPassword() {
        // On success it records the change and adopts newPassword as the current password; the
        // server message is shown as a toast whatever the result.
        ApiClient.getInstance().setVideoPwd("setVideoPwd", videoInfo.getCameraId(), newPassword, new NetCallback[]{entity -> ApiClient.getInstance().handleResult(entity, result -> {
            if (result == ResultCode.SUCCESS) {
                passwordChanged = true;
                videoPassword = newPassword;
            }
            toast(result.getMessage());
        })});
    }

    /**
     * The flag is cleared before posting; otherwise the first response would not reschedule.
     * Removing callbacks first means only one loop runs.
     */
    public void startHeartbeat() {
        heartbeatStopped = false;
        handler.removeCallbacks(heartbeatTask);
        handler.post(heartbeatTask);
    }

    /**
     * The flag is set before any early return, so a request already in flight still will not
     * reschedule, even when videoInfo is null and the pending run is not removed.
     */
    public void stopHeartbeat() {
        heartbeatStopped = true;
        if (videoInfo == null || handler == null) {
            return;
        }
        if (videoInfo.getVideoType() == 1) {
            handler.removeCallbacks(heartbeatTask);
        }
    }

    /**
     * Sends one heartbeat with videoId and clientId. Whatever the response, it reschedules itself
     * heartbeatInterval (20000 ms) later unless stopped, so the gap is measured from each
     * response. Inside the lambda, this refers to this Runnable.
     */
    Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            ApiClient.getInstance().liveHeartbeat("LiveHeardbeat", videoId, clientId, new NetCallback[]{entity -> {
                if (!heartbeatStopped) {
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, heartbeatInterval);
                }
            }});
        }
    };
}
