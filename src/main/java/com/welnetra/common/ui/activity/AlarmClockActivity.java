/*
 * Lists a device's timer voice messages in a pull-to-refresh list. The right nav button opens
 * AddAlarmClockActivity for the same device. The CameraBean travels under the "intent_string"
 * extra both into this screen and on to the add screen. Each onResume builds fresh list parameters
 * and a new VoiceAdapter and binds them again, so the list reloads after returning from the add
 * screen.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.VoiceAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.MessageBean;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.List;

/**
 * 闹钟
 *
 */
public class AlarmClockActivity extends BaseActivity implements VoiceAdapter.OnVoiceListener {

    /**
     * Full class name, set as the list parameters' title.
     */
    private String tag = AlarmClockActivity.class.getName();
    private CommonNavBar navBar;
    private UniversalRVWithPullToRefresh listView;
    private CameraBean deviceBean;
    private VoiceAdapter adapter;
    private String cameraId;

    @Override
    protected void initView() {
        navBar =(CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
         navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn, getString(R.string.alarm_clock));
        navBar.setOnNavBarClick((position)->{
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                Intent intent = new Intent(this, AddAlarmClockActivity.class);
                // Passed under intent_string, the same key that initParams reads here.
                intent.putExtra("intent_string", deviceBean);
                startActivity(intent);
            }
        });
        listView = (UniversalRVWithPullToRefresh) viewFinder.getView(R.id.recycle_list);

    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_message;
    }
    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    @Override
    protected void initParams() {
        super.initParams();
        deviceBean = (CameraBean) getIntent().getSerializableExtra("intent_string");
        // The camera id is kept because onResume needs it for the adapter and the request
        // parameters.
        cameraId = deviceBean.getCameraId();
    }
    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
       }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMediaListener();
        ListParams params = new ListParams();
        params.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        // The list requests ApiClient's timerVoiceUrl with buildTypeParams(cameraId, 0) as extras.
        params.setMessage(ApiClient.getInstance().timerVoiceUrl);
        params.setExtras(ApiClient.getInstance().buildTypeParams(cameraId,0));
        params.setTexts("data");
        adapter = new VoiceAdapter(this, cameraId);
        adapter.setListener(this);
        params.setTitle(tag);
        params.setHint("page");
        params.setOptions(entity -> {
            // stopPlayback pairs with the registerMediaListener call at the top of onResume. The
            // callback then returns unless the result's status is "1".
            stopPlayback();
            String status = MapUtils.getString(entity.getResultMap(), "status");
            if (!"1".equals(status)) return;
            List<MessageBean> list = (List<MessageBean>) MapUtils.getBeanList(entity.getResultMap(), "data", MessageBean.class);
        });
        listView.bindAdapter(params, adapter);
    }

}
