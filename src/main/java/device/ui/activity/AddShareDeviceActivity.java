package device.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.ResultCode;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.ActivityTracker;
import com.norbenia.projectframe.util.MapUtil;
import com.norbenia.projectframe.util.ToastUtil;

import commonbase.app.BaseContext;
import commonbase.manager.ApiClient;
import commonbase.util.ImageLoader;
import commonbase.ui.activity.BaseActivity;
import commonbase.widget.CommonNavBar;
import commonbase.widget.NavBarAction;
import commonbase.widget.NavBarType;

import device.R;

import java.util.Map;

public class AddShareDeviceActivity extends BaseActivity {
    private static final String className = AddShareDeviceActivity.class.getName();
    private Map<String,Object> shareBean;
    private String shareData;
    private String deviceName;

    @Override
    protected int setContentById() {
        return R.layout.activity_add_share_device;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = viewUtils.getView(R.id.NavBar);
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setTitle(getString(R.string.AddShareDeviceActivity_text_01));
        navBar.setOnNavBarClick((action) -> {
            if (action == NavBarAction.LEFT_FIRST) {
                ActivityTracker.hideSoftInput(this);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // shareData is passed unchanged to addShareDevice. shareBean only feeds the display text.
        shareBean = (Map<String,Object>) getIntent().getSerializableExtra("intent_bean");
        shareData = getIntent().getStringExtra("intent_string");
        // Default name "<username>的设备". The user can edit it in macName, and onClick reads it back
        // from there.
        deviceName = MapUtil.getString(shareBean, "username") + "的设备";
        viewUtils.setText(R.id.titleTV, MapUtil.getString(shareBean, "username") + "邀请你观看设备视频");

        viewUtils.setText(R.id.macName, deviceName);

        if(!TextUtils.isEmpty(MapUtil.getString(shareBean, "image"))){
            ImageLoader.load(this, MapUtil.getString(shareBean, "image"),
                    (ImageView) viewUtils.getView(R.id.DriverItem_Cover));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add) {
            // The name is trimmed. A blank name shows a toast and no request is sent.
            deviceName = viewUtils.getText(R.id.macName).toString().trim();
            if(TextUtils.isEmpty(deviceName)){
                toast(getString(R.string.AddShareDeviceActivity_text_02));
                return;
            }
            ActivityTracker.hideSoftInput(this);
            submitShare();
        }
    }


    /**
     * 在线分享
     */
    public void submitShare() {
        showLoding();
        ApiClient.getInstance().addShareDevice(className, shareData,deviceName, entity -> {
            ApiClient.getInstance().parseResult(entity, result -> {
                // Loading is closed before the result is checked, so both success and failure
                // dismiss it.
                closeLoding();
                if (result == ResultCode.SUCCESS) {
                    // The response entity is re-tagged "find" and broadcast, so listeners on that
                    // task id see the new share.
                    entity.setTaskId("find");
                    BaseContext.instance.postEntity(entity);
                    try {
                        // MainActivity is looked up by name. If the class is absent, the error is
                        // only printed and this screen still finishes.
                        ActivityStack.getInstance().finishAllExcept(Class.forName("com.lanmenex.android.ui.activity.MainActivity"));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    finish();

                } else {
                    ToastUtil.show(result.getMessage());
                }
            });
        });
    }
}
