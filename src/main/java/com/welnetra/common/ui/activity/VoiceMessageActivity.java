/*
 * Lists the messages stored for one device and opens the add/edit screen for them. The device is a
 * CameraBean passed as a serializable under "intent_string". initIntent reads the device, and
 * initView sets the title and builds the message-type popup. Each onResume rebinds the list with a
 * fresh adapter and request, so returning from the add screen reloads it. The right nav button
 * either goes straight to adding a voice message or shows the popup, whose choice becomes the
 * intent_int type; tapping a row passes that row's MessageBean on for editing.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.VoiceMessageAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.bean.MessageBean;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.Map;

public class VoiceMessageActivity extends BaseActivity implements VoiceMessageAdapter.OnVoiceItemClickListener {

    private String tag = VoiceMessageActivity.class.getName();
    private CameraBean deviceBean;
    private String cameraId;
    private CommonNavBar navBar;
    private UniversalRVWithPullToRefresh listView;
    private PopupWindow popupWindow;
    private VoiceMessageAdapter adapter;
    private ArrayList<MessageBean> voiceMessageList;
    private int messageType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_message;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initIntent() {
        super.initIntent();
        deviceBean = (CameraBean) getIntent().getSerializableExtra("intent_string");
        // Every later method reads deviceBean, so a missing extra ends in a NullPointerException
        // here.
        cameraId = deviceBean.getCameraId();
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        // A lock that is also a doorbell gets the gateway title instead of the lock title;
        // non-lock devices get the voice message title.
        if (DeviceType.isLock(deviceBean.getDeviceType())) {   //门锁
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn, getString(R.string.lock_msg));
            if (DeviceType.isDoorbell(deviceBean.getDeviceType())) {
                navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn, getString(R.string.gateway_msg));
            }
        } else {
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn, getString(R.string.voice_message));
        }
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                setResult(RESULT_OK);
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                // I9MAX devices that are not doorbells skip the popup and add a voice message
                // (type 1) directly.
                if (DeviceType.isI9MAX(deviceBean.getDeviceType()) && !DeviceType.isDoorbell(deviceBean.getDeviceType())) {
                    Intent intent = new Intent(this, AddVoiceMessageActivity.class);
                    intent.putExtra("intent_string", deviceBean);
                    intent.putExtra("intent_int", 1);
                    startActivity(intent);
                } else {
                    // initView creates the popup right after this listener is set, so this only
                    // guards a missing popup.
                    if (null == popupWindow) return;
                    setWindowAlpha(0.5f);
                    popupWindow.showAtLocation((View) viewFinder.getView(R.id.root_view), Gravity.CENTER, 0, 0);
                }
            }
        });

        listView = (UniversalRVWithPullToRefresh) viewFinder.getView(R.id.recycle_list);
        initPopupWindow();
    }

    @Override
    protected void initData() {

    }

    /**
     * Dims the whole window behind the popup; the popup's dismiss listener restores full opacity.
     */
    private void setWindowAlpha(float alpha) {
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    private void initPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_select_message_way_view, null);
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background, together with outside-touchable and focusable, lets a tap
        // outside the popup or the back key close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // I10M devices add a video option to the popup; I9MAX devices drop the text option.
        if (DeviceType.isI10MSeries(deviceBean.getDeviceType())) {
            view.findViewById(R.id.line_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_video).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_video).setOnClickListener(this);
        } else if (DeviceType.isI9MAX(deviceBean.getDeviceType())) {
            view.findViewById(R.id.line_1).setVisibility(View.GONE);
            view.findViewById(R.id.tv_text).setVisibility(View.GONE);
        }
        view.findViewById(R.id.tv_voice).setOnClickListener(this);
        view.findViewById(R.id.tv_text).setOnClickListener(this);

        popupWindow.setOnDismissListener(() -> setWindowAlpha(1f));

    }


    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_voice == v.getId()) {
            // Types sent to the add screen are 0 for text, 1 for voice and 2 for video. The field
            // keeps its last value between clicks.
            messageType = 1;
        } else if (R.id.tv_text == v.getId()) {
            messageType = 0;
        } else if (R.id.tv_video == v.getId()) {
            messageType = 2;
        }

        // The popup is dismissed only after the add screen has been started.
        Intent intent = new Intent(this, AddVoiceMessageActivity.class);
        intent.putExtra("intent_string", deviceBean);
        intent.putExtra("intent_int", messageType);
        startActivity(intent);
        popupWindow.dismiss();
    }

    @Override
    public void onItemClick(Map<String, Object> map, int position) {
        // Positions index the list saved by the last load; when no list is loaded, or it is empty,
        // the tap is ignored. A switch value other than "1", including a missing one, is stored as
        // status 0.
        if (null != voiceMessageList && voiceMessageList.size() != 0) {
            Intent intent = new Intent(this, AddVoiceMessageActivity.class);
            intent.putExtra("intent_string", deviceBean);
            // The edit keeps the switch as the row shows it.
            voiceMessageList.get(position).setStatus("1".equals(MapUtils.getString(map, "switch")) ? 1 : 0);
            intent.putExtra("VOICE_ITEM_DATA", voiceMessageList.get(position));
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMediaListener();
        ListParams listParams = new ListParams();
        // Locks other than B1 use the lock empty view; B1 keeps the ListParams default.
        if (DeviceType.isLock(deviceBean.getDeviceType())) {
            if (deviceBean.getDeviceType() != DeviceType.B1) {
                listParams.setEmptyStyle(EmptyLayout.EmptyType.LOCK_NO_VOICE_DATA);
            }
        } else {
            listParams.setEmptyStyle(EmptyLayout.EmptyType.NO_VOICE_DATA);
        }

        listParams.setMessage(ApiClient.getInstance().voiceListApi);
        // This local variable shadows the field. I9MAX or I10M devices request type 2, OD requests
        // 1 and all others 0; for example, an OD device sends buildTypeParams(cameraId, 1).
        int messageType;
        if (DeviceType.isI9MAX(deviceBean.getDeviceType()) || DeviceType.isI10MSeries(deviceBean.getDeviceType())) {
            messageType = 2;
        } else if (DeviceType.OD == deviceBean.getDeviceType()) {
            messageType = 1;
        } else {
            messageType = 0;
        }
        listParams.setExtras(ApiClient.getInstance().buildTypeParams(cameraId, messageType));
        listParams.setTexts("data");
        // A new adapter is built on every resume from the device's camera id and type, replacing
        // the one bound before.
        adapter = new VoiceMessageAdapter(this, deviceBean.getCameraId(), deviceBean.getDeviceType());
        adapter.setClickListener(this);
        listParams.setTitle(tag);
        listParams.setHint("page");
        // Runs on each result: it stops playback and replaces voiceMessageList with the response's
        // "data" list, which onItemClick indexes.
        listParams.setOptions(entity -> {
            stopPlayback();
            voiceMessageList = MapUtils.getList(entity.getResultMap(), "data", MessageBean.class);
        });
        listView.bindAdapter(listParams, adapter);
    }
}
