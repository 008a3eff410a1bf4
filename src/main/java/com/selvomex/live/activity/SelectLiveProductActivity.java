/*
 * Lets the user pick goods for a live room, sends the chosen ids to ApiClient.updateCommodities
 * and then returns a result to the caller. The product list comes from roomCommoditiesUrl through
 * ProductAdapter, which reports picks to onSelectionChanged. That keeps selectedProducts current,
 * and the nav bar's right text sends it. The activityFrom extra decides whether the result Intent
 * names LiveRoomActivity or TXLiveRoomActivity. initView must run before initData, because
 * loadProducts uses the adapter and list created there, and setWindowStyle must have set activity
 * before closeActivity runs.
 */
package com.selvomex.live.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;
import com.selvomex.live.LiveStore;
import com.selvomex.live.R;
import com.selvomex.live.adapter.ProductAdapter;
import com.selvomex.live.bean.Goods;

import java.util.ArrayList;
import java.util.List;

public class SelectLiveProductActivity extends BaseActivity implements ProductAdapter.ProductSelectionListener {

    private static final String TAG = SelectLiveProductActivity.class.getName();

    private CommonNavBar navBar;
    private ProductAdapter productAdapter;
    private UniversalRecycleView recycleList;
    private ListParams listConfig;
    private Activity activity;
    /**
     * 0 when the caller passes no activityFrom extra; onBackPressed reads it again.
     */
    private int activityFrom = 0;

    /**
     * Stays null unless the caller passes a non-empty productIdList; it is passed to
     * ProductAdapter either way.
     */
    private ArrayList<String> productIds;
    /**
     * Its contents are replaced on each onSelectionChanged call, but the list object itself is
     * never swapped.
     */
    private ArrayList<Goods> selectedProducts = new ArrayList<>();

    @Override
    protected void initData() {
        loadProducts();
    }

    @Override
    protected void initView() {
        Intent intent = null;
        activityFrom = getIntent().getIntExtra("activityFrom", 0);
        // Example: with no activityFrom extra the value is 0, giving a LiveRoomActivity Intent;
        // any other value gives TXLiveRoomActivity.
        if (activityFrom == 0) {
            intent = new Intent(SelectLiveProductActivity.this, LiveRoomActivity.class);
        } else {
            intent = new Intent(SelectLiveProductActivity.this, TXLiveRoomActivity.class);
        }
        navBar = (CommonNavBar) ViewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.select_product));
        navBar.setRightTextColor(R.color.button_unSelect_color);
        // Copied into an effectively final local so the lambda below can capture it.
        Intent finalIntent = intent;
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                // The back button returns RESULT_OK with that Intent and does not send the
                // selection.
                setResult(Activity.RESULT_OK, finalIntent);
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                // Goods ids are turned into strings; an empty selection sends an empty list.
                List<String> goodList = new ArrayList<>();
                for (Goods goods : selectedProducts) {
                    goodList.add(goods.getId() + "");
                }
                // registerMediaListener here is matched by stopPlayback in the response callback.
                registerMediaListener();
                // Sends the id strings together with LiveStore.deviceId; the loading dialog is
                // dismissed before the result code is examined.
                ApiClient.getInstance().updateCommodities(TAG, LiveStore.deviceId, goodList, netEntity -> ApiClient.getInstance().deliverResult(netEntity, resultCode -> {
                    DialogHelper.getInstance().dismissDialog();
                    stopPlayback();

                    LogUtils.d(TAG + netEntity.toString());
                    switch (resultCode) {
                        case SUCCESS:
                            LogUtils.d(TAG + "选择直播商品：更新成功");
                            // Success returns result code 10 and failure returns 11, both with
                            // finalIntent; any other code leaves the activity open.
                            setResult(10, finalIntent);
                            closeActivity();
                            break;
                        case FAIL:
                            LogUtils.d(TAG + "选择直播商品：更新失败");
                            setResult(11, finalIntent);
                            closeActivity();
                            break;
                    }
                }));
            }
        });


        ArrayList<String> productIdList = getIntent().getStringArrayListExtra("productIdList");
        recycleList = (UniversalRecycleView) ViewFinder.getView(R.id.recycle_list);
        if (productIdList != null && productIdList.size() > 0) {
            productIds = productIdList;
        }
        productAdapter = new ProductAdapter(this, productIds);
    }

    private void closeActivity() {
        // Finishes through the activity field, which setWindowStyle sets to this.
        activity.finish();
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_product;
    }

    @Override
    protected void setWindowStyle() {
        super.setWindowStyle();
        // Assigned here so that closeActivity has a reference to finish.
        activity = this;
        setStatusBarColor(com.welnetra.common.R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSelectionChanged(ArrayList<Goods> selectedGoods) {
        selectedProducts.clear();
        selectedProducts.addAll(selectedGoods);
        LogUtils.d("集合的大小:" + selectedProducts.size());
        for (int i = 0; i < selectedProducts.size(); i++) {
            LogUtils.d("商品id :" + selectedProducts.get(i).getId());
        }
    }

    /**
     * 商品列表
     */
    public void loadProducts() {
        // Registers the media listener before the list request, the same way the send path does.
        registerMediaListener();
        listConfig = new ListParams();
        listConfig.setMessage(ApiClient.getInstance().roomCommoditiesUrl);
        listConfig.setEmptyStyle(EmptyLayout.EmptyType.NO_PRODUCT_DATA);
        listConfig.setTexts("data");
        listConfig.setTitle(TAG);
        listConfig.setShowFooter(false);
        listConfig.setOptions(netEntity -> {
            DialogHelper.getInstance().dismissDialog();
            ApiClient.getInstance().deliverResult(netEntity, resultCode -> {
                switch (resultCode) {
                    case SUCCESS:
                        // The right text is set to the confirm string only when the response holds
                        // goods; an empty list clears it.
                        if (MapUtils.getList(netEntity.getResultMap(), "data").size() > 0) {
                            navBar.setRightText(getString(R.string.setting_sign_out_sure));
                        } else {
                            navBar.setRightText("");
                        }
                        break;
                    default:
                        showToast(resultCode.getMessage());
                        break;
                }
            });
        });
        // Needs recycleList and productAdapter from initView to be non-null.
        recycleList.load(listConfig, productAdapter);

    }

    @Override
    public void onBackPressed() {
        // Rebuilds the same target Intent as initView and returns code 10 with it, the same code a
        // successful update returns.
        Intent intent = null;
        activityFrom = getIntent().getIntExtra("activityFrom", 0);
        if (activityFrom == 0) {
            intent = new Intent(SelectLiveProductActivity.this, LiveRoomActivity.class);
        } else {
            intent = new Intent(SelectLiveProductActivity.this, TXLiveRoomActivity.class);
        }
        setResult(10, intent);
        super.onBackPressed();
    }
}
