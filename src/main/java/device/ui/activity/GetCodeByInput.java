package device.ui.activity;

import android.view.View;
import android.widget.EditText;

import com.norbenia.projectframe.utils.ActivityStack;
import com.norbenia.projectframe.utils.StringUtil;

import commonbase.ui.activity.BaseActivity;
import commonbase.widget.CommonNavBar;
import commonbase.widget.NavBarType;

import device.R;
import device.manager.DeviceManager2;

/**
 * 输入设备码添加设备界面
 */
public class GetCodeByInput extends BaseActivity {

    private EditText codeEdit;
    private final static String ACTIVITY_CLASS_NAME = GetCodeByInput.class.getName();

    @Override
    protected int setContentById() {
        return R.layout.activity_device_inputcode;
    }

    @Override
    protected void initView() {
        CommonNavBar mNavigationBar = (CommonNavBar) viewUtils.getView(R.id.InputCode_NavBar);
        mNavigationBar.setType(NavBarType.DEFAULTWHITE);
        mNavigationBar.setTitle(getString(R.string.GetCodeByInput_text_01));

        codeEdit = (EditText) viewUtils.getView(R.id.InputCode_DeviceCode);
        viewUtils.setOnClickListener(R.id.InputCode_AddDevice, this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        String code = codeEdit.getText().toString();
        // An empty code shows the field's hint text as the toast.
        if (StringUtil.isEmpty(code)) {
            toast(codeEdit.getHint().toString());
            return;
        }
        // This screen finishes on any success. If the success message equals the rename screen's
        // class name, finishAndNavigate also runs with the main activity and
        // DeviceUpdaeNameActivity.
        DeviceManager2.getInstance().bindDeviceByCode(this, ACTIVITY_CLASS_NAME, code, result -> {
            switch (result) {
                case SUCCESS:
                    if (result.getMessage().equals(DeviceUpdaeNameActivity.class.getName())) {
                        ActivityStack.getInstance().finishAndNavigate(getClass("com.lanmenex.android.ui.activity.MainActivity"), DeviceUpdaeNameActivity.class);
                    }
                    finish();
                    break;
                case FAIL:
                    toast(result.getMessage());
                    break;
            }
        });
    }
}
