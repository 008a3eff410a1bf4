/*
 * Looks up a device shared by another user from a share code and forwards it to
 * AddShareDeviceActivity. A code in the intent under "intent_string" starts the lookup at once.
 * The user can also type a code and press the accept button, or use the right nav text to switch
 * to QR scanning. On success the lookup result and the code are passed on and this screen closes.
 * On failure a toast shows the message and the screen stays open for another try.
 */
package device.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.ApiResult.ResultCode;

import com.welnetra.common.api.ApiClient;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;

import device.R;

/**
 * 通过别人分享的设备码 绑定设备到当前用户
 */

public class ImportShareCodeActivity extends BaseActivity {

    private static final String ACTIVITY_CLASS_NAME = ImportShareCodeActivity.class.getName();
    private String shareCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_import_share_code;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewHolder.getView(R.id.NavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.ImportShareCodeActivity_text_01), getString(R.string.ImportShareCodeActivity_text_02));
        navBar.setRightTextColor(R.color.color_01);
        // The right text opens the scanner and finishes this screen, so going back from the
        // scanner does not return here.
        navBar.setOnNavBarClick(action -> {
            if (action == NavBarPosition.LEFT_FIRST) {
                AndroidUtils.hideKeyboard(this);
                finish();
            } else if (action == NavBarPosition.RIGHT_TEXT) {
                startActivity(new Intent(this, QRCodeScanShareActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // A non-empty code from the intent starts the lookup without waiting for the accept
        // button.
        shareCode = getIntent().getStringExtra("intent_string");
        if (!TextUtils.isEmpty(shareCode)) {
            importShareCode(shareCode);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_accept) {
            // The typed code is trimmed first, so a code made only of spaces is rejected.
            if (TextUtils.isEmpty(viewHolder.getText(R.id.shareCode).toString().trim())) {
                showToast(getString(R.string.ImportShareCodeActivity_text_03));
                return;
            }
            AndroidUtils.hideKeyboard(this);
            importShareCode(viewHolder.getText(R.id.shareCode).toString().trim());
        }
    }

    public void importShareCode(String code) {
        // The loading view is dismissed first on every result, success or failure.
        showLoading();

        ApiClient.getInstance().getShareDevice(ACTIVITY_CLASS_NAME, code, entity -> ApiClient.getInstance().handleResult(entity, result -> {
            dismissLoading();

            if (result == ResultCode.SUCCESS) {
                Intent intent = new Intent(this, AddShareDeviceActivity.class);
                // The result map is copied into a HashMap so it can travel as a Serializable
                // extra; the code goes along under "intent_string".
                intent.putExtra("intent_bean", new java.util.HashMap<>(entity.getResultMap()));
                intent.putExtra("intent_string", code);
                startActivity(intent);
                finish();
            } else {
                ToastUtils.showToast(result.getMessage());
            }
        }));
    }
}
