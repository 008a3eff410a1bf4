/*
 * Shows a merchant's shop dashboard and opens its management pages in BrowserActivity.
 * loadShopUser fetches the user_id and then calls loadShopStats, which fills the counters, shop
 * name and logo. It also stores the name, logo URL, verify status and user id in fields. onClick
 * reads those fields to build share text and page URLs, and serves both the dashboard buttons and
 * the buttons of the share dialog built by showShareDialog. Pull-to-refresh repeats the full
 * two-step load, while becoming visible again repeats only loadShopStats with the user id already
 * held.
 */
package com.welnetra.common.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DensityUtils;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.HomeActivity;

import java.util.Map;

public class MallFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * Cached in initViews and used as the context for the share dialog, the clipboard, the share
     * action and the share listener's toasts.
     */
    private Activity activity;

    private SwipeRefreshLayout refreshLayout;
    private ImageView shopLogo;
    /**
     * Set only by a successful loadShopUser. loadShopStats and the share link both use it.
     */
    private String userId;
    private String shopLogoUrl;
    private String shopName;
    /**
     * Read from the store map. The add-goods button proceeds only when it is "1", and the goods
     * URLs append it.
     */
    private String verifyStatus;
    private String transValue;
    private String todayView;
    private String orderDone;
    private String paidCount;
    private String deliverCount;
    private String completedCount;
    private String sellingCount;
    private String onlineCount;
    private Dialog shareDialog;          //分享弹出框
    private ClipboardManager clipboardManager;
    /**
     * Chosen by shareWeb from its platform string. A string other than the two it checks keeps the
     * previous value.
     */
    private SHARE_MEDIA shareMedia;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mall_new;
    }

    @Override
    protected void initViews() {
        // The system UI flags are applied when the views are built and again on each reshow in
        // onHiddenChanged.
        if (getActivity() != null) ((HomeActivity) getActivity()).setSystemUiFlags(8192);
        activity = getActivity();
        refreshLayout = (SwipeRefreshLayout) viewHolder.getView(R.id.srl_mall);

        shopLogo = (ImageView) viewHolder.getView(R.id.iv_mall_shop_logo);
        shopLogo.setOnClickListener(this);
        viewHolder.getView(R.id.iv_mall_share).setOnClickListener(this);
        viewHolder.getView(R.id.ll_banner_manage).setOnClickListener(this);
        viewHolder.getView(R.id.tv_all_order).setOnClickListener(this);
        viewHolder.getView(R.id.ll_wait_pay_order).setOnClickListener(this);
        viewHolder.getView(R.id.ll_wait_send_order).setOnClickListener(this);
        viewHolder.getView(R.id.ll_finish_order).setOnClickListener(this);
        viewHolder.getView(R.id.tv_all_good).setOnClickListener(this);
        viewHolder.getView(R.id.ll_selling).setOnClickListener(this);
        viewHolder.getView(R.id.ll_pull_down).setOnClickListener(this);
        viewHolder.getView(R.id.ll_add_good).setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh also asks the activity to check the auth status, then reloads the user
                // and the stats.
                if (getActivity() != null) ((HomeActivity) getActivity()).checkAuthStatus();
                loadShopUser();
            }
        });

        // The first two-step load starts as soon as the buttons are wired, without waiting for a
        // refresh gesture.
        loadShopUser();
    }

    @Override
    protected void initData(){
    }

    private void loadShopUser() {
        // The stats request needs userId, so it is started only from the success case of this
        // callback.
        ApiClient.getInstance().fetchRecords("MallFragment2", entity -> ApiClient.getInstance().deliverResult(entity, code -> {
            LogUtils.debug("MallFragment2" + entity.toString());
            // Only SUCCESS and FAIL are handled; any other result code leaves the fields and the
            // refresh indicator as they are.
            switch (code) {
                case SUCCESS:
                    LogUtils.debug("MallFragment2获取门店店主信息：成功");
                    userId = MapUtils.getString(entity.getResultMap(), "user_id");
                    loadShopStats();
                    break;
                case FAIL:
                    LogUtils.debug("MallFragment2获取门店店主信息：失败");
                    // On failure loadShopStats is never reached, so the refresh indicator is
                    // stopped here instead.
                    if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                    break;
            }
        }));
    }

    private void loadShopStats() {
        ApiClient.getInstance().queryMerchant("MallFragment2", userId, entity -> ApiClient.getInstance().deliverResult(entity, code -> {
            // Stops the pull-to-refresh indicator before the result is checked, so it ends on
            // success and on failure alike.
            if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
            switch (code) {
                case SUCCESS:
                    LogUtils.debug("MallFragment2获取门店信息：成功");
                    transValue = MapUtils.getString(entity.getResultMap(), "trans_value");
                    todayView = MapUtils.getString(entity.getResultMap(), "today_view");
                    orderDone = MapUtils.getString(entity.getResultMap(), "order_done");
                    paidCount = MapUtils.getString(entity.getResultMap(), "paid");
                    deliverCount = MapUtils.getString(entity.getResultMap(), "deliver");
                    completedCount = MapUtils.getString(entity.getResultMap(), "completed");
                    sellingCount = MapUtils.getString(entity.getResultMap(), "sale");
                    onlineCount = MapUtils.getString(entity.getResultMap(), "online");
                    // Shop name, logo and verify status sit in a nested "store" map, not at the
                    // top level of the result.
                    Map<String, Object> storeInfo = MapUtils.getMap(entity.getResultMap(), "store");
                    shopName = MapUtils.getString(storeInfo, "store_name");
                    shopLogoUrl = MapUtils.getString(storeInfo, "logo");
                    verifyStatus = MapUtils.getString(storeInfo, "verify_status");

                    //转换价格显示格式
                    double transValueDouble = Double.parseDouble(transValue);
                    // The trade value string is parsed and shown with two decimals, so "12.5" is
                    // shown as "￥12.50".
                    viewHolder.setText(R.id.tv_trade_money_num, "￥" + String.format("%.2f", transValueDouble));
                    viewHolder.setText(R.id.tv_today_visit, todayView);
                    viewHolder.setText(R.id.tv_deal_order, orderDone);
                    viewHolder.setText(R.id.tv_wait_pay_order_num, paidCount);
                    viewHolder.setText(R.id.tv_wait_send_order_num, deliverCount);
                    viewHolder.setText(R.id.tv_finish_order_num, completedCount);
                    viewHolder.setText(R.id.tv_selling_num, sellingCount);
                    viewHolder.setText(R.id.tv_pull_down_num, onlineCount);
                    viewHolder.setText(R.id.tv_mall_shop_name, shopName);
                    // The same logo URL stays in shopLogoUrl and is later used as the share
                    // thumbnail.
                    ImageLoader.loadImageUrl(shopLogo, shopLogoUrl);

                    break;
                case FAIL:
                    LogUtils.debug("MallFragment2获取门店信息：失败");
                    Toast.makeText(getContext(), "获取门店信息失败，请下拉重试", Toast.LENGTH_LONG).show();
                    break;
            }
        }));
    }


    @Override
    public void onNetEntity(NetEntity entity) {
        // Network state entities are only logged; any other task id opens the helper's dialog.
        super.onNetEntity(entity);
        LogUtils.info("接收广播" + entity.getTaskId());

        if ("NetWorkStateSucc".equals(entity.getTaskId())) {
            LogUtils.verbose("NET_WORK_STATE_SUCCES");
        } else if ("NetWorkStateFail".equals(entity.getTaskId())) {
            LogUtils.verbose("NET_WORK_STATE_FAIL");
        } else {
            DialogHelper.getInstance().showDialog(getActivity());
        }
    }

    @Override
    public void onClick(final View v) {

        // The intent and the share strings are built on every click, although the share-dialog
        // branches return before the intent is used.
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        int viewId = v.getId();

        // Share title, text and link come from the last loaded shopName, shopLogoUrl and userId.
        String shareTitle = shopName + "值得看品牌狂欢";
        String shareDescribe = "今天在值得看发现了" + shopName + "的店铺，边看直播边剁手，憋说话，快上车";
        String shareImgUrl = shopLogoUrl;                                                  //分享图标
        String shareUrl = "https://mall.shop.example/liveHome?shopId=" + userId;           //分享地址

        //跳转路径
        String jumpUrl = "";

        // ll_weChat, ll_friend, ll_link and tv_cancel belong to the share dialog, whose buttons
        // use this fragment as their listener, and each of these branches closes that dialog. The
        // WEIXIN branch first checks the install through the host HomeActivity's shareApi, and
        // returns with a toast if the app is absent.
        if (viewId == R.id.ll_weChat) {
            //判断有无安装微信
            if (!((HomeActivity) activity).shareApi.isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                ToastUtils.show(activity.getResources().getString(R.string.uninstall_wechat));
                return;
            }
            //微信好友分享链接
            shareWeb(shareUrl, "WEIXIN", shareTitle, shareImgUrl, shareDescribe);
            shareDialog.dismiss();
            return;
        } else if (viewId == R.id.ll_friend) {
            //朋友圈分享链接
            shareWeb(shareUrl, "WEIXIN_CIRCLE", shareTitle, shareImgUrl, shareDescribe);
            shareDialog.dismiss();
            return;
        } else if (viewId == R.id.ll_link) {
            //复制链接
            if (!TextUtils.isEmpty(shareUrl)) {
                //获取剪贴板管理器：
                clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("text", shareUrl);
                // 将ClipData内容放到系统剪贴板里。
                clipboardManager.setPrimaryClip(mClipData);

                ToastUtils.show("复制成功！");
            } else {
                ToastUtils.show("地址为空，复制失败！");
            }
            // The copy branch closes the dialog after either toast, and returns before the page
            // navigation below.
            shareDialog.dismiss();
            return;
        } else if (viewId == R.id.tv_cancel) {
            //关闭分享弹出框
            shareDialog.dismiss();
            return;
        } else if (viewId == R.id.iv_mall_share) {
            //分享弹出框
            showShareDialog();
            return;
        }


        // iv_mall_share has already opened the share dialog above; each remaining dashboard button
        // maps to one page URL. The three order pages differ only by the type query value appended
        // to appOrderUrl. The goods pages append verifyStatus as it is, and the selling and
        // pulled-down variants add type 1 or 2 after it. An id not listed returns without starting
        // BrowserActivity.
        if(viewId == R.id.ll_banner_manage) {
            //banner管理
            jumpUrl = ApiClient.getInstance().bannerUrl;
        }else if(viewId == R.id.iv_mall_shop_logo){
            //商家信息
            jumpUrl = ApiClient.getInstance().businessDetailsUrl;
        }else if(viewId == R.id.tv_all_order) {
            //全部订单
            jumpUrl = ApiClient.getInstance().appOrderUrl;
        }else if(viewId == R.id.ll_wait_pay_order){
            //待付款
            jumpUrl = ApiClient.getInstance().appOrderUrl + "?type=0";
        }else if(viewId == R.id.ll_wait_send_order){
            //待发货
            jumpUrl = ApiClient.getInstance().appOrderUrl + "?type=2";
        }else if(viewId == R.id.ll_finish_order){
            //已完成
            jumpUrl = ApiClient.getInstance().appOrderUrl + "?type=5";
        }else if(viewId == R.id.tv_all_good){
            //全部商品
            jumpUrl = ApiClient.getInstance().goodsUrl + verifyStatus;
        }else if(viewId == R.id.ll_selling){
            //售卖中
            jumpUrl = ApiClient.getInstance().goodsUrl + verifyStatus + "&type=1";
        }else if(viewId == R.id.ll_pull_down){
            //已下拉
            jumpUrl = ApiClient.getInstance().goodsUrl + verifyStatus + "&type=2";
        }else if(viewId == R.id.ll_add_good){
            //添加商品
            if (verifyStatus == null) return;
            // A null verifyStatus, meaning the stats have not loaded, has already returned above.
            // Any status other than "1" shows a message dialog and opens no page.
            if (!verifyStatus.equals("1")) {

                DialogHelper.getInstance().showMessageDialog(getActivity(), getString(R.string.mall_verify_not_pass), getString(R.string.mall_verify_confirm), Boolean.FALSE, result -> {
                    DialogHelper.getInstance().dismiss();
                });
                return;
            }
            jumpUrl = ApiClient.getInstance().addGoodsUrl;
        }else{
            return;
        }
        // BrowserActivity receives the chosen URL under "intent_string".
        intent.putExtra("intent_string", jumpUrl);
        startActivity(intent);
    }

    /**
     * 分享弹出框
     */
    private void showShareDialog() {
        /**
         * 弹出分享窗口
         */
        shareDialog = new Dialog(this.activity, R.style.ActionSheetDialogStyle);
        // The dialog built just above replaces any earlier one in the field, so the later dismiss
        // calls act on the latest dialog.
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(activity).inflate(R.layout.select_share_live, null);
        shareDialog.setContentView(view);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The sheet spans the screen width less 1dp. The adjusted params take effect once
        // setLayoutParams applies them further down.
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(activity, 1f);
        shareDialog.findViewById(R.id.ll_weChat).setOnClickListener(this);
        shareDialog.findViewById(R.id.ll_friend).setOnClickListener(this);
        shareDialog.findViewById(R.id.ll_link).setOnClickListener(this);
        shareDialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.setLayoutParams(layoutParams);
        shareDialog.setCanceledOnTouchOutside(true);
        // Anchored to the bottom of the window, with the bottom-dialog animation.
        shareDialog.getWindow().setGravity(Gravity.BOTTOM);
        shareDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        shareDialog.show();
    }


    /**
     * 分享网页
     *
     * @param url      分享链接
     * @param platform 分享平台
     * @param title    分享标题
     * @param imageUrl 分享图标
     * @param text     分享描述
     */
    private void shareWeb(String url, String platform, String title, String imageUrl, String text) {
        // "WEIXIN" and "WEIXIN_CIRCLE" map to their SHARE_MEDIA values.
        if (platform.equals("WEIXIN")) {
            shareMedia = SHARE_MEDIA.WEIXIN;
        } else if (platform.equals("WEIXIN_CIRCLE")) {
            shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
        }
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(new UMImage(activity, imageUrl));
        web.setDescription(text);
        // The shared link carries the title, the description and a thumbnail built from imageUrl,
        // and its outcome is reported through shareListener.
        new ShareAction(activity).setPlatform(shareMedia).withMedia(web).setCallback(shareListener).share();
    }

    /**
     * Reports each share outcome with a long toast on the cached activity; the start callback does
     * nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(activity, "分享成功了", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The failure toast appends the throwable's message.
            Toast.makeText(activity, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(activity, "取消了分享", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On reshow the system UI flags and the auth check are applied again, and the stats are
        // fetched again with the current userId, without repeating loadShopUser.
        if (!hidden) {
            if (getActivity() != null) {
                ((HomeActivity) getActivity()).setSystemUiFlags(8192);
                ((HomeActivity) getActivity()).checkAuthStatus();
                loadShopStats();
            }
        } else {
            // Hiding the fragment closes any share dialog that is still open.
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
        }
    }
}
