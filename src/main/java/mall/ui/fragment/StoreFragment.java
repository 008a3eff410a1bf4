/*
 * Seller dashboard for the logged-in user's store. Each onResume, and each network entity with
 * task id "updata_login_out", requests store info. On success it stores the result app-wide and
 * binds the logo, name and three counters; on failure it resets them. Order and goods shortcuts
 * open BrowserActivity with a fixed web address through startActivityWithExtra. Other entries
 * check login and a loaded storeInfo first, then open native screens, sharing or the live room.
 * storeInfo is the shared state: bindStoreInfo sets it, clearStoreInfo nulls it, and most click
 * branches test it.
 */
package mall.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;

import com.welnetra.common.app.BaseContext;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import commonbase.manager.ShareManager;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import commonbase.ui.fragment.BaseFragment;
import commonbase.utils.EntityUtil;
import com.welnetra.common.util.ImageLoader;
import commonbase.utils.LiveHelper;

import mall.R;
import mall.ui.activity.MyStoreInfoActivity;
import mall.ui.activity.StoreVisitorActivity;

public class StoreFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = StoreFragment.class.getName();

    private ImageView avatarView;
    private TextView nameView, accessCountView, orderCountView, monthIncomeView;
    /**
     * Null means no store info is loaded; most click branches show a toast and stop in that case.
     */
    private NetEntity storeInfo;
    /**
     * Taken from the "store_url" key and opened by the left nav button; it may be empty if the key
     * is missing.
     */
    private String storeUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store;
    }

    @Override
    protected void initView() {
        avatarView = (ImageView) viewUtils.getView(R.id.civ_store_logo);
        nameView = (TextView) viewUtils.getView(R.id.tv_store_name);
        accessCountView = (TextView) viewUtils.getView(R.id.tv_store_access_count);
        orderCountView = (TextView) viewUtils.getView(R.id.tv_store_order_count);
        monthIncomeView = (TextView) viewUtils.getView(R.id.tv_store_month_total_income);
        viewUtils.setOnClickListener(R.id.rl_order_all, this);
        viewUtils.setOnClickListener(R.id.ll_order_send, this);
        viewUtils.setOnClickListener(R.id.ll_order_receive, this);
        viewUtils.setOnClickListener(R.id.ll_order_over, this);
        viewUtils.setOnClickListener(R.id.rl_goods_manager, this);
        viewUtils.setOnClickListener(R.id.ll_goods_sell, this);
        viewUtils.setOnClickListener(R.id.ll_goods_remove, this);
        viewUtils.setOnClickListener(R.id.ll_goods_stock, this);
        viewUtils.setOnClickListener(R.id.ll_goods_add, this);
        viewUtils.setOnClickListener(R.id.NavBar_LeftFirst, this);
        viewUtils.setOnClickListener(R.id.NavBar_RightFirst, this);
        viewUtils.setOnClickListener(R.id.rl_store_info, this);
        viewUtils.setOnClickListener(R.id.MyLiveLayout, this);
        viewUtils.setOnClickListener(R.id.visitorView, this);
        viewUtils.setOnClickListener(R.id.fansView, this);
        viewUtils.setOnClickListener(R.id.perfectTv, this);
    }

    public void loadStoreInfo() {
        ApiClient.getInstance().getStoreInfo(TAG,
                entity -> ApiClient.getInstance().handleResult(entity, status -> {
                    // Only SUCCESS and FAIL are acted on; any other status leaves the current
                    // views and storeInfo unchanged.
                    switch (status) {
                        case SUCCESS:
                            // Skips storing and binding when the host activity is finishing, so no
                            // views are touched after it closes.
                            if (getActivity().isFinishing()) {
                                return;
                            }
                            // The same entity is also kept app-wide through BaseContext, before the
                            // binding reads its flow values from there.
                            BaseContext.instance.setStoreInfo(entity);
                            bindStoreInfo(entity);
                            break;
                        case FAIL:
                            clearStoreInfo();
                            break;
                    }
                }));
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Stays empty for branches that return early; only the left nav branch and the order and
        // goods branches reach the browser call at the end.
        String url = "";
        if (viewId == R.id.NavBar_LeftFirst) {
            // checkLogin needs the host cast to BaseActivity, so this fragment assumes such a
            // host. A failed check ends the click.
            if (!AccountManager.getInstance().checkLogin((BaseActivity) getActivity())) {
                return;
            }
            if (storeInfo == null) {
                ToastUtils.show(getString(R.string.Did_not_get_to_store_information));
                return;
            }
            url = storeUrl;
        } else if (viewId == R.id.rl_order_all) {//所有订单
            // The order shortcuts differ only in the type query value, for example 3 for to-send
            // and 4 for to-receive. None of them checks storeInfo; login is checked later in
            // startActivityWithExtra.
            url = "https://app.mall.example/index.php?m=seller&c=index&a=order";
        } else if (viewId == R.id.ll_order_send) {
            url = "https://app.mall.example/index.php?m=seller&c=index&a=order&type=3";
        } else if (viewId == R.id.ll_order_receive) {//待收货
            url = "https://app.mall.example/index.php?m=seller&c=index&a=order&type=4";
        } else if (viewId == R.id.ll_order_over) {//历史订单
            url = "https://app.mall.example/index.php?m=seller&c=index&a=order&type=5";
        } else if (viewId == R.id.rl_goods_manager) {
            // The goods shortcuts differ only in the label query value: 1 for all goods, 5 for on
            // sale, 2 for removed, 3 for sold out.
            url = "https://app.mall.example/index.php?m=seller&c=index&a=goods&label=1";
        } else if (viewId == R.id.ll_goods_sell) {
            url = "https://app.mall.example/index.php?m=seller&c=index&a=goods&label=5";
        } else if (viewId == R.id.ll_goods_remove) {//已下架商品
            url = "https://app.mall.example/index.php?m=seller&c=index&a=goods&label=2";
        } else if (viewId == R.id.ll_goods_stock) {//售罄商品
            url = "https://app.mall.example/index.php?m=seller&c=index&a=goods&label=3";
        } else if (viewId == R.id.ll_goods_add) {//发布商品
            if (!AccountManager.getInstance().checkLogin((BaseActivity) getActivity())) {
                return;
            }
            if (storeInfo == null) {
                ToastUtils.show(getString(R.string.Did_not_get_to_store_information));
                return;
            }
            // Returns right away, so the browser call below is not reached.
            LiveHelper.open(true, "", getActivity());
            return;
        } else if (viewId == R.id.rl_store_info) {//店铺信息
            if (!AccountManager.getInstance().checkLogin((BaseActivity) getActivity())) {
                return;
            }
            if (storeInfo == null) {
                ToastUtils.show(getString(R.string.Did_not_get_to_store_information));
                return;
            }
            Intent intent = new Intent(getActivity(), MyStoreInfoActivity.class);
            intent.putExtra("intent_string", storeInfo);
            startActivity(intent);
            return;
        } else if (viewId == R.id.MyLiveLayout) {//我的直播间
            if (!AccountManager.getInstance().checkLogin((BaseActivity) getActivity())) {
                return;
            }
            try {
                // The live-room screen is looked up by class name at run time. If that class is
                // not present, the exception is printed and nothing opens.
                startActivity(new Intent(getActivity(), Class.forName("com.selvomex.live.activity.MyLiveActivity"))
                        .putExtra("intent_string", true));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return;
        } else if (viewId == R.id.NavBar_RightFirst) {//右上角分享
            if (!AccountManager.getInstance().checkLogin((BaseActivity) getActivity())) {
                return;
            }
            if (storeInfo == null) {
                ToastUtils.show(getString(R.string.Did_not_get_to_store_information));
                return;
            }
            // Title, text, image and link for the share all come from the store result map.
            ShareManager.getInstance().share(((BaseActivity) getActivity()),
                    MapUtils.getString(storeInfo.getResultMap(), "share_title"),
                    MapUtils.getString(storeInfo.getResultMap(), "share_content"),
                    MapUtils.getString(storeInfo.getResultMap(), "logo"),
                    MapUtils.getString(storeInfo.getResultMap(), "share_url"));
            return;
        } else if (viewId == R.id.visitorView) {//查看访客
            if (!AccountManager.getInstance().checkLogin((BaseActivity) getActivity())) {
                return;
            }
            if (storeInfo == null) {
                ToastUtils.show(getString(R.string.Did_not_get_to_store_information));
                return;
            }
            Intent intent = new Intent(getActivity(), StoreVisitorActivity.class);
            intent.putExtra("type", 0);
            // seller_id is passed as the store id, and type 0 makes the visitors tab open first.
            intent.putExtra("intent_string", MapUtils.getString(storeInfo.getResultMap(), "seller_id"));
            startActivity(intent);
            return;
        } else if (viewId == R.id.fansView) {
            if (!AccountManager.getInstance().checkLogin((BaseActivity) getActivity())) {
                return;
            }
            if (storeInfo == null) {
                ToastUtils.show(getString(R.string.Did_not_get_to_store_information));
                return;
            }
            Intent intent = new Intent(getActivity(), StoreVisitorActivity.class);
            // Same as the visitor entry, except type 1 makes the followers tab open first.
            intent.putExtra("type", 1);
            intent.putExtra("intent_string", MapUtils.getString(storeInfo.getResultMap(), "seller_id"));
            startActivity(intent);
            return;
        } else if (viewId == R.id.perfectTv) {//去完善
            if (!AccountManager.getInstance().checkLogin((BaseActivity) getActivity())) {
                return;
            }
            if (storeInfo == null) {
                ToastUtils.show(getString(R.string.Did_not_get_to_store_information));
                return;
            }
            // Opens the same screen with the same extra as the store-info entry.
            Intent intent = new Intent(getActivity(), MyStoreInfoActivity.class);
            intent.putExtra("intent_string", storeInfo);
            startActivity(intent);
            return;
        }
        // For the left nav button a second login check happens inside this call, so a logged-out
        // user is checked twice.
        startActivityWithExtra(BrowserActivity.class, "intent_string", url);
    }

    /**
     * 登录校验通过后启动页面，并带上非空的附加参数
     */
    private void startActivityWithExtra(Class<?> cls, String extraKey, String extra) {
        // Nothing starts if the login check fails.
        if (AccountManager.getInstance().checkLogin((BaseActivity) getActivity())) {
            Intent intent = new Intent(getActivity(), cls);
            // The extra is added only when both key and value are non-empty, so an empty storeUrl
            // opens the browser with no address.
            if (!TextUtils.isEmpty(extraKey) && !TextUtils.isEmpty(extra)) {
                intent.putExtra(extraKey, extra);
            }
            startActivity(intent);
        }
    }

    public String getResultJsonString(NetEntity entity, String key) {
        // Looks up a single key in the entity's result map.
        return MapUtils.getString(entity.getResultMap(), key);
    }

    private void bindStoreInfo(NetEntity entity) {
        // Assigned before the null check, so a null entity also leaves storeInfo null on its way
        // to clearStoreInfo.
        this.storeInfo = entity;
        if (entity == null) {
            clearStoreInfo();
            return;
        }
        // The flow value at index 0 is read from BaseContext, which loadStoreInfo fills with this
        // same entity just before calling this method.
        viewUtils.setText(R.id.NoDataHint, (CharSequence) String.format(getString(R.string.complete_information_Send_traffic),
                BaseContext.instance.getFlowValue(0)));
        // The completion prompt shows only when the user is logged in and the store info is judged
        // incomplete.
        viewUtils.setVisible(R.id.noData, AccountManager.getInstance().isLoggedIn() && !EntityUtil.isStoreInfoComplete(entity));

        storeUrl = getResultJsonString(entity, "store_url");
        ImageLoader.loadImage(getActivity(), getResultJsonString(entity, "logo"), avatarView);
        nameView.setText(getResultJsonString(entity, "seller_name"));
        // Each counter is overwritten only when its key is non-empty, so a missing key keeps the
        // old text. The views show visitor_num, follow_num and today_order_num, in that order.
        if (!TextUtils.isEmpty(getResultJsonString(entity, "visitor_num"))) {
            accessCountView.setText(getResultJsonString(entity, "visitor_num"));
        }
        if (!TextUtils.isEmpty(getResultJsonString(entity, "follow_num"))) {
            orderCountView.setText(getResultJsonString(entity, "follow_num"));
        }
        if (!TextUtils.isEmpty(getResultJsonString(entity, "today_order_num"))) {
            monthIncomeView.setText(
                    getResultJsonString(entity, "today_order_num"));
        }
    }

    public void clearStoreInfo() {
        // Called on FAIL or a null entity; it resets storeInfo and the counters to "0", but leaves
        // storeUrl and the prompt views as they were.
        storeInfo = null;
        accessCountView.setText("0");
        orderCountView.setText("0");
        monthIncomeView.setText("0");
        nameView.setText("");
        ImageLoader.loadImage(getActivity(), "", avatarView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the counters after returning from a screen such as
        // MyStoreInfoActivity.
        loadStoreInfo();
    }

    @Override
    public void onNetEntity(NetEntity entity) {
        // A reload follows any entity with this task id; the entity is then passed on to the base
        // handling as usual.
        if ("updata_login_out".equals(entity.getTaskId())) {
            loadStoreInfo();
        }
        super.onNetEntity(entity);
    }
}
