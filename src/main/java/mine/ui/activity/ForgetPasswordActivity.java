/*
 * Lets a user set a new password, sending it with the id, phone number and reset key carried in
 * the LibEntity extra that initData reads from the launching intent. Both password fields share
 * one text watcher that enables the submit button. A click runs checkPasswords, which also stores
 * the trimmed values, and then submitForm encrypts them and sends the reset request with this
 * activity as callback. The reply arrives in onDateReturn, which shows the returned message, opens
 * LoginActivity and finishes this screen.
 */
package mine.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.base.Bean.LibEntity;
import com.norbenia.projectframe.util.EncryptUtil;
import com.norbenia.projectframe.util.MapUtil;
import com.norbenia.projectframe.util.StringUtil;

import commonbase.api.ApiClient;
import commonbase.ui.activity.BaseActivity;
import commonbase.widget.CommonNavBar;
import commonbase.widget.NavBarType;

import mine.R;
import mine.ui.widget.IconTextField;

public class ForgetPasswordActivity extends BaseActivity implements TextWatcher {
    /**
     * Passed as the request tag to resetPassword.
     */
    public static final String TAG = mine.ui.activity.ForgetPasswordActivity.class.getName();
    private CommonNavBar navBar;
    private IconTextField pwdField;
    private IconTextField repwdField;
    private TextView submitButton;
    private String password;
    private String repassword;
    /**
     * Result map from the launching intent; submitForm reads its "id", "mobile_phone" and
     * "repwd_key" values for the reset request.
     */
    private LibEntity entity;

    @Override
    protected int setContentById() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.fansNavBar);
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setTitle(getString(R.string.title_forget_pwd));
        navBar.setOnNavBarClick(null);

        pwdField = (IconTextField) viewUtils.getView(R.id.iconText_pwd);
        repwdField =(IconTextField) viewUtils.getView(R.id.iconText_repwd);

        submitButton = (TextView) viewUtils.getView(R.id.btn_submit);
        pwdField.getEdit().addTextChangedListener(this);
        repwdField.getEdit().addTextChangedListener(this);
    }

    /**
     * Checks run in this order: first-field length 6 to 32 after trimming, no Chinese characters,
     * a non-empty confirmation, then equality. The first failing check shows its toast and returns
     * false. The method also stores the trimmed values in password and repassword, which
     * submitForm encrypts, so it must run before submitForm. Example: "abc" fails on length, while
     * "abcdef" against "abcdeg" passes the first three checks and fails on equality.
     */
    private boolean checkPasswords() {
        password = pwdField.getEdit().getText().toString().trim();
        if (password.length() == 0 || password.length() < 6 || password.length() > 32) {
            toast(getString(R.string.Please_enter_the_correct_digits_password));
            return false;
        } else if (StringUtil.containsChinese(password)) {
            toast(getString(R.string.Password_cannot_contain_in_Chinese));
            return false;
        } else {
            repassword = repwdField.getEdit().getText().toString().trim();
            if (repassword.length() == 0) {
                // The confirmation field's own hint text is placed into the generic input prompt.
                toast(getString(R.string.input_tips, repwdField.getEdit().getHint().toString()));
                return false;
            } else {
                if (!password.equals(repassword)) {
                    toast(getString(R.string.input_pwd_tips));
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void initData() {
        entity = (LibEntity) getIntent().getSerializableExtra("intent_string");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            // Submitting only after validation also refreshes password and repassword from the
            // fields.
            if (checkPasswords()) {
                submitForm();
            }
        }
    }

    private void submitForm() {
        showLoding();
        // Both entries are encrypted with the same key and IV strings. This activity is the
        // callback, so the reply comes back through onDateReturn.
        ApiClient.getInstance().resetPassword(TAG, MapUtil.getString(entity.getResultMap(), "id"), MapUtil.getString(entity.getResultMap(), "mobile_phone"), EncryptUtil.encrypt(password, "YOUR_PASSWORD_KEY", "YOUR_PASSWORD_IV"), EncryptUtil.encrypt((repassword), "YOUR_PASSWORD_KEY", "YOUR_PASSWORD_IV"), MapUtil.getString(entity.getResultMap(), "repwd_key"), this);
    }

    @Override
    public void onDateReturn(LibEntity result) {
        super.onDateReturn(result);
        closeLoding();
        // The lambda given to handleResult shows the code's message, opens the login screen and
        // finishes this one, so back does not return here.
        ApiClient.getInstance().handleResult(result, code -> {
            toast(code.getMessage());
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button is enabled only while both fields hold at least one untrimmed character;
        // length and match rules wait for the click. Because both fields share this watcher, an
        // edit in either one re-evaluates the pair.
        boolean passwordStatus =pwdField.getEdit().getText().length() > 0 && repwdField.getEdit().getText().length() > 0;
        submitButton.setEnabled(passwordStatus);
    }
}
