/*
 * Lets the user pick goods from roomCommoditiesUrl and hands the choice to StartLiveActivity.
 * ProductAdapter reports each change to onSelectionChanged, which refreshes selectedProducts. The
 * nav bar's right text starts StartLiveActivity with that list and finishes this screen, while the
 * back button returns RESULT_OK. initView must run before initData, because loadProducts uses the
 * list view and adapter created there.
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
import com.selvomex.live.R;
import com.selvomex.live.adapter.ProductAdapter;
import com.selvomex.live.bean.Goods;

import java.util.ArrayList;

public class SelectProductActivity extends BaseActivity implements ProductAdapter.ProductSelectionListener {

    private static final String TAG = SelectProductActivity.class.getName();

    private CommonNavBar navBar;
    private ProductAdapter productAdapter;
    private UniversalRecycleView recycleList;
    private ListParams listConfig;

    /**
     * Null unless a non-empty productIdList extra arrives; it is given to ProductAdapter as it is.
     */
    private ArrayList<String> productIds;
    private ArrayList<Goods> selectedProducts = new ArrayList<>();

    @Override
    protected void initData() {
        loadProducts();
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) ViewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.select_product));
        navBar.setRightTextColor(R.color.button_unSelect_color);
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                // RESULT_OK is returned with no data Intent, so the selection is discarded.
                setResult(Activity.RESULT_OK);
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                Intent intent = new Intent(this, StartLiveActivity.class);
                // The "list" extra is added only for a non-empty selection, so StartLiveActivity
                // receives no such extra when nothing was picked.
                if (selectedProducts != null && selectedProducts.size() > 0) {
                    intent.putExtra("list", selectedProducts);
                }
                startActivity(intent);
                // Finished after starting the next screen, so pressing back on StartLiveActivity
                // does not return here.
                finish();
            }
        });

        ArrayList<String> productIdList = getIntent().getStringArrayListExtra("productIdList");
        recycleList = (UniversalRecycleView) ViewFinder.getView(R.id.recycle_list);
        String intentBean = getIntent().getStringExtra("intent_bean");

        if (productIdList != null && productIdList.size() > 0) {
            productIds = productIdList;
        }
        productAdapter = new ProductAdapter(this, productIds);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_product;
    }

    @Override
    protected void setWindowStyle() {
        super.setWindowStyle();
        setStatusBarColor(com.welnetra.common.R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSelectionChanged(ArrayList<Goods> selectedGoods) {
        // Cleared and refilled rather than reassigned, so the right-text handler always reads the
        // same list object.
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
        registerMediaListener();
        listConfig = new ListParams();
        listConfig.setMessage(ApiClient.getInstance().roomCommoditiesUrl);
        listConfig.setEmptyStyle(EmptyLayout.EmptyType.NO_PRODUCT_DATA);
        listConfig.setTexts("data");
        listConfig.setTitle(TAG);
        listConfig.setShowFooter(false);
        listConfig.setOptions(netEntity -> {
            // The loading dialog is dismissed before the result is looked at.
            DialogHelper.getInstance().dismissDialog();
            ApiClient.getInstance().deliverResult(netEntity, resultCode -> {
                switch (resultCode) {
                    case SUCCESS:
                        // Example: a response with three goods sets the confirm text, and a
                        // response with zero goods clears it.
                        if (MapUtils.getList(netEntity.getResultMap(), "data").size() > 0) {
                            navBar.setRightText(getString(R.string.setting_sign_out_sure));
                        } else {
                            navBar.setRightText("");
                        }
                        break;
                    default:
                        // Any code other than SUCCESS shows the code's message as a toast.
                        showToast(resultCode.getMessage());
                        break;
                }
            });
        });

        // Needs recycleList and productAdapter from initView to be non-null.
        recycleList.load(listConfig, productAdapter);

    }

}
