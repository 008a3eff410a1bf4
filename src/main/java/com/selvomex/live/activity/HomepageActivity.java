/*
 * Shows a user's profile page: avatar with a blurred copy as background, follow and fan counts, a
 * button that either toggles following or shows verification state, and a two-column
 * pull-to-refresh grid, plus a popup menu for blocking when another user's page is open. Each
 * onResume reads the account from the intent and maps the signed-in user's own account to an empty
 * string. It then builds the nav bar, builds the popup for another user only, requests the profile
 * and binds the list. The profile response fills userAccount-dependent state (isHost, isFocused,
 * verifyStatus, verifyReason) that onClick later uses to decide what the tv_Verified button does.
 * The block button's tag holds the last known block flag, 0 or 1, which drives both the confirm
 * dialog's text and the value updateBlockStatus sends.
 */
package com.selvomex.live.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.base.ItemClickListener;
import com.welnetra.common.util.BlurUtils;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.ImageLoader;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.selvomex.live.R;
import com.selvomex.live.adapter.LiveItemAdapter;

import java.util.Map;

/**
 * ItemClickListener's two callbacks are empty here, so long or short taps reported through it do
 * nothing; clicks on the page's own views arrive through onClick instead.
 */
public class HomepageActivity extends BaseActivity implements ItemClickListener {
    private static final String TAG = HomepageActivity.class.getName();
    private CommonNavBar navBar;
    private TextView blockButton;
    private PopupWindow popupWindow;
    /**
     * An empty userAccount means the signed-in user's own page, otherwise another user's account;
     * focusAction is the "1" or "0" string sent to followUser.
     */
    private String userAccount, focusAction;
    /**
     * Copied from the profile response: isHost 0 makes tv_Verified a follow toggle, any other
     * value makes it show verifyStatus.
     */
    private int isHost, verifyStatus, isFocused;
    private ImageView headImage, bgImage;
    private LiveItemAdapter listAdapter;
    private ListParams listHelper;
    private UniversalRVWithPullToRefresh userList;
    private String verifyReason;
    private RelativeLayout bgLayout;

    /**
     * Dims or restores the whole activity window through its layout params: 0.5 while the popup is
     * open, 1 again from the popup's dismiss listener.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getWindow()
                .getAttributes();
        layoutParams.alpha = alpha;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Needs popupWindow from initPopupWindow, which onResume builds only for another user's page,
     * the same case in which the nav bar shows the more icon and the click handler calls this; the
     * dropdown is shifted 12dp left of the nav bar.
     */
    private void showPopupMenu() {
        setWindowAlpha(0.5f);
        popupWindow.showAsDropDown(viewHolder.getView(R.id.CommonNavBar), ScreenUtils.dpToPx(this, -12.0f), 0, 5);
    }

    /**
     * Tag 1 means already blocked, so the dialog offers to unblock with no tips text; tag 0 asks
     * to block and shows tips. Confirming with the right button sends the flipped flag, for
     * example tag 0 sends type 1.
     */
    private void showBlockConfirm() {
        DialogHelper.getInstance()
                .showConfirmDialog(
                        this,
                        (int) blockButton.getTag() == 1
                                ? getResources().getString(R.string.cancel_confirm_block)
                                : getResources().getString(R.string.confirm_block),
                        (int) blockButton.getTag() == 1 ? "" : getResources().getString(R.string.confirm_block_tips),
                        getResources().getString(R.string.setting_sign_out_cancel),
                        getResources().getString(R.string.Common_btn_Sure),
                        false, buttonType -> {
                            if (buttonType == DialogHelper.ButtonType.RIGHT)
                                updateBlockStatus(userAccount, (int) blockButton.getTag() == 0 ? 1 : 0);
                        }
                );
    }

    /**
     * Used for verifyStatus 3: the server's rejection reason is the message, and the right button
     * reopens verification.
     */
    private void showRecertifyConfirm() {
        DialogHelper.getInstance()
                .showConfirmMessage(
                        this,
                        verifyReason,
                        getResources().getString(R.string.setting_sign_out_cancel),
                        getResources().getString(R.string.recertification),
                        false, buttonType -> {
                            if (buttonType == DialogHelper.ButtonType.RIGHT)
                                openVerifiedPage();
                        }
                );
    }

    private void openVerifiedPage() {
        Intent intent = new Intent(this, VerifiedActivity.class);
        // Differs from LiveBroadcastActivity's openVerifiedPage only in passing IS_HOME true.
        intent.putExtra("IS_HOME", true);
        startActivity(intent);
    }

    /**
     * Sends type 1 to block or 0 to unblock, with a loading dialog until the reply. On success the
     * server's data.block, not the requested type, becomes the new tag and label, so the UI
     * follows what the server reports; on failure the tag stays unchanged and the message is
     * toasted.
     */
    private void updateBlockStatus(final String user_account, final int type) {
        DialogHelper.getInstance().showLoadingDialog(this);
        ApiClient.getInstance().blockUser(TAG, user_account, type,
                res -> ApiClient.getInstance()
                        .deliverResult(res, resultCode -> {
                            DialogHelper.getInstance().dismissDialog();
                            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                                Map<String, Object> map = MapUtils.getMap(res.getResultMap(), "data");
                                blockButton.setTag(map.get("block"));
                                blockButton.setText(getString((int) map.get("block") == 0 ? R.string.block : R.string.not_block));
                                if ((int) map.get("block") == 0)
                                    showToast(getString(R.string.blacklist_canceled_successfully));
                                else
                                    showToast(getString(R.string.blacklist_added_successfully));
                            } else {
                                showToast(resultCode.getMessage());

                            }
                        })
        );
    }

    /**
     * The response's data map values auth, host, focus and block are cast straight to int and
     * reason to String, so each key must arrive with that type; any non-success code only shows
     * its message.
     */
    private void loadUserInfo(final String user_account) {

        DialogHelper.getInstance().showLoadingDialog(this);
        ApiClient.getInstance().queryUserFollow(TAG,
                user_account,
                res -> ApiClient.getInstance()
                        .deliverResult(res, resultCode -> {
                            DialogHelper.getInstance().dismissDialog();
                            switch (resultCode) {
                                case SUCCESS:
                                    viewHolder.setVisible(R.id.tv_Verified, true);
                                    Map<String, Object> map = MapUtils.getMap(res.getResultMap(), "data");
                                    verifyStatus = (int) map.get("auth");
                                    verifyReason = (String) map.get("reason");
                                    // Image work is skipped once the activity is finishing, since
                                    // the reply can arrive after the page was closed.
                                    if (!isFinishing()) {
                                        ImageLoader.loadImage(headImage, map.get("profile"));
                                        // With no profile URL the background falls back to the
                                        // default head icon; otherwise the blurred load below
                                        // replaces it with the avatar blurred at radius 10.
                                        if (StringChecks.isEmptyOrNullString((String) map.get("profile"))) {
                                            bgImage.setImageResource(R.drawable.me_icon_headportrait);
                                        }
                                        ImageLoader.loadBitmapCallback(this, map.get("profile")+"", resource ->{
                                            Bitmap mBitmap = BlurUtils.blurBitmap(this, resource,10.0f);
                                            bgImage.setImageBitmap(mBitmap);
                                        });
                                    }

                                    viewHolder.setText(R.id.tv_user_name, (String) map.get("nickname"));
                                    viewHolder.setText(R.id.tv_device_num, getString(R.string.live_id, map.get("live_id")));
                                    isHost = (int) map.get("host");
                                    isFocused = (int) map.get("focus");
                                    // Non-host: label shows attention or already_attention from
                                    // isFocused. Host: 1 audit, 2 verified, 3 forbid, any other
                                    // value not_verified.
                                    if (isHost == 0) {
                                        if (isFocused == 0)
                                            viewHolder.setText(R.id.tv_Verified, getString(R.string.attention));
                                        else
                                            viewHolder.setText(R.id.tv_Verified, getString(R.string.already_attention));
                                    } else {
                                        viewHolder.setText(R.id.tv_Verified, 1 == verifyStatus ? getString(R.string.audit) : 2 == verifyStatus ? getString(R.string.verified) : getString(3 == verifyStatus ? R.string.forbid : R.string.not_verified));
                                        // Enabled for 0, 2 and 3, the statuses onClick acts on; 1
                                        // (under review) and unknown values leave the button
                                        // disabled.
                                        viewHolder.setEnabled(R.id.tv_Verified, 0 == verifyStatus || 2 == verifyStatus || 3 == verifyStatus);
                                    }
                                    viewHolder.setText(R.id.tv_attention_num, String.valueOf(map.get("follows")));
                                    viewHolder.setText(R.id.tv_fans_num, String.valueOf(map.get("fans")));
                                    viewHolder.setText(R.id.like_number, String.valueOf(map.get("favour")));
                                    // The block button exists only when the popup was built for
                                    // another user, so the block flag is applied only then.
                                    if (!StringChecks.isEmptyOrNullString(user_account)&&blockButton!=null) {
                                        blockButton.setTag(map.get("block"));
                                        blockButton.setText(getString((int) map.get("block") == 0 ? R.string.block : R.string.not_block));
                                    }
                                    break;
                                default:
                                    showToast(resultCode.getMessage());
                                    break;
                            }
                        })
        );
    }

    private void initNavBar() {
        navBar = (CommonNavBar) viewHolder.getView(R.id.CommonNavBar);
        // Resource 0 for the right icon leaves it blank on the own page, so only another user's
        // page gets the more menu.
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back_white, StringChecks.isEmptyOrNullString(userAccount) ? 0 : R.drawable.select_btn_nav_more, "");
        navBar.setBG(R.color.transparent);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) navBar.getLayoutParams();
        // initWindow makes the status bar transparent and immersive, so the nav bar is pushed down
        // by the status bar height to stay below it.
        lp.topMargin = BaseActivity.getStatusBarHeight(this);
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                if (!StringChecks.isEmptyOrNullString(userAccount))
                    showPopupMenu();
            }
        });
    }

    /**
     * A 160dp-wide dropdown with a transparent background; outside-touchable plus focusable let a
     * tap outside close it, and every dismissal restores window alpha to 1. Both menu entries send
     * clicks to onClick.
     */
    private void initPopupWindow() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_live_view, null);
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(
                ScreenUtils.dpToPx(this, 160.0f));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        blockButton = (TextView) popupView.findViewById(R.id.tv_block);
        blockButton.setOnClickListener(this);
        popupView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        popupWindow.setOnDismissListener(() -> setWindowAlpha(1f));
    }

    /**
     * Configures the pull-to-refresh list: setMessage gets the room list URL, setExtras the
     * parameters built from userAccount, and "data" and "page" go through setTexts and setHint.
     * The result callback stops playback and only reports failures.
     */
    private void initUserList() {
        listHelper = new ListParams();
        listHelper.setMessage(ApiClient.getInstance().activeTencRoomUrl);
        listHelper.setExtras(ApiClient.getInstance().buildUserParams(userAccount));
        listHelper.setEmptyStyle(EmptyLayout.EmptyType.NO_LIVE_DYNAMIC);
        listHelper.setTexts("data");
        listHelper.setTitle(TAG);
        listHelper.setShowFooter(false);
        listHelper.setHint("page");
        listAdapter = new LiveItemAdapter(this);
        listAdapter.setSortOrder(this);
        listHelper.setOptions(res -> {
            stopPlayback();
            ApiClient.getInstance().deliverResult(res, resultCode -> {
                if (resultCode != ApiResult.ResultCode.SUCCESS)
                    showToast(resultCode.getMessage());
            });
        });
        // Two columns per row.
        userList.bindAdapterWithLayout(listHelper, listAdapter, new GridLayoutManager(this, 2));
    }

    /**
     * Sends the opposite of isFocused: 0 sends "1", anything else sends "0". On success the
     * reply's focus field, not the request, sets isFocused, label and toast; only SUCCESS and FAIL
     * are handled, other codes just close the loading dialog.
     */
    public void toggleAttention() {
        DialogHelper.getInstance().showLoadingDialog(this);
        if (isFocused == 0)
            focusAction = "1";
        else
            focusAction = "0";
        ApiClient.getInstance()
                .followUser(TAG, userAccount, focusAction, res -> {
                    ApiClient.getInstance()
                            .deliverResult(res, resultCode -> {
                                DialogHelper.getInstance().dismissDialog();
                                switch (resultCode) {
                                    case SUCCESS:
                                        focusAction = "";
                                        if (MapUtils.getString(res.getResultMap(), "focus").equals("0")) {
                                            showToast(getString(R.string.cancel_attention_success));
                                            viewHolder.setText(R.id.tv_Verified, getString(R.string.attention));
                                            isFocused = 0;
                                        } else {
                                            isFocused = 1;
                                            viewHolder.setText(R.id.tv_Verified, getString(R.string.already_attention));
                                            showToast(getString(R.string.attention_success));
                                        }
                                        break;
                                    case FAIL:
                                        showToast(resultCode.getMessage());
                                        break;
                                }
                            });
                });
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homepage;
    }

    @Override
    protected void initView() {
        // Views are looked up once here; onResume's later calls rely on headImage, bgImage and
        // userList being set.
        headImage = (ImageView) viewHolder.getView(R.id.iv_mine_image);
        bgLayout = (RelativeLayout) viewHolder.getView(R.id.rl_bg);
        bgImage = (ImageView) viewHolder.getView(R.id.iv_bg);
        userList = (UniversalRVWithPullToRefresh) viewHolder.getView(R.id.recycle_list);
        viewHolder.setOnClickListener(R.id.ll_live_service, this);
        viewHolder.setOnClickListener(R.id.tv_Verified, this);
        viewHolder.setOnClickListener(R.id.tv_attention, this);
        viewHolder.setOnClickListener(R.id.tv_attention_num, this);
        // tv_attention and tv_attention_num lead to the same screen, as do tv_fans and
        // tv_fans_num.
        viewHolder.setOnClickListener(R.id.tv_fans, this);
        viewHolder.setOnClickListener(R.id.tv_fans_num, this);
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        // Lets the blurred background draw behind the status bar; initNavBar adds the top margin
        // that compensates.
        setStatusBarColor(R.color.transparent);
        ScreenUtils.setImmersiveStatusBar(this);
    }

    /**
     * All loading is done in onResume instead, so the profile and list refresh every time the page
     * comes back to the front.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ll_live_service) {
            String flowUrl = ApiClient.getInstance().flowUrl;
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", flowUrl);
            startActivity(intent);

        } else if (i == R.id.tv_Verified) {
            // Non-host toggles following. Host: status 0 opens verification, 2 opens
            // RealNameAuthActivity, 3 shows the rejection reason with a retry, and 1 does nothing.
            if (isHost == 0)
                toggleAttention();
            else {
                if (verifyStatus == 0)
                    openVerifiedPage();
                else if (verifyStatus == 2)
                    viewHolder.startActivity(this, RealNameAuthActivity.class);
                else if (verifyStatus == 3)
                    showRecertifyConfirm();
            }

        } else if (i == R.id.tv_block) {
            // Dismissing first also restores the window alpha before the confirm dialog appears.
            popupWindow.dismiss();
            showBlockConfirm();

        } else if (i == R.id.tv_cancel) {
            popupWindow.dismiss();

        } else if (i == R.id.tv_attention || i == R.id.tv_attention_num) {
            Intent intent = new Intent(this, FansActivity.class);
            intent.putExtra("user_account", userAccount);
            // The follows pair passes ACTION_TYPE 1 and the fans pair below passes 0, both with
            // the page's account.
            intent.putExtra("ACTION_TYPE", 1);
            startActivity(intent);

        } else if (i == R.id.tv_fans || i == R.id.tv_fans_num) {
            Intent intent = new Intent(this, FansActivity.class);
            intent.putExtra("user_account", userAccount);
            intent.putExtra("ACTION_TYPE", 0);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the extra is missing, userAccount keeps whatever value it had before.
        String user_account = getIntent().getStringExtra("user_account");
        // The signed-in user's own page is shown with an empty account
        if (!TextUtils.isEmpty(user_account))
            if (AccountManager.getInstance().isCurrentUser(user_account))
                userAccount = "";
            else
                userAccount = user_account;
        initNavBar();
        // Matches initNavBar: the popup, and with it blockButton, exists only for another user's
        // page.
        if (!StringChecks.isEmptyOrNullString(userAccount))
            initPopupWindow();
        loadUserInfo(userAccount);
        // Runs after loadUserInfo starts, so the list request uses the userAccount already
        // resolved above.
        initUserList();
    }
}
