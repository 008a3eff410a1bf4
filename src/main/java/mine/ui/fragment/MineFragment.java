/*
 * Drives the account ("mine") tab: it shows either a logged-in or a logged-out layout and, when
 * logged in, fills the screen from two server calls. onResume switches the layouts and calls
 * requestMineData, whose two responses come back through onNetResult and are routed by task id:
 * the user-info reply goes to showUserInfo, and the hint reply goes to updateOrderCounts and
 * updateRemainFlow. showUserInfo stores the identity status and check message in fields that
 * onClick reads later to decide what the identity row does. Login and logout events arrive through
 * onNetEntity and flip the layouts, with resetViews clearing the old user's badges and subtitles.
 */
package mine.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.DeviceNotifier;
import com.norbenia.projectframe.util.ToastUtils;

import com.welnetra.common.app.BaseContext;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper.ButtonType;
import com.welnetra.common.util.DialogHelper.ClickCallback;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.ui.activity.BrowserActivity;
import commonbase.ui.fragment.BaseFragment;
import commonbase.widget.SlideDistanceScrollView;

import java.text.DecimalFormat;
import java.util.Map;

import mine.R;
import mine.ui.activity.AccountActivity;
import mine.ui.activity.CollectBrowserActivity;
import mine.ui.activity.DraftsActivity;
import mine.ui.activity.IDInfoActivity;
import com.welnetra.common.ui.activity.LoginActivity;
import mine.ui.activity.MyFansActivity;
import mine.ui.activity.MyFollowActivity;
import com.selvomex.live.activity.MyLiveActivity;
import mine.ui.activity.RealNameAuthenActivity;
import mine.ui.activity.SettingActivity;
import mine.ui.widget.MinePublicItem;
import mine.ui.widget.OrderPublicItem;

public class MineFragment extends BaseFragment implements View.OnClickListener, NetCallback {
    /**
     * Task ids tag each request so that onNetResult, the single callback for both calls, can tell
     * the replies apart.
     */
    public static final String TASK_TAG = MineFragment.class.getName();
    public static  final String HINT_TASK = MineFragment.class.getName() + "HINT";
    public static final String FLOW_TASK = MineFragment.class.getName() + "FLOW";
    private OrderPublicItem noPayItem;
    private OrderPublicItem noSendItem;
    private OrderPublicItem noEvaluateItem;
    private MinePublicItem shopItem;
    private MinePublicItem identityItem;
    private MinePublicItem liveFlowItem;
    /**
     * Set only by showUserInfo, from card_status with "0" as the fallback, so it stays null until
     * the first user-info reply arrives.
     */
    private String identityStatus;
    /**
     * Server text shown when the identity check failed; onClick replaces it with a default message
     * when it is empty.
     */
    private String identityCheckMessage;
    private SlideDistanceScrollView scrollView;
    private View bgView;
    private boolean isFirstPass = true;
    @Override
    public void onResume() {
        super.onResume();
        // The layouts are switched on every resume, so a login or logout made in another screen
        // shows up as soon as this tab returns.
        if (AccountManager.getInstance().isLoggedIn()) {
            viewHelper.setVisible(R.id.loginLayout, true);
            viewHelper.setVisible(R.id.noLoginLayout, false);

        } else {
            viewHelper.setVisible(R.id.loginLayout, false);
            viewHelper.setVisible(R.id.noLoginLayout, true);

        }
        // Runs after the layout switch; it does nothing when logged out, so the logged-out layout
        // triggers no network calls.
        requestMineData();
    }

    public void requestMineData() {
        if (AccountManager.getInstance().isLoggedIn()){
            // Both replies come back through onNetResult, in any order, and each reply updates a
            // separate set of views.
            ApiClient.getInstance().getUserInfo(TASK_TAG, this);
            ApiClient.getInstance().getMineHint(HINT_TASK, this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_older_mine;
    }

    @Override
    protected void initView() {
        // Each view looked up here is kept in a field because the network callbacks and resetViews
        // use it later, so initView must run before any reply arrives.
        shopItem = (MinePublicItem) viewHelper.getView(R.id.shopLayout);
        scrollView = (SlideDistanceScrollView) viewHelper.getView(R.id.scrollView);
        bgView = viewHelper.getView(R.id.bgView);
        viewHelper.getView(R.id.orderLayout).setOnClickListener(this);
        shopItem.setOnClickListener(this);

        viewHelper.getView(R.id.draftLayout).setOnClickListener(this);
        viewHelper.getView(R.id.myLive).setOnClickListener(this);
        viewHelper.getView(R.id.setLayout).setOnClickListener(this);
        viewHelper.getView(R.id.messageLayout).setOnClickListener(this);
        viewHelper.setOnClickListener(R.id.serviceLayout, this);
        viewHelper.setOnClickListener(R.id.rl_my_identity, this);

        noPayItem = (OrderPublicItem) viewHelper.getView(R.id.noPayLayout);
        noPayItem.setOnClickListener(this);

        identityItem = (MinePublicItem) viewHelper.getView(R.id.rl_my_identity);

        noSendItem = (OrderPublicItem) viewHelper.getView(R.id.noSendLayout);
        liveFlowItem = (MinePublicItem) viewHelper.getView(R.id.LiveFlow);
        noSendItem.setOnClickListener(this);
        identityItem.setOnClickListener(this);
        noEvaluateItem = (OrderPublicItem) viewHelper.getView(R.id.noEvaluateLayout);
        noEvaluateItem.setOnClickListener(this);
        viewHelper.setOnClickListener(R.id.collectLayout, this);
        viewHelper.setOnClickListener(R.id.attentionLayout, this);
        viewHelper.setOnClickListener(R.id.fansLayout, this);
        viewHelper.setOnClickListener(R.id.loginBtn, this);
        viewHelper.setOnClickListener(R.id.userLayout, this);
        viewHelper.setOnClickListener(R.id.LiveFlow, this);

        //监听滑动，渐变标题栏背景
        scrollView.setOnScrollListener((scrollY, oldScrollY) -> {
            // Past the threshold the bar gets its solid colour at full opacity.
            if (scrollY > ScreenUtils.dip2px(getContext(), 50)) {
                bgView.setBackgroundColor(getResources().getColor(R.color.colorStateBarBg));
                bgView.setAlpha(1);
            } else if (scrollY <= ScreenUtils.dip2px(getActivity(), 50)) {
                // The alpha is the scrolled share of the threshold. For example, with a threshold
                // of 150px and scrollY = 75, alpha = 1 - (150 - 75) / 150 = 0.5. At scrollY = 0
                // the alpha is 0.
                float alpha = 1 - ((ScreenUtils.dip2px(getActivity(), 50) - scrollY) * 1.0f / ScreenUtils.dip2px(getActivity(), 50));
                bgView.setAlpha(alpha);
            } else {
                bgView.setAlpha(0);
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshData() {

    }

    @Override
    public void onClick(View view) {
        // Every entry except settings, account management and the login button goes through
        // startActivityIfLoggedIn, so a logged-out tap opens the login screen instead.
        int id = view.getId();
        if (id == R.id.orderLayout) {  //我的订单
            startActivityIfLoggedIn(BrowserActivity.class, "intent_string", "https://shop.example/index.php/user/order/manage.html");
        } else if (id == R.id.shopLayout) {  //我的购物车
            startActivityIfLoggedIn(BrowserActivity.class, "intent_string", "https://shop.example/index.php/cart.html");
        } else if (id == R.id.draftLayout) { //草稿箱
            // Empty key and value mean that no extra is added to the intent.
            startActivityIfLoggedIn(DraftsActivity.class, "", "");
        } else if (id == R.id.myLive) {  //我的直播
            startActivityIfLoggedIn(MyLiveActivity.class, "", "");
        } else if (id == R.id.LiveFlow) {  //我的流量
            startActivityIfLoggedIn(BrowserActivity.class, "intent_string","https://shop.example/index.php?m=pay&c=index&a=video_flow");
        } else if (id == R.id.setLayout) {  //我的 设置
            startActivity(new Intent(getContext(), SettingActivity.class));
        } else if (id == R.id.messageLayout) {  //我的   消息
            startActivityIfLoggedIn(BrowserActivity.class, "intent_string","https://shop.example/index.php/user/consult/manage/sid/1.html");
        } else if (id == R.id.noPayLayout) {   //待付款
            startActivityIfLoggedIn(BrowserActivity.class, "intent_string","https://shop.example/index.php?m=member&c=order&a=index&type=1");
        } else if (id == R.id.noSendLayout) {  //待发货
            startActivityIfLoggedIn(BrowserActivity.class, "intent_string","https://shop.example/index.php?m=member&c=order&a=index&type=4");
        } else if (id == R.id.noEvaluateLayout) {  //待评价
            startActivityIfLoggedIn(BrowserActivity.class, "intent_string","https://shop.example/index.php?m=comment&c=index&a=index");
        } else if (id == R.id.rl_my_identity) {
            if (AccountManager.getInstance().isLoggedIn()) {
                // A null status is mapped to "", which matches no case, so tapping the row before
                // user info has loaded does nothing.
                switch (identityStatus == null ? "" : identityStatus) {
                    case "0":  //非实名认证
                        startActivity(new Intent(getActivity(), RealNameAuthenActivity.class));
                        break;
                    case "1":  //实名认证审核中
                        ToastUtils.show("正在审核中");
                        break;
                    case "2":  //实名认证通过
                        startActivity(new Intent(getActivity(), IDInfoActivity.class));
                        // Opening the passed-identity page records in device storage that the
                        // first pass has been seen. updateIdentityStatus reads the same key back.
                        DeviceNotifier.getInstance(getActivity()).putBoolean("isFirstPass",false);
                        break;
                    case "3":  //实名认证未通过
                        if (TextUtils.isEmpty(identityCheckMessage)){
                            // The fallback text is written into the field, so it is reused on
                            // later taps until the next user-info reply replaces it.
                            identityCheckMessage="实名认证审核未通过" ;
                        }
                        DialogHelper.getInstance().showConfirm(getActivity(), identityCheckMessage, "取消", "重新认证", false, new ClickCallback() {
                            @Override
                            public void onClick(ButtonType dialogButton) {
                                // Only the right button, which offers to verify again, reopens the
                                // real-name form. The left button just closes the dialog.
                                if (dialogButton == ButtonType.RIGHT) {
                                    startActivity(new Intent(getActivity(), RealNameAuthenActivity.class));
                                }
                            }
                        });
                        break;
                }
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        } else if (id == R.id.userLayout){  //账户管理
            getActivity().startActivity(new Intent(getActivity(),AccountActivity.class));
        } else if (id == R.id.collectLayout){  //收藏宝贝
            startActivityIfLoggedIn(CollectBrowserActivity.class, "intent_string","https://shop.example/index.php/user/collect/lists.html");
        } else if (id == R.id.attentionLayout){  //我的关注
            startActivityIfLoggedIn(MyFollowActivity.class, "","");
        } else if (id == R.id.fansLayout) {  //粉丝列表
            startActivityIfLoggedIn(MyFansActivity.class, "","");
        } else if (id == R.id.loginBtn) {  //登录 注册
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
        } else if (id == R.id.serviceLayout) {  //客服
            startActivityIfLoggedIn(BrowserActivity.class, "intent_string","https://shop.example/index.php/user/message/lists.html");
        }
    }

    /**
     * Opens clz only when logged in and otherwise opens the login screen. The extra is attached
     * only when both key and value are non-empty, so callers pass ("", "") to send none.
     */
    void startActivityIfLoggedIn(Class<?> clz, String key, String value) {
        if (AccountManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(getActivity(), clz);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                intent.putExtra(key, value);
            }
            startActivity(intent);
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }


    @Override
    public void onNetResult(NetEntity resultModel) {
        // handleResult reduces the reply to SUCCESS or FAIL. On failure the server message is
        // shown as a toast, whichever request the reply belongs to.
        ApiClient.getInstance().handleResult(resultModel, (result) -> {
            switch (result) {
                case SUCCESS:
                    if (TASK_TAG.equals(resultModel.getTaskId())) {
                        showUserInfo(resultModel);
                     } else if (HINT_TASK.equals(resultModel.getTaskId())) {
                        // A single hint reply carries both the pending order counts and the
                        // remaining flow data.
                        updateOrderCounts(resultModel);
                        updateRemainFlow(resultModel);
                     }
                    break;
                case FAIL:
                    ToastUtils.show(result.getMessage());
                    break;
            }
        });
    }

    /**
     * Each badge is hidden only when its count is exactly the string "0". Any other value,
     * including a missing one, shows the badge with that text.
     */
    private void updateOrderCounts(NetEntity entity) {
        if ("0".equals(MapUtils.getString(entity.getResultMap(),"no_payment"))){
            noPayItem.setHintShow(false);
        }else {
            noPayItem.setHintShow(true);
            noPayItem.setText(MapUtils.getString(entity.getResultMap(),"no_payment"));
        }
        if ("0".equals(MapUtils.getString(entity.getResultMap(),"no_take"))){
            noSendItem.setHintShow(false);
        }else {
            noSendItem.setHintShow(true);
            noSendItem.setText(MapUtils.getString(entity.getResultMap(),"no_take"));
        }
        if ("0".equals(MapUtils.getString(entity.getResultMap(),"no_comment"))){
            noEvaluateItem.setHintShow(false);
        }else {
            noEvaluateItem.setHintShow(true);
            noEvaluateItem.setText(MapUtils.getString(entity.getResultMap(),"no_comment"));
        }
        // The cart number is cleared for "0" and shown otherwise. Either way the raw value is then
        // saved under "carCount" in the shared preferences.
        if ("0".equals(MapUtils.getString(entity.getResultMap(),"car_count"))) {
            shopItem.setNum("");
        } else {
            shopItem.setNum(MapUtils.getString(entity.getResultMap(), "car_count"));
        }
        BaseContext.preferences.put("carCount",MapUtils.getString(entity.getResultMap(),"car_count"));
    }

    /**
     * Sets the subtitle text and colour of the identity row for status "0" to "3" and leaves the
     * row unchanged for any other value. status must not be null, because switching on a null
     * String throws; showUserInfo ensures this by falling back to "0".
     */
    private void updateIdentityStatus(String status) {
        switch (status) {
            case "0":  //非实名认证
                identityItem.setSubTitle("未认证");
                identityItem.setSubTitleColor(getResources().getColor(R.color.color_01));
                break;
            case "1":  //实名认证审核中
                identityItem.setSubTitle("实名认证审核中");
                identityItem.setSubTitleColor(getResources().getColor(R.color.color_16));
                break;
            case "2":  //实名认证通过
                isFirstPass=DeviceNotifier.getInstance(getActivity()).getBoolean("isFirstPass");
                if (isFirstPass){
                    identityItem.setSubTitle("实名认证已通过");
                    identityItem.setSubTitleColor(getResources().getColor(R.color.color_17));
                }else {
                    identityItem.setSubTitle("实名认证已通过");
                    identityItem.setSubTitleColor(getResources().getColor(R.color.color_17));
                }
                break;
            case "3":  //实名认证未通过
                identityItem.setSubTitle("实名认证未通过");
                identityItem.setSubTitleColor(getResources().getColor(R.color.color_01));
                break;
            default:
                break;
        }
        // The promotional bubble text is formatted with a flow value read from the app context.
        viewHelper.setText(R.id.popTv, String.format(getString(R.string.identity_Send_traffic),BaseContext.instance.getFlowValue(1)));
        // The bubble is hidden while the identity check is pending ("1") or has passed ("2"), and
        // it is shown for every other status, including unknown ones.
        if ("2".equals(status)|| "1".equals(status)) {
            viewHelper.setVisible(R.id.popTv, false);
        }else {
            viewHelper.setVisible(R.id.popTv, true);
        }
    }
    private void showUserInfo(NetEntity resultData) {
        getActivity().isFinishing();
        // The "data" sub-map is saved as the stored user info, while the fields shown on screen
        // are read from the top level of the same reply.
        Map userInfo = MapUtils.getMap(resultData.getResultMap(), "data");
        BaseContext.preferences.saveUserInfo(userInfo);
        identityCheckMessage = MapUtils.getString(resultData.getResultMap() , "check");
        // A missing card_status is treated as "0", so the row reads as unverified rather than
        // staying blank.
        identityStatus = MapUtils.getString(resultData.getResultMap(), "card_status") != null ?
                MapUtils.getString(resultData.getResultMap(), "card_status") : "0";
        updateIdentityStatus(identityStatus);
        ImageLoader.load(getActivity(), MapUtils.getString(resultData.getResultMap(), "ico"), (ImageView) viewHelper.getView(R.id.headIcon));
        viewHelper.setText(R.id.mineNameTv, MapUtils.getString(resultData.getResultMap(), "username"));

        viewHelper.setText(R.id.collectNum, MapUtils.getString(resultData.getResultMap(), "goods_nums"));
        viewHelper.setText(R.id.attentionNum, MapUtils.getString(resultData.getResultMap(), "total_follow"));
        viewHelper.setText(R.id.fansNum, MapUtils.getString(resultData.getResultMap(), "fans_nums"));
    }



    /**
     * Shows the remaining flow in G when the value is 1 or more, and in M (value × 1000) below
     * that, with at most two decimals. For example, 0.5 gives "500M" and 1.5 gives "1.5G". A
     * missing or unparsable remain_flow stays at 0.
     */
    public void updateRemainFlow(NetEntity resultData) {
        DecimalFormat df = new DecimalFormat("#.##");
        // parseBoolean is true only for the text "true" (case ignored), so any other or missing
        // value gives the normal, non-alert style.
        boolean needAlert =Boolean.parseBoolean(MapUtils.getString(resultData.getResultMap(), "display_alarm"));
        float remainFlow = 0.0f;
        try {
             remainFlow = Float.parseFloat(MapUtils.getString(resultData.getResultMap(), "remain_flow"));
        } catch (Exception e){

        }
        if (!needAlert){
            liveFlowItem.setSubTitleColor(getResources().getColor(R.color.color_07));
            if (remainFlow>= 1){
                liveFlowItem.setSubTitle("还剩" + df.format(remainFlow) + "G");
            }else {
                liveFlowItem.setSubTitle("还剩" + df.format(remainFlow*1000) + "M");
            }
        }else {
            // In alert mode the subtitle uses the warning colour and the "only … left" wording,
            // and a value of 0 or less is shown as "0M". In normal mode a value of 0 or less goes
            // through the M branch.
            liveFlowItem.setSubTitleColor(getResources().getColor(R.color.color_18));
            if (remainFlow>= 1){
                liveFlowItem.setSubTitle("仅剩" + df.format(remainFlow) + "G");
            }else if (remainFlow> 0){
                liveFlowItem.setSubTitle("仅剩" + df.format(remainFlow*1000) + "M");
            } else {
                liveFlowItem.setSubTitle("仅剩0M");
            }

        }
    }

    /**
     * Clears the badges, subtitles and bubble left over from the previous user. It relies on
     * initView having filled the view fields.
     */
    public void resetViews() {
        noPayItem.setHintShow(false);
        noSendItem.setHintShow(false);
        noSendItem.setHintShow(false);
        noEvaluateItem.setHintShow(false);
        shopItem.setNum("");
        identityItem.setSubTitle("");
        liveFlowItem.setSubTitle("");
        viewHelper.setVisible(R.id.popTv, false);
    }


    @Override
    public void onNetEntity(NetEntity resultModel) {
        super.onNetEntity(resultModel);
        // Login and logout arrive as task-id events. A login shows the logged-in layout, and a
        // logout also clears stale data through resetViews.
        if ("updata_login".equals(resultModel.getTaskId())) {
            refreshData();
            viewHelper.setVisible(R.id.loginLayout, true);
            viewHelper.setVisible(R.id.noLoginLayout, false);
        } else if ("updata_login_out".equals(resultModel.getTaskId())) {
            viewHelper.setVisible(R.id.loginLayout, false);
            viewHelper.setVisible(R.id.noLoginLayout, true);
            resetViews();
        }

    }


}
