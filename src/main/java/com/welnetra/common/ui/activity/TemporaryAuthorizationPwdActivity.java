/*
 * Lists the temporary passwords of one lock in a pull-to-refresh list and lets the user share, add
 * or delete them. initViews resolves the two device ids, builds the adapter and sets up WeChat and
 * the clipboard. onResume rebinds the list through loadPasswordList on every return to the screen.
 * The nav bar's right text opens a popup that adds a password in AddTemporaryPasswordActivity or
 * deletes them all. The adapter calls back onShare, which sends the password text through WeChat
 * or copies it to the clipboard.
 */
package com.welnetra.common.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welnetra.common.R;
import com.welnetra.common.adapter.TempPasswordAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.Map;

/**
 * 描   述: 临时授权密码
 */
public class TemporaryAuthorizationPwdActivity extends BaseActivity implements TempPasswordAdapter.OnPasswordShareListener {

    /**
     * The full class name serves as the request tag for the delete call and as the list's title
     * parameter.
     */
    private static final String TAG = TemporaryAuthorizationPwdActivity.class.getName();
    private UniversalRVWithPullToRefresh listView;
    /**
     * Replaced on every showPopupMenu call; onClick dismisses it, and its items only exist inside
     * the popup, so it is set whenever they are tapped.
     */
    private PopupWindow popupWindow;
    /**
     * After initViews this holds the device_id extra when one was passed, otherwise the
     * intent_bean extra.
     */
    private String deviceId;
    private TempPasswordAdapter adapter;
    // 微信分享
    private IWXAPI wxApi;
    // 剪切板
    private ClipboardManager clipboard;
    /**
     * 副ID
     */
    private String secondaryId;

    /**
     * 初始化TransactionId
     *
     * @param type 微信分享类型
     * @return TransactionId
     */
    private String buildTransactionId(String type) {
        // A null type gives only the current millisecond count, while "text" gives "text" followed
        // by that count, so two calls within the same millisecond produce the same id.
        return (null == type) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    /**
     * 删除密码
     */
    private void deletePasswords() {
        // On success the whole list refreshes through startRefresh; otherwise the server message
        // is toasted. The loading dialog is dismissed in both cases.
        DialogHelper.getInstance().showLoadingDialog(this);
        ApiClient.getInstance().updateShareItem(TAG, deviceId, null, (resultEntity) -> {
            ApiClient.getInstance().deliverResult(resultEntity, resultCode -> {
                DialogHelper.getInstance().dismissDialog();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    listView.startRefresh();
                } else {
                    ToastUtils.show(resultCode.getMessage());
                }
            });
        });
    }

    private void initNavBar() {

        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setIconTextAndTitle(R.drawable.select_btn_nav_back, getString(R.string.admin), getString(R.string.temporary_password));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                // Back always returns RESULT_OK to the caller.
                setResult(RESULT_OK);
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                showPopupMenu();
            }
        });

    }

    private void showPopupMenu() {

        View popupMenu = LayoutInflater.from(this).inflate(R.layout.door_lock_popup_view, null);
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupMenu);
        popupWindow.setWidth(ScreenUtils.dpToPx(this, 160));
        // The popup is 116 dp tall, shorter than the three-item menu in TempPasswordActivity,
        // because this layout holds the add and delete items.
        popupWindow.setHeight(ScreenUtils.dpToPx(this, 116));
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupMenu.findViewById(R.id.tv_add_new_password).setOnClickListener(this);
        popupMenu.findViewById(R.id.tv_del_password).setOnClickListener(this);

        // The window dims to half opacity while the popup shows and returns to full opacity on any
        // dismissal.
        popupWindow.setOnDismissListener(() -> setWindowAlpha(1.0f));
        setWindowAlpha(0.5f);
        popupWindow.showAsDropDown(viewFinder.getView(R.id.CommonNavBar), ScreenUtils.dpToPx(this, -10), 0, 5);
    }

    /**
     * 加载列表
     */
    private void loadPasswordList() {

        // Built anew on each resume. It passes ApiClient's lockPasswordBaseUrl, a query built from
        // both ids, the strings "data" and "page", the TAG title and a visible footer.
        ListParams params = new ListParams();
        params.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA_PWD);
        params.setMessage(ApiClient.getInstance().lockPasswordBaseUrl);
        params.setExtras(ApiClient.getInstance().buildSensorQuery(deviceId, secondaryId));
        params.setTexts("data");
        params.setHint("page");
        params.setTitle(TAG);
        params.setShowFooter(true);

        // Each result entity handed to the options callback stops playback.
        params.setOptions(entity -> stopPlayback());

        registerMediaListener();

        // The same adapter from initViews is rebound each time, so its share listener stays
        // attached.
        listView.bindAdapter(params, adapter);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = this.getWindow()
                .getAttributes();
        layoutParams.alpha = alpha;
        this.getWindow().setAttributes(layoutParams);
    }

    /**
     * 调用微信分享
     *
     * @param content 分享内容
     */
    private void shareToWeChat(String content) {
        WXTextObject textObj = new WXTextObject();
        // The same text fills both the text object and the message description.
        textObj.text = content;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("text");
        req.message = msg;
        req.scene = 0;
        wxApi.sendReq(req);
    }

    @Override
    protected void initViews() {

        // When a device_id extra exists the two values trade places: extras intent_bean=A and
        // device_id=B give deviceId B and secondaryId A. Without device_id, deviceId stays A and
        // secondaryId stays null.
        deviceId = getIntent().getStringExtra("intent_bean");
        secondaryId = getIntent().getStringExtra("device_id");
        if (secondaryId != null) {
            String tempId = deviceId;
            deviceId = secondaryId;
            secondaryId = tempId;
        }

        initNavBar();

        listView = viewFinder.getView(R.id.recycler_view);
        // Built after the swap, so the adapter and every later request use the resolved deviceId.
        adapter = new TempPasswordAdapter(this, deviceId);
        adapter.setShareListener(this);

        // 微信分享
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // 剪切板
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_temporary_authorization_password;
    }

    @Override
    protected void initWindow() {
        super.initWindow();

        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    @Override
    public void onShare(View v, Map<String, Object> map) {
        final int checkedIds = v.getId();
        String password = (String) map.get("password");
        // The password, date and time come from the row's map. A missing entry appears in the text
        // as "null", and a non-String password value makes the cast throw.
        final String content = getString(R.string.open_door_lock_password) + password
                + " ,有效时间: " + map.get("date") + " " + map.get("time");
        if (checkedIds == R.id.tv_wechat_share) {
            // shareApi comes from the base class; if WeChat is not installed, the method toasts
            // and returns before any request is built.
            if (!shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                ToastUtils.show(getResources().getString(R.string.uninstall_wechat));
                return;
            }
            shareToWeChat(content);
        } else if (checkedIds == R.id.tv_copy_content) {
            // The clip carries the same text as the WeChat message, under the label "text".
            ClipData clipData = ClipData.newPlainText("text", content);
            clipboard.setPrimaryClip(clipData);
            ToastUtils.show("复制成功！");
        }
    }

    @Override
    public void onClick(View v) {
        // Both items dismiss the popup after acting; the delete item does so while its request is
        // still pending.
        if (v.getId() == R.id.tv_add_new_password) {
            Intent intent = new Intent(this, AddTemporaryPasswordActivity.class);
            intent.putExtra("intent_bean", deviceId);
            startActivity(intent);
            popupWindow.dismiss();
        } else if (v.getId() == R.id.tv_del_password) {
            deletePasswords();
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes a password added in AddTemporaryPasswordActivity show up
        // when the user comes back.
        loadPasswordList();
    }
}
