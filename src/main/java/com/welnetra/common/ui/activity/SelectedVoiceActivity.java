/*
 * Displays the activity_voice_selected layout; its init methods and click handler have empty
 * bodies.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;

public class SelectedVoiceActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_selected;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View v) {
    }
}
