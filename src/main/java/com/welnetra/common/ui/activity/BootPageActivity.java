/*
 * Shows the activity_boot layout; every hook is empty, so it binds no views, handles no clicks and
 * loads no data.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;

public class BootPageActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_boot;
    }

    @Override
    protected void initViews() {


    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void initData() {

    }


}
