/*
 * Offers one text field whose title, hint, keyboard and length limit depend on the "addNewUser"
 * extra, with modes 1 to 7. On save the trimmed text is checked against that mode and returned to
 * the caller as the "infomation" extra with RESULT_OK, and this screen finishes. In the password
 * modes 3 and 6 a checkbox toggles masking of the text.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.CustomCheckBox;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class AddMemberInformationActivity extends BaseActivity {
    private EditText et_name;
    private CustomCheckBox cb_switch;
    private String title = "";
    /**
     * Defaults to 0, which matches no case, so the title stays empty and no checks apply on save.
     */
    private int addNewUser;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_member_information;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        et_name = (EditText) viewFinder.getView(R.id.et_name);
        //第一个页面传递过来的addNewUser 为判断是添加新用户的哪个选项，此处导航栏名称使用
        addNewUser = getIntent().getIntExtra("addNewUser", 0);
        //密码的小眼睛
        cb_switch = (CustomCheckBox) viewFinder.getView(R.id.cb_switch);
        switch (addNewUser) {
            case 1:
                title = getString(R.string.setting_nickName);
                et_name.setHint(getString(R.string.enter_nick_name));
                et_name.setInputType(InputType.TYPE_CLASS_TEXT);

                break;
            case 2:
                title = getString(R.string.mobile_phone_number);
                et_name.setInputType(InputType.TYPE_CLASS_PHONE);
                // setFilters replaces any earlier filters; only mode 2 caps input at 11
                // characters, while mode 5 relies on the phone check at save time.
                et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

                break;
            case 3:
                title = getString(R.string.set_pwd);
                viewFinder.setChecked(R.id.cb_switch, true);
                et_name.setHint(getString(R.string.enter_pwd));
                et_name.setInputType(InputType.TYPE_CLASS_NUMBER);
                et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                et_name.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Only the two password modes register this click listener, so onClick's toggle is
                // reachable only there.
                cb_switch.setOnClickListener(this);

                break;
            case 4:
                title = getString(R.string.user);
                et_name.setHint("使用人（不超过10个字符）");
                et_name.setInputType(InputType.TYPE_CLASS_TEXT);

                break;
            case 5:
                title = getString(R.string.mobile_phone_number);
                et_name.setHint("请输入手机号");
                et_name.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 6:
                title = getString(R.string.temporary_password);
                viewFinder.setChecked(R.id.cb_switch, true);
                et_name.setHint(getString(R.string.enter_pwd));
                et_name.setInputType(InputType.TYPE_CLASS_NUMBER);
                et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                et_name.setTransformationMethod(PasswordTransformationMethod.getInstance());
                cb_switch.setOnClickListener(this);

                break;
            case 7:
                title = getString(R.string.setting_nickName);
                et_name.setHint(getString(R.string.enter_nick_name));
                et_name.setInputType(InputType.TYPE_CLASS_TEXT);

                break;
            default:

                break;
        }
        setupNavBar();
    }

    private void setupNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), title);
        navBar.setOnNavBarClick((CommonNavBar.NavBarPosition position) -> {
            //左边导航按钮
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
            //右边导航文本按钮
            else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                String information = et_name.getText().toString().trim();
                // Empty input gets a mode-specific toast; modes 7 and 0 show no message and simply
                // stay on the screen.
                if (TextUtils.isEmpty(information)) {
                    if (addNewUser == 1 || addNewUser == 4) {
                        showToast("请先添加名称");
                    } else if (addNewUser == 2 || addNewUser == 5) {
                        showToast("请先添加手机号");
                    } else if (addNewUser == 3 || addNewUser == 6) {
                        showToast("请先添加6位数字密码");
                    }
                } else {
                    // Both phone modes must pass PhoneUtils.isPhoneNumber before the text is
                    // returned.
                    if ((addNewUser == 2 || addNewUser == 5) && !PhoneUtils.isPhoneNumber(et_name.getText().toString().trim())) {
                        ToastUtils.show(getResources().getString(R.string.phone_fomat_error));
                        return;
                    }

                    // The 6-character filter only caps the length, so shorter passwords are
                    // rejected here.
                    if ((addNewUser == 3 || addNewUser == 6) && information.length() != 6) {
                        showToast("请先添加6位数字密码");
                        return;
                    }

                    // Modes 4 to 6 name AddTemporaryPasswordActivity and the others
                    // AddNewMemberActivity.
                    if (addNewUser == 4 || addNewUser == 5 || addNewUser == 6) {
                        gotoActivity(information, AddTemporaryPasswordActivity.class);
                    } else {
                        gotoActivity(information, AddNewMemberActivity.class);
                    }
                }
            }
        });
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(com.welnetra.common.R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cb_switch) {
            // Selected means the text is currently shown in plain, so the first tap reveals it and
            // marks the box selected, and the next tap masks it again.
            if (cb_switch.isSelected()) {
                et_name.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                et_name.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            cb_switch.setSelected(!cb_switch.isSelected());
            et_name.postInvalidate();
            //切换后将EditText光标置于末尾
            CharSequence charSequence = et_name.getText();
            if (charSequence instanceof Spannable) {
                Spannable spanText = (Spannable) charSequence;
                Selection.setSelection(spanText, charSequence.length());
            }
        }
    }

    /**
     * The class only becomes the returned intent's component; nothing is started here, and the
     * caller reads the result.
     */
    private void gotoActivity(String information, Class memberActivity) {
        Intent intent = new Intent(AddMemberInformationActivity.this, memberActivity);
        intent.putExtra("infomation", information);
        setResult(RESULT_OK, intent);
        finish();
    }
}
