/*
 * Shows the mall layout only; its data loading, view setup and click handlers have empty bodies.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;

public class MallActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_mall;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClick(View v) {

    }
}
