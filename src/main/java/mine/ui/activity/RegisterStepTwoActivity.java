/*
 * Completes registration with a nickname and a password entered twice, for the phone number passed
 * in from step one under intent_string. Text watchers enable the register button once all three
 * fields have text, and the click then runs validateInput, which stores the values as it checks
 * them. Both passwords are encrypted with CryptUtil before going to AccountManager, and the
 * outcome comes back to this activity in onResult.
 */
package mine.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.norbenia.projectframe.ResultCode;
import com.norbenia.projectframe.ResultListener;
import com.norbenia.projectframe.util.CryptUtil;
import com.norbenia.projectframe.util.StringChecker;

import commonbase.api.AccountManager;
import commonbase.helper.LoadingDialog;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import commonbase.widget.CommonNavBar;
import commonbase.widget.NavBarType;

import mine.R;
import mine.ui.widget.IconTextField;

public class RegisterStepTwoActivity extends BaseActivity implements TextWatcher , ResultListener {
    public static final String TAG = RegisterStepTwoActivity.class.getName();
    private CommonNavBar navBar;
    private IconTextField nickEdit;
    private IconTextField pwdEdit;
    private IconTextField repwdEdit;
    private Button registerButton;

    private String phone;
    private String nickname;
    private String password;
    private String repassword;


    @Override
    protected int setContentById() {
        return R.layout.activity_register_step_two;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.fansNavBar);
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setTitle(getString(R.string.register));
        navBar.setOnNavBarClick(null);
        nickEdit = (IconTextField) viewUtils.getView(R.id.iconText_nick);
        pwdEdit = (IconTextField) viewUtils.getView(R.id.iconText_pwd);
        repwdEdit = (IconTextField) viewUtils.getView(R.id.iconText_repwd);
        registerButton = (Button) viewUtils.getView(R.id.btn_reg);
        nickEdit.getEdit().addTextChangedListener(this);
        pwdEdit.getEdit().addTextChangedListener(this);
        repwdEdit.getEdit().addTextChangedListener(this);
    }

    @Override
    protected void initData() {
        // Null if the activity is started without this extra; it is passed to register as it is.
        phone = getIntent().getStringExtra("intent_string");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_reg) {
            if ( validateInput() ){
                AccountManager.getInstance().register(this, TAG, nickname, phone,
                        CryptUtil.encrypt(password, "AES_KEY_16_CHARS", "AES_IV_16_CHARS_"),
                        CryptUtil.encrypt(repassword, "AES_KEY_16_CHARS", "AES_IV_16_CHARS_"),
                        this);
            }
        } else if (id == R.id.tv_register_protocol) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", "https://help.example/index.php/help/help/detail/id/19/sid/1.html");
            startActivity(intent);
        }
    }

    /**
     * Checks in order and stops at the first failure with a single toast: empty nickname, password
     * length outside 6 to 32, Chinese in the password, empty confirmation, then a mismatch. A
     * 5-character password fails the length rule before the Chinese check runs. Fields read before
     * a failure stay assigned.
     */
    private boolean validateInput(){
        nickname = nickEdit.getEdit().getText().toString();
        if (nickname.length() == 0) {
            // The message is built from the field's hint, so it names the field that is empty.
            toast(getString(R.string.input_tips, nickEdit.getEdit().getHint().toString()));
            return false;
        }

        password = pwdEdit.getEdit().getText().toString();
        if ( password.length() == 0 || password.length() < 6 || password.length() > 32) {
            toast(getString(R.string.Please_enter_the_correct_digits_password));
            return false;
        }else if (StringChecker.containsChinese(password)) {
            toast(getString(R.string.Password_cannot_contain_in_Chinese));
            return false;
        }

        repassword = repwdEdit.getEdit().getText().toString();
        if (repassword.length() == 0) {
            toast(getString(R.string.input_tips, repwdEdit.getEdit().getHint().toString()));
            return false;
        }else if (!password.equals(repassword) ) {
            toast(getString(R.string.input_pwd_tips));
            return false;
        }

        return true;
    }

    @Override
    public void onResult(ResultCode resultCode) {
        // Any loading dialog is dismissed whatever the outcome.
        LoadingDialog.getInstance().dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            // On success the user goes to the login screen and this step closes; on failure the
            // form stays filled for a retry.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            toast(resultCode.getMessage());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only non-emptiness is checked; the length, character and match rules are applied by
        // validateInput on click.
        registerButton.setEnabled(nickEdit.getEdit().getText().length() > 0 && pwdEdit.getEdit().getText().length() > 0 &&
                repwdEdit.getEdit().getText().length() > 0);
    }
}
