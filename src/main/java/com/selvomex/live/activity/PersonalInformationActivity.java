/*
 * Collects a real name and an ID card number, validates them, and forwards them with the incoming
 * extras to UploadPaperworkActivity. initView reads the IS_HOME flag and wires the next button.
 * onClick runs the checks in order and starts the next screen only when all of them pass.
 */
package com.selvomex.live.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.norbenia.projectframe.util.PhoneUtils;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.selvomex.live.R;

public class PersonalInformationActivity extends BaseActivity {

    private CommonNavBar navBar;
    private Boolean isHome;

    private EditText userNameEdit;
    private EditText userPhoneEdit;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        initNavBar();
        // Defaults to false when the caller sends no IS_HOME extra; the value is passed on
        // unchanged as IS_HOME.
        isHome = getIntent().getBooleanExtra("IS_HOME", false);

        userNameEdit = (EditText) ViewFinder.getView(R.id.user_name);
        userPhoneEdit = (EditText) ViewFinder.getView(R.id.user_phone);
        ViewFinder.setOnClickListener(R.id.tv_next,this);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_personal_information;
    }

    private void initNavBar() {
        navBar = (CommonNavBar) ViewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.fill_your_personal_information));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }

    @Override
    protected void setWindowStyle() {
        super.setWindowStyle();
        setStatusBarColor(com.welnetra.common.R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_next) {
            // Both values are trimmed, so input made only of spaces counts as empty.
            String userName = userNameEdit.getText().toString().trim();
            String userPhone = userPhoneEdit.getText().toString().trim();
            // The checks run in order and stop at the first failure with its own toast: empty
            // name, then empty second field, then a value that PhoneUtils.isValidIdCard rejects.
            // Example: a name of "  " shows input_real_name without the second field being looked
            // at.
            if (TextUtils.isEmpty(userName)){
                showToast(getString(R.string.input_real_name));
                return;
            }

            if (TextUtils.isEmpty(userPhone)){
                showToast(getString(R.string.input_idCard));
                return;
            }
            if (!PhoneUtils.isValidIdCard(userPhone)){
                showToast(getString(R.string.input_idCard_regx_tips));
                return;
            }
            Intent intent = new Intent(this, UploadPaperworkActivity.class);
            intent.putExtra("REAL_NAME", userName);
            // The second field's text, held in userPhone, is sent as IDENTITY_CARD.
            intent.putExtra("IDENTITY_CARD",userPhone);
            intent.putExtra("IS_HOME", isHome);
            // PHONE is copied from this activity's own intent_string extra and is null if the
            // caller did not set one.
            intent.putExtra("PHONE", getIntent().getStringExtra("intent_string"));
            // This activity is not finished, so pressing back on the next screen returns here with
            // the fields still filled.
            startActivity(intent);
        }
    }
}
