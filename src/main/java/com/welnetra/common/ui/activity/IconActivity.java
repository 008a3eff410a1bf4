/*
 * Lists the icon resources from IconResources.ICON_RES_IDS in a four-column grid through
 * IconSelectAdapter. initViews first sets up the nav bar, then copies the ids into a list and
 * attaches the adapter. initData and onClick do nothing.
 */
package com.welnetra.common.ui.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.adapter.IconSelectAdapter;
import com.welnetra.common.util.IconResources;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;

/**
 * @描述 图标设置页面
 */
public class IconActivity extends BaseActivity {
    private RecyclerView iconList;
    /**
     * Shared id array; its order is the order of the grid.
     */
    private int[] iconResIds = IconResources.ICON_RES_IDS;
    private ArrayList<Integer> iconItems = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_icon;
    }

    @Override
    protected void initViews() {
        initNavBar();
        iconList = (RecyclerView) viewFinder.getView(R.id.recyclerview);
        initIconList();
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {

    }

    private void initIconList() {
        // Boxes each id into iconItems, the list the adapter is built from. An empty array gives
        // an empty grid.
        for (int i = 0; i < iconResIds.length; i++) {
            iconItems.add(iconResIds[i]);
        }
        // Four icons per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        iconList.setLayoutManager(gridLayoutManager);
        IconSelectAdapter iconSelectAdapter = new IconSelectAdapter(this, iconItems);
        iconList.setAdapter(iconSelectAdapter);
    }

    private void initNavBar() {
        CommonNavBar navbar = viewFinder.getView(R.id.CommonNavBar);
        navbar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.icon));
        navbar.setOnNavBarClick(navPosition -> {
            if (navPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                // Back closes the page without setting a result.
                finish();
            }
        });
    }
}
