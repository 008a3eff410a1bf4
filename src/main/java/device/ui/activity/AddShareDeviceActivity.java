/*
 * Shows a share invitation passed in by intent and, on confirmation, submits it under the chosen
 * device name. initData fills the views from the "intent_bean" map and keeps the "intent_string"
 * payload. The add button reads the possibly edited name from the name view and calls submitShare,
 * which sends both the payload and the name to the server. On success the result entity is
 * rebroadcast as "find" and the activity stack is cleared back to the main activity.
 */
package device.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;

import com.welnetra.common.app.BaseContext;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;

import device.R;

import java.util.Map;
import commonbase.widget.NavBarType;

public class AddShareDeviceActivity extends BaseActivity {
    private static final String className = AddShareDeviceActivity.class.getName();
    private Map<String,Object> shareBean;
    private String shareData;
    private String deviceName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_share_device;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = viewHolder.getView(R.id.NavBar);
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setTitle(getString(R.string.AddShareDeviceActivity_text_01));
        navBar.setOnNavBarClick((action) -> {
            if (action == NavBarPosition.LEFT_FIRST) {
                AndroidUtils.hideSoftInput(this);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        shareBean = (Map<String,Object>) getIntent().getSerializableExtra("intent_bean");
        shareData = getIntent().getStringExtra("intent_string");
        // The default name is the sharer's username plus a suffix. It is shown in the name view
        // and replaced by whatever that view holds when add is pressed.
        deviceName = MapUtils.getString(shareBean, "username") + "的设备";
        viewHolder.setText(R.id.titleTV, MapUtils.getString(shareBean, "username") + "邀请你观看设备视频");

        viewHolder.setText(R.id.macName, deviceName);

        // The cover loads only when the map has a non-empty image; otherwise the layout's default
        // stays.
        if(!TextUtils.isEmpty(MapUtils.getString(shareBean, "image"))){
            ImageLoader.loadImage((ImageView) viewHolder.getView(R.id.DriverItem_Cover), MapUtils.getString(shareBean, "image"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add) {
            // A blank or whitespace-only name stops here with a toast and sends no request.
            deviceName = viewHolder.getText(R.id.macName).toString().trim();
            if(TextUtils.isEmpty(deviceName)){
                showToast(getString(R.string.AddShareDeviceActivity_text_02));
                return;
            }
            AndroidUtils.hideSoftInput(this);
            submitShare();
        }
    }


    /**
     * 在线分享
     */
    public void submitShare() {
        showLoading();
        ApiClient.getInstance().addShareDevice(className, shareData,deviceName, entity -> {
            ApiClient.getInstance().parseResult(entity, result -> {
                dismissLoading();
                if (result == ResultCode.SUCCESS) {
                    // The task id is overwritten so listeners treat this response as a "find"
                    // result.
                    entity.setTaskId("find");
                    BaseContext.instance.sendNetEntity(entity);
                    try {
                        // The main activity is looked up by class name. If it cannot be found, the
                        // error is only printed and this activity still finishes.
                        ActivityStack.getInstance().finishAllExcept(Class.forName("com.lanmenex.android.ui.activity.MainActivity"));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    finish();

                } else {
                    // On failure the loading dialog is already gone and the screen stays open for
                    // another try.
                    ToastUtils.show(result.getMessage());
                }
            });
        });
    }
}
