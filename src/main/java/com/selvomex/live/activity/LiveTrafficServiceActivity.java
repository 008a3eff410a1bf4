/*
 * Shows a list loaded from ApiClient's trafficServiceUrl through BoughtItemAdapter, and opens a
 * bottom sheet of three price entries when the nav bar's right text is tapped. initView must run
 * before initData, because initView finds recycleList and initData then hands it the ListParams it
 * builds. The nav bar's left button finishes the activity. Its right text calls showPriceDialog,
 * which builds a new Dialog on every tap and sends clicks on its price views to this activity's
 * onClick.
 */
package com.selvomex.live.activity;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnetra.common.adapter.BoughtItemAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CircleProgressBar;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;
import com.selvomex.live.R;

public class LiveTrafficServiceActivity extends BaseActivity {

    private static final String TAG = LiveTrafficServiceActivity.class.getName();

    private CommonNavBar navBar;
    private ListParams listConfig;
    private UniversalRecycleView recycleList;
    private CircleProgressBar progressBar;

    /**
     * Reassigned on every showPriceDialog call, so it holds only the most recently opened dialog;
     * the three TextView fields below are replaced along with it.
     */
    private Dialog priceDialog;
    private TextView basisPriceText;
    private TextView professionPriceText;
    private TextView advancedPriceText;

    @Override
    protected void initData() {
        listConfig = new ListParams();
        listConfig.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        // The URL goes in through setMessage and the key "data" through setTexts; TAG is passed to
        // setTitle and the footer is turned off.
        listConfig.setMessage(ApiClient.getInstance().trafficServiceUrl);
        listConfig.setTexts("data");
        BoughtItemAdapter boughtItemAdapter = new BoughtItemAdapter(this);
        listConfig.setTitle(TAG);
        listConfig.setShowFooter(false);
        // Each network result from the list passes through ApiClient.deliverResult, which turns it
        // into a result code before the switch looks at it.
        listConfig.setOptions(netEntity -> ApiClient.getInstance().deliverResult(netEntity, resultCode -> {

            switch (resultCode) {
                case SUCCESS:
                    break;
                case FAIL:
                    break;
            }
        }));
        // Needs recycleList from initView; if initData ran first, this call would throw a
        // NullPointerException.
        recycleList.load(listConfig, boughtItemAdapter);
    }

    @Override
    protected void initView() {
        initNavBar();
        progressBar = (CircleProgressBar) ViewFinder.getView(R.id.c_progress_bar);
        progressBar.setMaxProgress(100);
        progressBar.setProgress(99);
        recycleList = (UniversalRecycleView) ViewFinder.getView(R.id.recycle_list);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_livetrafficservice;
    }

    private void initNavBar() {
        navBar = (CommonNavBar) ViewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.buy_flow), getString(R.string.live_traffic_service));
        // Only LEFT_FIRST and RIGHT_TEXT are handled; taps on any other position do nothing.
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                showPriceDialog();
            }

        });
    }

    private void showPriceDialog() {
        // A fresh Dialog with ActionSheetDialogStyle is built on every tap, so views and listeners
        // are never reused between openings.
        priceDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        // Inflated with a null parent because the dialog becomes the view's parent in
        // setContentView.
        View view = LayoutInflater.from(this).inflate(R.layout.item_service_dialog, null);

        basisPriceText = view.findViewById(R.id.tv_basis_price);
        professionPriceText = view.findViewById(R.id.tv_profession_price);
        advancedPriceText = view.findViewById(R.id.tv_advanced_price);

        // All three price views share this activity as their listener, so onClick tells them apart
        // by view id.
        basisPriceText.setOnClickListener(this);
        professionPriceText.setOnClickListener(this);
        advancedPriceText.setOnClickListener(this);

        priceDialog.setContentView(view);
        // The window settings are applied before show(): bottom gravity, full width and content
        // height place the dialog along the screen's bottom edge, and a tap outside it cancels it.
        priceDialog.setCanceledOnTouchOutside(true);
        priceDialog.getWindow().setGravity(Gravity.BOTTOM);
        priceDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        priceDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        priceDialog.show();
    }

    @Override
    protected void setWindowStyle() {
        // The base style is applied first, then a white status bar and ADJUST_PAN, so the soft
        // keyboard pans the window instead of resizing it.
        super.setWindowStyle();
        setStatusBarColor(com.welnetra.common.R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_basis_price) {
        } else if (v.getId() == R.id.tv_profession_price) {
        }
    }
}
