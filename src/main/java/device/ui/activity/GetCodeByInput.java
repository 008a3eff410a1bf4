/*
 * Binds a device from a code the user types, through DeviceManager2.bindDeviceByCode with this
 * class name as the task tag. An empty field shows the field's hint as the toast. A failed bind
 * shows the result message and keeps the screen open so the user can correct the code.
 */
package device.ui.activity;

import android.view.View;
import android.widget.EditText;

import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.PhoneUtils;

import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;

import device.R;
import device.manager.DeviceManager2;
import commonbase.widget.NavBarType;

/**
 * 输入设备码添加设备界面
 */
public class GetCodeByInput extends BaseActivity {

    private EditText codeEdit;
    /**
     * Task tag passed to bindDeviceByCode.
     */
    private final static String ACTIVITY_CLASS_NAME = GetCodeByInput.class.getName();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_inputcode;
    }

    @Override
    protected void initView() {
        CommonNavBar mNavigationBar = (CommonNavBar) viewHolder.getView(R.id.InputCode_NavBar);
        mNavigationBar.setType(NavBarType.DEFAULTWHITE);
        mNavigationBar.setTitle(getString(R.string.GetCodeByInput_text_01));

        codeEdit = (EditText) viewHolder.getView(R.id.InputCode_DeviceCode);
        viewHolder.setOnClickListener(R.id.InputCode_AddDevice, this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // The text is checked without trimming.
        String code = codeEdit.getText().toString();
        if (PhoneUtils.isEmpty(code)) {
            // The field's hint doubles as the prompt for a missing code.
            showToast(codeEdit.getHint().toString());
            return;
        }
        // This screen finishes on any success. If the success message equals the rename screen's
        // class name, every screen but the main activity and
        // DeviceUpdaeNameActivity is closed too.
        DeviceManager2.getInstance().bindDeviceByCode(this, ACTIVITY_CLASS_NAME, code, result -> {
            switch (result) {
                case SUCCESS:
                    if (result.getMessage().equals(DeviceUpdaeNameActivity.class.getName())) {
                        ActivityStack.getInstance().finishAllExcept(com.lanmenex.android.ui.activity.MainActivity.class, DeviceUpdaeNameActivity.class);
                    }
                    finish();
                    break;
                case FAIL:
                    showToast(result.getMessage());
                    break;
            }
        });
    }
}
