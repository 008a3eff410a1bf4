/*
 * Edits one profile value, nickname or age, chosen by comparing the TITLE extra with the nick and
 * age strings. The save button sends the trimmed text through updateUserInfo under the task id for
 * that field. onDateReturn then stores the value in preferences under "age" or "username", sets
 * RESULT_OK and finishes, or shows the error message instead. On the age screen a text watcher
 * keeps the input numeric and within 1 to 99.
 */
package mine.ui.activity;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.ApiResult.ResultCode;

import com.welnetra.common.app.BaseContext;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import commonbase.widget.NavBarType;

import mine.R;

/**
 * 输入框，单行
 */
public class InputForResultActivity extends BaseActivity implements TextWatcher {
    /**
     * Task ids that tag the update request, so onDateReturn can tell which preference key to
     * write.
     */
    public static final String NAME_TASK = InputForResultActivity.class.getName() + "Name";
    public static final String AGE_TASK = InputForResultActivity.class.getName() + "Age";

    private String title = "";
    private String hint = "";
    private String fullText = "";

    private CommonNavBar navBar;
    private TextView titleView;
    private EditText inputField;

    @Override
    protected void setContentViewBefore() {
        // Runs before the layout and initView, so title, hint and fullText are set by the time the
        // views are configured.
        super.setContentViewBefore();
        title = getIntent().getStringExtra("TITLE");
        hint = getIntent().getStringExtra("TEXT_HINT");
        fullText = getIntent().getStringExtra("TEXT_FULL");
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_input_result;
    }


    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setType(NavBarType.DEFAULTWHITE);
        // The left icon is the back arrow and the right text is the save label; the title is
        // filled in further down for each field type.
        navBar.setIconTextAndTitle(com.lanmenex.commonbase.R.drawable.select_common_return_black, getString(R.string.save), "");
        navBar.setOnNavBarClick(action -> {
            switch (action) {
                case LEFT_FIRST:
                    // This activity is removed from ActivityStack before finishing, matching what
                    // onBackPressed does for the back key.
                    ActivityStack.getInstance().remove(InputForResultActivity.this);
                    finish();
                    break;
                case RIGHT_TEXT:
                    // An entry of only whitespace counts as empty and only shows a prompt.
                    // Otherwise a loading dialog is shown, and onDateReturn dismisses it.
                    if (!TextUtils.isEmpty(inputField.getText().toString().trim())) {
                        DialogHelper.getInstance().showLoading(InputForResultActivity.this);
                        // The value goes into the age slot or the name slot of submitValue
                        // depending on the title. The other slot gets an empty string, which
                        // submitValue does not pass on.
                        if (title.equals(getString(R.string.age))) {
                            submitValue("", inputField.getText().toString().trim());
                        } else {
                            submitValue(inputField.getText().toString().trim(), "");
                        }
                    } else {
                        ToastUtils.show(getString(R.string.Please_enter_the_content));
                    }
                    break;
            }
        });
        titleView = (TextView) viewUtils.getView(R.id.textView);
        inputField = (EditText) viewUtils.getView(R.id.editText);
        if (getString(R.string.nick).equals(title)) {
            navBar.setTitle(getString(R.string.Modify_the_nickname));
        } else if (getString(R.string.age).equals(title)) {
            navBar.setTitle(getString(R.string.Modify_the_age));
            // Only the age screen gets a numeric keyboard and the range watcher; the nickname
            // screen accepts any text.
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
            inputField.addTextChangedListener(this);
        }

        // An existing value, when present, is shown as editable text; otherwise the hint is shown.
        if (TextUtils.isEmpty(fullText)) {
            inputField.setHint(hint);
        } else {
            inputField.setText(fullText);
        }
    }

    @Override
    protected void initData() {
        titleView.setText(title);
    }

    @Override
    public void onDateReturn(NetEntity result) {
        super.onDateReturn(result);
        DialogHelper.getInstance().dismiss();
        // The activity is removed from ActivityStack on every reply, whether or not the update
        // succeeded.
        ActivityStack.getInstance().remove(InputForResultActivity.this);
        ApiClient.getInstance().handleResult(result, code -> {
            if (code == ResultCode.SUCCESS) {
                if (AGE_TASK.equals(result.getTaskId())) {
                    // The preference is written from the field's current trimmed text, and the
                    // task id decides which key is written.
                    BaseContext.preferences.put("age", inputField.getText().toString().trim());
                } else if (NAME_TASK.equals(result.getTaskId())) {
                    BaseContext.preferences.put("username", inputField.getText().toString().trim());
                }
                setResult(RESULT_OK);
                finish();
            } else {
                toast(code.getMessage());
            }
        });
    }

    public void submitValue(String name, String age) {
        if (getString(R.string.nick).equals(title)) {
            // The fields this screen does not edit are passed as null, and the reply is routed to
            // onDateReturn through a method reference.
            ApiClient.getInstance().updateUserInfo(NAME_TASK, name, null, null, null, this::onDateReturn);
        } else if (getString(R.string.age).equals(title)) {
            ApiClient.getInstance().updateUserInfo(AGE_TASK, null, age, null, null, this::onDateReturn);
        }
    }

    @Override
    public void onBackPressed() {
        ActivityStack.getInstance().remove(InputForResultActivity.this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clamps age entry: a leading zero clears the field, and more than two digits or a value
        // over 99 becomes "99" with the cursor at the end. Example: "150" has length 3 and becomes
        // "99"; "05" is cleared. Each setText fires this watcher again, and both "" and "99" pass
        // the checks, so no loop follows.
        if (s.toString().startsWith("0")) {
            inputField.setText("");
        } else if (s.length() > 2 || (s.length() > 0 && Integer.parseInt(s + "") > 99)) {
            inputField.setText("99");
            inputField.setSelection(inputField.getText().length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
