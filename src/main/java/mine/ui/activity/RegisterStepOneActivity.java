/*
 * Runs the first step of both registration and password reset: a phone number gets a verification
 * code, then the code is verified on the server. opType, read from the OpType extra, picks the
 * title, the code purpose sent to the server and the next screen. Both requests report through
 * onDateReturn, which tells them apart by the task ids TAGGET and TAGVERIFY. A successful code
 * request starts a countdown on a Handler that keeps the get-code view disabled until it runs out.
 */
package mine.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenia.projectframe.base.Bean.LibEntity;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.EntityCallback;

import commonbase.api.ApiClient;
import commonbase.helper.LoadingDialog;
import commonbase.helper.PhoneValidator;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import commonbase.widget.CommonNavBar;
import commonbase.widget.NavBarAction;
import commonbase.widget.NavBarType;

import mine.R;
import mine.ui.widget.IconTextField;

public class RegisterStepOneActivity extends BaseActivity implements TextWatcher {

    private CommonNavBar navBar;
    private IconTextField phoneEdit;
    private EditText checkCodeEdit;
    TextView getCodeView;
    private TextView tipsView;//注册协议Tips
    private Button nextButton;

    private String phone;
    private String checkCode;
    private int opType = 2;  //1:忘记密码  2:注册
    int countdown = 60;
    Handler handler = new Handler();
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Decrementing before display means the first tick shows 59 and the last shows 0; the
            // tick after that hits -1, resets to 60 and re-enables the view, about 60 seconds
            // after the code was sent.
            countdown--;
            if (countdown < 0){
                countdown = 60;
                getCodeView.setText(getString(R.string.get_checkcode));
                getCodeView.setEnabled(true);
                handler.removeCallbacks(countdownTask);
            }else{
                getCodeView.setText(countdown + "");
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected int setContentById() {
        return R.layout.activity_register_step_one;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.fansNavBar);
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setOnNavBarClick(navAction -> {
            if (navAction == NavBarAction.LEFT_FIRST) {
                // Stops the pending countdown tick before leaving so it does not keep updating the
                // view of a finished activity.
                handler.removeCallbacks(countdownTask);
                AndroidUtils.hideSoftInput(RegisterStepOneActivity.this);
                finish();
            }
        });
        phoneEdit = (IconTextField) viewUtils.getView(R.id.iconText_phone);
        phoneEdit.setEditInputType(InputType.TYPE_CLASS_NUMBER);
        checkCodeEdit = (EditText) viewUtils.getView(R.id.edt_checkCode);
        getCodeView = (TextView) viewUtils.getView(R.id.txt_checkcode);
        nextButton = (Button) viewUtils.getView(R.id.btn_next);
        phoneEdit.getEdit().addTextChangedListener(this);
        checkCodeEdit.addTextChangedListener(this);
        tipsView = (TextView)findViewById(R.id.txt_tips0);
        // Clicks on the tips text reach onClick, which opens the agreement page in the in-app
        // browser.
        tipsView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Missing extras or a missing key both fall back to 2; title, code purpose and next screen
        // treat any value other than 2 as password reset, while the placeholder and hidden tips
        // apply only to exactly 1.
        opType = (bundle == null ? 2 : bundle.getInt("OpType", 2));
        navBar.setTitle(getString(opType == 2 ? R.string.register : R.string.title_forget_pwd));
        if (opType == 1) {
            phoneEdit.setPlaceholder(getString(R.string.forget_pwd_tips));
            tipsView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_checkcode) {
            // The phone is captured here, and the next button and the step-two intent reuse this
            // stored value rather than the field's current text.
            phone = phoneEdit.getEdit().getText().toString();
            // An invalid number does nothing: no toast and no request.
            if (PhoneValidator.isValid(phone)) {
                LoadingDialog.getInstance().showLoading(this);
                // The response is handled in onDateReturn under task id TAGGET, which starts the
                // countdown.
                ApiClient.getInstance().getCheckCode("TAGGET", phone, opType == 2 ? "reg" : "repwd", new EntityCallback[]{this});
            }
        } else if (id == R.id.btn_next) {
            checkCode = checkCodeEdit.getText().toString();
            // Needs both a valid stored phone and a non-empty code; one toast asking for the code
            // covers both failures.
            if ( !PhoneValidator.isValid(phone) || TextUtils.isEmpty(checkCode)) {
                toast(getString(R.string.Please_enter_the_verification_code));
                return;
            }
            LoadingDialog.getInstance().showLoading(this);
            //校验验证码
            ApiClient.getInstance().verifyCheckCode("TAGVERIFY", phone, checkCode, new EntityCallback[]{this});
        } else if (id == R.id.txt_tips0) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", "https://help.example/index.php/help/help/detail/id/19/sid/1.html");
            startActivity(intent);
        }
    }

    @Override
    public void onDateReturn(LibEntity entity) {
        super.onDateReturn(entity);
        // The loading dialog is dismissed before the switch, so it closes whatever the result.
        ApiClient.getInstance().handleResult(entity, result -> {
            LoadingDialog.getInstance().dismissLoading();
            switch (result) {
                case SUCCESS:
                    toast(result.getMessage());
                    if ("TAGGET".equals(entity.getTaskId())) {
                        // post runs the first tick immediately; each tick re-posts itself one
                        // second later.
                        handler.post(countdownTask);
                        getCodeView.setEnabled(false);
                    } else if ("TAGVERIFY".equals(entity.getTaskId())) {
                        Intent intent = new Intent();
                        // Step two reads the phone from this extra.
                        intent.putExtra("intent_string", phone);
                        if (opType == 2) {
                            intent.setClass(RegisterStepOneActivity.this,
                                    RegisterStepTwoActivity.class);
                            startActivity(intent);
                            // RESULT_OK tells a caller that started this screen for a result that
                            // the step completed.
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            // For password reset the same key is overwritten with the whole
                            // response entity, so the phone put above is not passed on.
                            intent.putExtra("intent_string", entity);
                            intent.setClass(RegisterStepOneActivity.this, ForgetPasswordActivity.class);
                            startActivity(intent);
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                    break;
                case FAIL:
                    toast(result.getMessage());
                    break;
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only non-emptiness is checked here; phone format and the code itself are checked on
        // click.
        nextButton.setEnabled(phoneEdit.getEdit().getText().length() > 0 && checkCodeEdit.getText().length() > 0);

    }

    @Override
    public void onBackPressed() {
        // Cancels the pending countdown tick before the activity goes away.
        handler.removeCallbacks(countdownTask);
        finish();
        super.onBackPressed();
    }
}
