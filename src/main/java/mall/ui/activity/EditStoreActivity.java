/*
 * Edits one store field, chosen by the "intent_string" extra: "seller_name", "mobile", "address"
 * or "introl". Each key sets its own maximum length, title, hint and empty-text message. The text
 * starts from the "Content" extra and is limited by a length filter and a character filter, and a
 * counter shows "length/max". Save rejects empty text. It then either returns the text under
 * "content" with RESULT_OK, or, when needRemoteSave is true, first sends it with the ApiClient
 * "SaveStoreInfo" request and returns only on SUCCESS.
 */
package mall.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.utils.StringCheckUtil;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.ApiResult.ResultCode;

import com.welnetra.common.api.ApiClient;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;
import com.welnetra.common.widget.CommonNavBar.OnNavBarClickListener;
import commonbase.widget.NavBarType;

import mall.R;

public class EditStoreActivity extends BaseActivity implements TextWatcher, OnNavBarClickListener {

    private EditText contentEdit;
    private TextView countView;
    private CommonNavBar navBar;
    /**
     * fieldKey is also sent as the field type in saveStoreInfo. content is overwritten by
     * afterTextChanged and again on save.
     */
    private String fieldKey, content;
    private boolean needRemoteSave;
    /**
     * Toast shown on an empty save. It stays "" for any key outside the switch.
     */
    private String emptyHint = "";
    /**
     * Stays 0 for any key outside the switch. A LengthFilter of 0 accepts no typed text.
     */
    private int maxLength;
    /**
     * Follows the InputFilter contract: returning "" drops the whole inserted span when
     * StringCheckUtil.isLegal rejects it, and returning null keeps it unchanged.
     */
    private InputFilter charFilter = (source, start, end, dest, dstart, dend) -> {
        if (!StringCheckUtil.isLegal(source, true)) {
            return "";
        }
        return null;
    };

    @Override
    protected int setContentById() {
        return R.layout.activity_edit_store;
    }

    @Override
    protected void initView() {
        navBar = viewUtils.getView(R.id.draftsNavBar);
        navBar.setTitle(getString(R.string.Store_information));
        navBar.setIconTextAndTitle(R.drawable.select_btn_nav_back, getString(R.string.save), getString(R.string.Store_information));
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setLeftRightTextColor(R.color.color_01);
        navBar.setOnNavBarClick(this);
        contentEdit = (EditText) findViewById(R.id.et_store_info);
        contentEdit.addTextChangedListener(this);
        countView = (TextView) findViewById(R.id.tv_string_count);
        content = getIntent().getStringExtra("Content");
        LogUtils.log("mContent:" + content);
        fieldKey = getIntent().getStringExtra("intent_string");
        // Without a key there is nothing to edit. The return skips the remaining setup after
        // finish.
        if (TextUtils.isEmpty(fieldKey)) {
            finish();
            return;
        }
        switch (fieldKey) {
            case "seller_name":
                maxLength = 20;
                navBar.setTitle(getString(R.string.Shop_name));
                contentEdit.setHint(getString(R.string.Please_enter_the_store_name));
                emptyHint = getString(R.string.Shop_name_cannot_be_empty);
                break;
            case "mobile":
                maxLength = 15;
                navBar.setTitle(getString(R.string.Store_the_phone));
                contentEdit.setHint(getString(R.string.Please_enter_the_store_phone));
                emptyHint = getString(R.string.Store_the_phone_can_not_be_empty);
                break;
            case "address":
                maxLength = 50;
                navBar.setTitle(getString(R.string.Store_address));
                contentEdit.setHint(getString(R.string.Please_enter_the_store_address));
                emptyHint = getString(R.string.Store_address_cannot_be_empty);
                break;
            // The description key also gets a taller box of at least three lines.
            case "introl":
                maxLength = 50;
                navBar.setTitle(getString(R.string.Stores_description));
                contentEdit.setHint(getString(R.string.Please_enter_the_store));
                contentEdit.setMinLines(3);
                emptyHint = getString(R.string.Stores_description_cannot_be_empty);
                break;
        }

        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
            // The numeric input type is set only inside this branch, so it depends on there being
            // prefilled content.
            if ("mobile".equals(fieldKey)) {
                contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            // Puts the cursor at the end. For example, "12345" for "mobile" makes the counter show
            // "5/15".
            contentEdit.setSelection(content.length());
            countView.setText(content.length() + "/" + maxLength);
        } else {
            countView.setText("0/" + maxLength);
        }
        // The filters are installed after setText, so the prefilled text is not cut by them.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength), charFilter});
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onNavBarClick(NavBarPosition action) {
        if (action == NavBarPosition.LEFT_FIRST) {
            AndroidUtils.hideKeyboard(this);
            finish();
        } else if (action == NavBarPosition.RIGHT_TEXT) {
            // Saves the untrimmed text, while afterTextChanged counts the trimmed text.
            content = contentEdit.getText().toString();
            if (TextUtils.isEmpty(content)) {
                toast(emptyHint);
                return;
            }
            AndroidUtils.hideKeyboard(this);
            if (needRemoteSave) {
                saveStoreInfo(content, fieldKey);
            } else {
                Intent data = new Intent();
                data.putExtra("content", content);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    private void saveStoreInfo(String content, String type) {
        showLoding();
        // Sends two empty strings, then the field key and the new value, with one callback.
        ApiClient.getInstance().request("SaveStoreInfo", "", "", type, content, new NetCallback[]{entity -> {
            closeLoding();
            // On SUCCESS, the result is returned in the same shape as the local path: the text
            // under "content" with RESULT_OK.
            ApiClient.getInstance().parseResult(entity, resultCode -> {
                closeLoding();
                if (resultCode == ResultCode.SUCCESS) {
                    Intent data = new Intent();
                    data.putExtra("content", content);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    toast(resultCode.getMessage());
                }
            });
        }});
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The counter uses trimmed text. For example, "  ab " under "seller_name" shows "2/20".
        content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            countView.setText("0/" + maxLength);
        } else {
            countView.setText(content.length() + "/" + maxLength);
        }
    }
}
