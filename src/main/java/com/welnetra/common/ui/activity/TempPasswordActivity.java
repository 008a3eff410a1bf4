/*
 * Shows two password lists for one device as tabs: a TempPassFragment and a CyclePassFragment in a
 * pager whose swiping is turned off. The radio group and the pager keep each other in step. A
 * checked radio button sets the page, and PageChangeListener checks the matching button and calls
 * onPause on the hidden fragment and onResume on the shown one. The admin button opens a dimmed
 * popup menu whose items start AddTempPassActivity in one of two modes or delete the device's
 * passwords, after which both lists reload. The device id comes from the intent_bean extra, read
 * in initWindow.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.MainPagerAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.ui.fragment.BaseFragment;
import com.welnetra.common.ui.fragment.CyclePassFragment;
import com.welnetra.common.ui.fragment.TempPassFragment;
import com.welnetra.common.widget.NoScrollViewPager;

import java.util.ArrayList;

/**
 * 描   述: 临时密码
 */

public class TempPasswordActivity extends BaseActivity {

    /**
     * Page order is fixed: index 0 is the temporary fragment and index 1 the cyclic one, matching
     * tabIndex and the switch in PageChangeListener.
     */
    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    private NoScrollViewPager viewPager;
    private RadioGroup tabGroup;
    private RadioButton tempRadio, cycleRadio;
    private TempPassFragment tempFragment;
    private CyclePassFragment cycleFragment;
    private PopupWindow popupWindow;
    private String deviceId;
    /**
     * A defaultTab of 1 selects the left tab (tabIndex 0); any other value selects the right one.
     * tabIndex then tracks the page shown.
     */
    private int tabIndex = 0, defaultTab = 1;

    /**
     * Shows a loading dialog and sends an update with null content for the device, then dismisses
     * the dialog when the result arrives. On success each fragment that exists reloads; otherwise
     * the server message is toasted.
     */
    private void deletePasswords() {
        DialogHelper.getInstance().showLoadingDialog(this);
        ApiClient.getInstance().updateShareItem("TempPasswordActivity", deviceId, null, (resultEntity) -> {
            ApiClient.getInstance().deliverResult(resultEntity, resultCode -> {
                DialogHelper.getInstance().dismissDialog();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    if (tempFragment != null) {
                        tempFragment.refresh();
                    }
                    if (cycleFragment != null) {
                        cycleFragment.refreshList();
                    }
                } else {
                    ToastUtils.show(resultCode.getMessage());
                }
            });
        });
    }

    private void showPopupMenu() {

        View popupMenu = LayoutInflater.from(this).inflate(R.layout.lock_temp_pass_view, null);
        // A new PopupWindow is built on every call and kept in popupWindow, which onClick
        // dismisses after handling an item.
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupMenu);
        popupWindow.setWidth(ScreenUtils.dpToPx(this, 160));
        popupWindow.setHeight(ScreenUtils.dpToPx(this, 160));
        // A non-null background, together with the outside-touchable and focusable settings, lets
        // a tap outside the popup or the Back key dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupMenu.findViewById(R.id.tv_temp_password).setOnClickListener(this);
        popupMenu.findViewById(R.id.tv_cycle_password).setOnClickListener(TempPasswordActivity.this);
        popupMenu.findViewById(R.id.tv_del_password).setOnClickListener(this);

        // The window is dimmed to half opacity while the popup shows, and the dismiss listener
        // restores full opacity, so every way of closing resets it.
        popupWindow.setOnDismissListener(() -> setWindowAlpha(1.0f));
        setWindowAlpha(0.5f);
        // Anchored below the nav bar and shifted 10 dp to the left.
        popupWindow.showAsDropDown(viewFinder.getView(R.id.NavBar), ScreenUtils.dpToPx(this, -10), 0, 5);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = this.getWindow()
                .getAttributes();
        layoutParams.alpha = alpha;
        this.getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

        viewPager = viewFinder.getView(R.id.contentView);
        viewPager.setScroll(false);
        tabGroup = viewFinder.getView(R.id.fragment_rg);
        tempRadio = viewFinder.getView(R.id.fragment_rb_left);
        cycleRadio = viewFinder.getView(R.id.fragment_rb_right);

        viewFinder.setOnClickListener(R.id.tv_admin, this);
        // The button is checked before the group listener is attached, so this does not move the
        // pager; setCurrentItem at the end applies tabIndex once the adapter exists.
        if (defaultTab == 1) {
            tempRadio.setChecked(true);
            tabIndex = 0;
        } else {
            cycleRadio.setChecked(true);
            tabIndex = 1;
        }

        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.fragment_rb_left) {
                tabIndex = 0;
            } else if (checkedId == R.id.fragment_rb_right) {
                tabIndex = 1;
            }
            viewPager.setCurrentItem(tabIndex);
        });

        tempFragment = new TempPassFragment();
        cycleFragment = new CyclePassFragment();
        fragments.add(tempFragment);
        fragments.add(cycleFragment);
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Page changes made in code also reach this listener. Its setChecked call on an already
        // checked button fires no group event, so the radio-to-page-to-radio path stops there.
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(tabIndex);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_temp_password;
    }


    @Override
    protected void initWindow() {
        super.initWindow();

        // Read here, before initData; the delete request and both Add intents use it.
        deviceId = getIntent().getStringExtra("intent_bean");

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_admin) {
            showPopupMenu();
        } else if (v.getId() == R.id.NavBar_LeftFirst) {
            finish();
        } else if (v.getId() == R.id.tv_temp_password) {
            Intent intent = new Intent(this, AddTempPassActivity.class);
            intent.putExtra("intent_bean", deviceId);
            // This item passes ACTION_TYPE 0 and the cyclic item passes 2; both pass the device id
            // as intent_bean.
            intent.putExtra("ACTION_TYPE", 0);
            startActivity(intent);
            popupWindow.dismiss();
        } else if (v.getId() == R.id.tv_cycle_password) {
            Intent cyclePasswordIntent = new Intent(this, AddTempPassActivity.class);
            cyclePasswordIntent.putExtra("intent_bean", deviceId);
            cyclePasswordIntent.putExtra("ACTION_TYPE", 2);
            startActivity(cyclePasswordIntent);
            popupWindow.dismiss();
        } else if (v.getId() == R.id.tv_del_password) {
            // The popup closes at once, while the delete request is still pending.
            deletePasswords();
            popupWindow.dismiss();
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The fragments' onPause and onResume are called directly on each switch, so the shown
            // page runs its resume work again. Positions other than 0 and 1 do nothing.
            switch (position) {
                case 0:
                    tempRadio.setChecked(true);
                    if (cycleFragment != null) {
                        cycleFragment.onPause();
                    }
                    if (tempFragment != null) {
                        tempFragment.onResume();
                    }

                    break;

                case 1:
                    cycleRadio.setChecked(true);
                    if (tempFragment != null) {
                        tempFragment.onPause();
                    }
                    if (cycleFragment != null) {
                        cycleFragment.onResume();
                    }

                    break;
            }
        }

    }

}
