/*
 * Screen that sends a lock, through the device with the CameraBean's camera id, a request to start
 * enrolling a password, fingerprint or door card for the lock user given in LOCK_USER_ID.
 * ACTION_TYPE 1, 2 or 3 picks the title, icon and tip text. The same value is sent as add_type in
 * the SET_LOCK_USER_INFO_ADD command, which goes out as soon as data is initialised. The outcome
 * arrives later as a socket message of type UPDATEUSER through the app-wide listener on
 * BaseContext. An update_type of "1" shows a success toast, hands over to AddNameActivity and
 * closes this screen.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.util.ToastUtil;
import com.welnetra.common.widget.CommonNavBar;

import java.util.Map;

import org.json.JSONException;

/**
 * 添加密码/指纹/门卡
 */

public class AddOpenLockStyleActivity extends BaseActivity {

    private CameraBean lockUserBean;
    /**
     * 1 is password, 2 fingerprint, 3 door card. The default 0 matches none of the branches in
     * initViews, so the nav bar gets no title.
     */
    private int actionType;
    private CommonNavBar navBar;
    private String lockUserId;

    @Override
    protected void initData() {
        viewFinder.setOnClickListener(R.id.iv_style, this);
        submitAddUser();
    }

    @Override
    protected void initViews() {
        lockUserBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        lockUserId = getIntent().getStringExtra("LOCK_USER_ID");

        // Must be in place before submitAddUser sends the command, or an early UPDATEUSER reply
        // would find no listener.
        BaseContext.instance.setMessageListener(this::handleSocketMessage);

        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setOnNavBarClick(new CommonNavBar.OnNavBarClickListener() {
            @Override
            public void onNavBarClick(CommonNavBar.NavBarPosition position) {
                if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                    finish();
                }
            }
        });
        if (2 == actionType) {
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.add_finger));
            viewFinder.setImageResource(R.id.iv_style, R.drawable.add_icon_fingerprint);
            viewFinder.setTextRes(R.id.tv_style_tips, R.string.finger_add_style_tips);
        } else if (1 == actionType) {
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.add_password));
            viewFinder.setImageResource(R.id.iv_style, R.drawable.add_icon_password);
            viewFinder.setTextRes(R.id.tv_style_tips, R.string.add_password_style_tips);
        } else if (3 == actionType) {
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.add_door_card));
            viewFinder.setImageResource(R.id.iv_style, R.drawable.add_icon_card);
            viewFinder.setTextRes(R.id.tv_style_tips, R.string.add_door_card_style_tips);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_lock_style;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The app-wide message listener would otherwise keep this closed screen.
        BaseContext.instance.setMessageListener(null);
    }

    @Override
    public void onClick(View view) {
    }

    public void submitAddUser() {
        registerMediaListener();
        // user_num carries lockUserId and add_type carries actionType as text, so a fingerprint
        // request for user "5" sends "5" and "2".
        String cmd = CommandBuilder.buildMapCommand("SET_LOCK_USER_INFO_ADD", new String[]{"user_num", "add_type"}, lockUserId, String.valueOf(actionType));
        // A non-success response only shows its message. A success response does nothing more
        // here, and the enrolment result is handled later in handleSocketMessage.
        ApiClient.getInstance().uploadDeviceData("AddOpenLockStyleActivity", lockUserBean.getCameraId(), cmd, entity -> {
            ApiClient.getInstance().handleResponse(entity, result -> {
                stopPlayback();
                if (result != ApiResult.ResultCode.SUCCESS) {
                    ToastUtils.show(result.getMessage());
                }
            });
        });
    }

    private void handleSocketMessage(final String msg) {
        LogUtils.debug("AddOpenLockStyleActivity", "msg: " + msg);
        try {
            // Messages of other types are ignored, as are UPDATEUSER messages with a null or empty
            // data map; malformed JSON is only printed.
            Map<String, Object> map = JsonUtil.toMap(msg);
            Object type = map.get("type");
            if ("UPDATEUSER".equals(type)) {
                // 用户添加结果
                Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
                if (dataMap == null || dataMap.isEmpty()) {
                    return;
                }
                handleUserUpdated(dataMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleUserUpdated(Map<String, Object> dataMap) {
        Object updateType = dataMap.get("update_type");
        // update_type must arrive as the String "1"; a numeric 1 would not match equals. Other
        // values do nothing and leave the screen open.
        if ("1".equals(updateType)) {
            // runOnUiThread posts the toast to the main thread in case the listener is called on
            // another thread. The label is password for type 1, fingerprint for 2 and badge for
            // any other value.
            runOnUiThread(() -> {
                //添加成功提示
                ToastUtil.showIconToast(AddOpenLockStyleActivity.this, R.drawable.pop_icon_success, getString(R.string.lock_user_success,
                        1 == actionType ? getString(R.string.password) : 2 == actionType ? getString(R.string.fingerprint) : getString(R.string.badge)));
            });
            // type_id is cast to String, so a non-string value would throw. It is passed on as
            // STYLE_TYPE_ID together with the bean, the action type and the user id.
            String typeId = (String) dataMap.get("type_id");
            Intent intent = new Intent(AddOpenLockStyleActivity.this, AddNameActivity.class);
            intent.putExtra("intent_bean", lockUserBean);
            intent.putExtra("ACTION_TYPE", actionType);
            intent.putExtra("user_id", lockUserId);
            intent.putExtra("STYLE_TYPE_ID", typeId);
            startActivity(intent);
            // Closing this screen means back navigation from the naming screen does not return
            // here.
            finish();
        }
    }
}
