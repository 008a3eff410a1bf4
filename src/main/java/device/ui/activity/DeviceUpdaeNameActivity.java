/*
 * Lets the user name a device, either while binding it or when renaming a device that is already
 * bound. onTextChanged filters the field as the user types, using filterInvalidChars.
 * saveDeviceName checks the trimmed name again and then takes one of two paths. The bind path goes
 * through DeviceManager2 and then opens the device list. The rename path goes through ApiClient
 * and returns the new name to the caller. The device type label and image come from
 * DeviceManager2's current device type, not from the intent.
 */
package device.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ToastUtils;

import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;

import device.R;
import device.manager.DeviceManager2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import commonbase.widget.NavBarType;

public class DeviceUpdaeNameActivity extends BaseActivity implements TextWatcher {

    /**
     * Task tag for both requests; the bind path also compares the success message with it.
     */
    private final static String ACTIVITY_CLASS_NAME = DeviceUpdaeNameActivity.class.getName();
    private EditText nameEditText;
    private String deviceUuid;
    /**
     * The "IS_BIND" extra picks the path in saveDeviceName; without it the screen renames.
     */
    private boolean isBind;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_updatename;
    }

    @Override
    protected void initView() {
        CommonNavBar mNavigationBar = (CommonNavBar) viewHolder.getView(R.id.DeviceUpdateName_NavBar);
        mNavigationBar.setType(NavBarType.DEFAULTWHITE);
        mNavigationBar.setTitle(getString(R.string.DeviceUpdaeNameActivity_text_01));
        viewHolder.setOnClickListener(R.id.DeviceUpdateName_Sure, this);

        nameEditText = (EditText) viewHolder.getView(R.id.DeviceUpdateName_DeviceName);
        nameEditText.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
        deviceUuid = getIntent().getStringExtra("DEVICE_UUID");
        isBind = getIntent().getBooleanExtra("IS_BIND", false);
        // Without a uuid the screen shows a toast and stays open, with the device type and image
        // left unset.
        if (PhoneUtils.isEmpty(deviceUuid)) {
            showToast(getString(R.string.Parameter_exception_Please_try_again));
            return;
        }
        showDeviceInfo();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the whole field, not only the changed range. If filtering removes anything,
        // setText replaces the field and calls this listener again. The second pass finds nothing
        // left to remove, so the loop stops. Typing "ab-c" leaves "abc" with the cursor at the
        // end.
        String beforeStr = nameEditText.getText().toString();
        String afterStr = filterInvalidChars(beforeStr);
        if (!beforeStr.equals(afterStr)) {
            nameEditText.setText(afterStr);
            if (afterStr.length() > 0) {
                nameEditText.setSelection(afterStr.length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        String deviceName = nameEditText.getText().toString().trim();
        saveDeviceName(isBind, deviceName);
    }

    /**
     * @param isBind 是否绑定设备后进入
     */
    public void saveDeviceName(boolean isBind, String deviceName) {
        // Any character outside the allowed set stops the save with a toast, before either request
        // is sent.
        if (!deviceName.equals(filterInvalidChars(deviceName))) {
            ToastUtils.showToast("不能输入非法字符！");
            return;
        }

        // Only the rename path below rejects an empty name; the bind path passes the name to
        // bindDevice as it is.
        if (isBind) {
            DeviceManager2.getInstance().bindDevice(this, ACTIVITY_CLASS_NAME, deviceUuid, deviceName, true, true, result -> {
                switch (result) {
                    case SUCCESS:
                        viewHolder.startActivity(this, DeviceListActivity.class);
                        // If the success message equals this screen's class name,
                        // ChooseDeviceTypeActivity is closed as well; this screen always finishes
                        // after opening the device list.
                        if (result.getMessage().equals(ACTIVITY_CLASS_NAME)) {
                            ActivityStack.getInstance().finishActivity(ChooseDeviceTypeActivity.class);
                        }
                        finish();
                        break;
                    case FAIL:
                        showToast(result.getMessage());
                        break;
                }
            });
        } else {
            if (PhoneUtils.isEmpty(deviceName)) {
                showToast(getString(R.string.DeviceUpdaeNameActivity_text_02));
                return;
            }
            DialogHelper.getInstance().showLoading(this);
            // The loading dialog is dismissed first on every result, before the result is checked.
            ApiClient.getInstance().renameDevice(ACTIVITY_CLASS_NAME, deviceUuid, deviceName, entity -> ApiClient.getInstance().handleResult(entity, result -> {
                DialogHelper.getInstance().dismiss();
                switch (result) {
                    case SUCCESS:
                        // The caller receives the new name under "DEVICE_NAME" with RESULT_OK.
                        Intent intent = new Intent();
                        intent.putExtra("DEVICE_NAME", deviceName);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case FAIL:
                        showToast(result.getMessage());
                        break;
                }
            }));
        }
    }

    private void showDeviceInfo() {
        viewHolder.setText(R.id.DeviceUpdateName_DeviceType, getString(DeviceManager2.getInstance().getDeviceType().getDeviceName()));
        viewHolder.setImageRes(R.id.DeviceUpdateName_DeviceImage, DeviceManager2.getInstance().getDeviceType().getSetNameImg());
    }

    /**
     * Removes every character that is not an ASCII letter, an ASCII digit or a CJK ideograph in
     * U+4E00–U+9FA5, spaces and punctuation included: "Cam 1#客厅" becomes "Cam1客厅".
     */
    public static String filterInvalidChars(String str) {
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }
}
