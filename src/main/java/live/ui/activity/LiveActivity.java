/*
 * Sets up and runs a live broadcast: the user picks a source (the phone camera or a listed
 * device), a title, a cover, a category, an optional five-digit access code and, for product
 * shows, bound goods, then starts streaming. initData starts location lookup and loads the device
 * list and the last broadcast's settings asynchronously, which prefill the title, cover and group.
 * For the phone source the server returns stream info that is handed to the VideoPushDriver, and
 * liveStarted then makes exit ask for confirmation and end the stream remotely. For a device
 * source the server starts the device stream and this screen opens the player and closes. The
 * shared flag phoneLive decides whether the driver is resumed or paused and how close and back
 * behave.
 */
package live.ui.activity;

import android.support.v7.widget.RecyclerView;

import android.widget.TextView;

import com.norbenia.projectframe.util.AndroidUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.callback.ValueCallback;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ToastUtils;

import com.welnetra.common.app.BaseContext;
import commonbase.bean.ChatRoomInfo;
import com.welnetra.common.bean.CameraBean;
import com.selvomex.live.bean.GoodBean;
import commonbase.dialog.CategoryDialog;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import commonbase.manager.LocationHelper;
import commonbase.manager.ShareManager;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.util.DialogHelper.ButtonType;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.api.QCloudController;
import commonbase.widget.avlib.listener.VideoPushListener;
import commonbase.widget.avlib.push.VideoPushDriver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import live.R;
import live.adapter.GoodsAdapterStyle;
import live.adapter.GoodsAdapter;
import live.bean.LiveStreamInfo;
import live.dialog.DeviceDialog;

/**
 * 直播上传界面
 */
public class LiveActivity extends BaseActivity implements VideoPushListener {
    /**
     * Set to this activity in initData and used where lambdas need the activity as a Context.
     */
    private Context context;
    private VideoPushDriver videoPushDriver;

    /**
     * Device picked in DeviceDialog; it starts as the built-in phone entry, and its camera id is
     * sent by startLive when the screen was not opened for a specific macId.
     */
    private CameraBean selectedDevice;
    private List<CameraBean> deviceList;
    private DeviceDialog deviceDialog;
    private Intent playIntent;

    private LiveStreamInfo liveInfo;
    private EditText titleEdit;

    /**
     * phoneLive is true while the phone camera is the source and switches in onDeviceSelected;
     * isDeviceLive is fixed in initData and is true only when the screen was opened with a
     * non-empty macId.
     */
    private boolean phoneLive = true, isDeviceLive;
    private String macId, coverUrl;

    /**
     * Read from the launch extra: 0 is a live broadcast and 1 is a product show, which adds the
     * goods list and requires bound goods.
     */
    private int liveType;

    /**
     * Chooses what tv_live_address shows; address itself is still sent to the server in
     * requestLiveUrl and startLive whatever this flag holds.
     */
    private boolean locationShown = true;
    private String address = "";
    /**
     * password is the code currently in force (empty means public); newPassword holds the value
     * edited in the password dialog until the server accepts it.
     */
    private String password = "";
    private String newPassword = "";

    private ItemViewHolder passwordDialog;
    private GoodsAdapter goodsAdapter;

    /**
     * Category sent with the broadcast; its id gets a default per liveType in initData and is
     * replaced by the last push info or by chooseGroup.
     */
    private GoodBean liveGroup = new GoodBean();

    /**
     * Becomes true only after handleLiveInfo starts pushing; confirmExit uses it to decide whether
     * leaving must also end the stream.
     */
    private boolean liveStarted = false;

    /**
     * Login check and login prompt both delegate to AccountManager.
     */
    @Override
    public boolean isLogin() {
        return AccountManager.getInstance().isLoggedIn();
    }

    @Override
    public void toLogin() {
        AccountManager.getInstance().checkLogin(this);
    }

    /**
     * Share data comes from the server's stream info, so sharing works only after handleLiveInfo
     * has filled liveInfo.
     */
    @Override
    public void onShare() {
        if (liveInfo != null) {
            ShareManager.getInstance().share(this, liveInfo.getShare_name(), liveInfo.getShare_explain(), liveInfo.getShare_image(), liveInfo.getShare_url());
        } else {
            toast(getString(R.string.Start_sharing_failure));
        }
    }

    /**
     * Treats a network error as the end of the broadcast: the single button runs the same end path
     * as a confirmed exit.
     */
    @Override
    public void onNetworkError() {
        DialogHelper.getInstance().showTipDialog(this, getString(R.string.Network_anomalies_live_has_ended), getString(R.string.Common_Btn_Sure), false, v -> showLiveEnd());//网络异常，直播已经结束，点击确认
    }

    private void closeLiveRemote() {
        // The response is ignored, so the end screen opens even if this request fails; liveInfo
        // must be non-null here.
        ApiClient.getInstance().endLiveStream("closeLive", liveInfo.getVideoId(), response -> {});
    }

    /**
     * Ends the remote stream first, then copies the driver's live time and viewer count into
     * liveInfo so the end screen receives them in the same object under "intent_string".
     */
    private void showLiveEnd() {
        closeLiveRemote();
        videoPushDriver.restartPush();
        Intent intent = new Intent(context, PhoneLiveEndActivity.class);
        liveInfo.setLiveTime("" + videoPushDriver.getLiveTime());
        liveInfo.setViewNumber("" + videoPushDriver.getWatchPeoplae());
        intent.putExtra("intent_string", liveInfo);
        startActivity(intent);
        finish();
    }

    private void confirmExit() {
        // Before any stream has started there is nothing to end, so the screen simply closes.
        if (!liveStarted) {
            finish();
            return;
        }

        DialogHelper.getInstance().showChooseDialog(this, getString(R.string.Sure_you_want_to_live_end), getString(R.string.Common_Btn_Cancel), getString(R.string.Common_Btn_Sure), false, button -> {
            // Buttons are given as cancel then sure, so RIGHT is the sure button that ends the
            // stream.
            if (button == ButtonType.RIGHT) {
                showLiveEnd();
            }
        });
    }

    /**
     * Listener callback that opens the access-code dialog; its buttons are handled in onClick.
     */
    @Override
    public void onPasswordSetting() {
        showPasswordDialog();
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_live;
    }

    @Override
    protected void initView() {
        // Asks for microphone and camera with request code 4371, which onRequestPermissionsResult
        // matches to close the screen on denial.
        AndroidUtils.requestPermissions(this, 4371, "android.permission.RECORD_AUDIO", "android.permission.CAMERA");

        // The driver hides its controls until a stream starts and reports share, password and
        // network events back to this activity.
        videoPushDriver = (VideoPushDriver) viewUtils.getView(R.id.mVideoPushDriver);
        videoPushDriver.setControlVisible(false);
        videoPushDriver.setVideoPushDriverListener(this);

        titleEdit = (EditText) viewUtils.getView(R.id.et_video_title);

        viewUtils.setOnClickListener(R.id.btn_set_next, this);
        viewUtils.setOnClickListener(R.id.tv_video_public, this);
        viewUtils.setOnClickListener(R.id.tv_video_private, this);
        viewUtils.setOnClickListener(R.id.mTv11, this);
        viewUtils.setOnClickListener(R.id.rl_camera_add, this);
        viewUtils.setOnClickListener(R.id.tv_live_address, this);
        viewUtils.setOnClickListener(R.id.mClose, this);
        viewUtils.setOnClickListener(R.id.layout_icon_video_ready, this);

        viewUtils.setEnabled(R.id.btn_set_next, true);
    }

    @Override
    protected void initData() {
        // Location lookup starts at once so that address is ready before the user starts a
        // broadcast.
        context = this;

        locateUser();

        liveType = getIntent().getIntExtra("intent_string", 0);//0 直播 1 商品展示
        macId = getIntent().getStringExtra("macId");

        // A non-empty macId means the screen was opened for one device, so the add-camera row is
        // hidden and the phone is not the source.
        isDeviceLive = !TextUtils.isEmpty(macId);
        viewUtils.setVisible(R.id.DeviceInfo_Tips, false);
        viewUtils.setVisible(R.id.rl_camera_add, !isDeviceLive);
        viewUtils.setVisible(R.id.mTip, true);
        viewUtils.setVisible(R.id.btn_set_next, true);
        viewUtils.setVisible(R.id.mClose, true);

        if (isDeviceLive) {
            phoneLive = false;
        }

        // Both loads finish asynchronously; until the device list arrives deviceDialog stays null
        // and the add-camera tap does nothing.
        loadDeviceList();
        loadLastPushInfo();

        // Product shows mark the goods binding as required and default to a different category id
        // than live broadcasts.
        if (liveType == 1) {
            viewUtils.setText(R.id.commodity_text, Html.fromHtml("<font color=\"#666666\">绑定商品</font>" + "<font color=\"#f78886\">(必填)</font>"));
            liveGroup.setId(48);
        } else {
            liveGroup.setId(14);
        }

        viewUtils.setText(R.id.mTv00, "直播设备");
        viewUtils.setText(R.id.mTv01, "手机");

        updateTitleHint("");
    }

    /**
     * 修改标题的提示
     */
    public void updateTitleHint(String title) {
        // The "##" marker is replaced with the page path; for liveType 0 and title "Music" it
        // becomes "发现-" plus the live label plus "-Music-".
        String tip = "<font >发布的直播将显示在</font><font color=\"#ce9e30\">##</font>页面";

        switch (liveType) {
            case 0:
                viewUtils.setText(R.id.mTv10, "直播类别");
                tip = TextUtils.isEmpty(title) ? tip.replace("##", "发现-" + getString(R.string.FindTopTitlelive_Live)) : tip.replace("##", "发现-" + getString(R.string.FindTopTitlelive_Live) + "-" + title + "-");
                break;
            case 1:
                viewUtils.setText(R.id.mTv10, "商品类别");
                viewUtils.setVisible(R.id.commodity_text, true);
                tip = TextUtils.isEmpty(title) ? tip.replace("##", "发现-" + getString(R.string.FindTopTitle_Shopping)) : tip.replace("##", "发现-" + getString(R.string.FindTopTitle_Shopping) + "-" + title + "-");
                // For product shows this also shows the goods list and creates a new GoodsAdapter
                // each time the hint is rebuilt.
                showGoodsList();
                break;
        }
        viewUtils.setText(R.id.mTip, Html.fromHtml(tip));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Product shows stop here unless goods are bound; the other checks run inside startLive
        // and requestLiveUrl.
        if (id == R.id.btn_set_next) {
            if (!checkBindingRequired()) {
                return;
            }

            startLive();
        } else if (id == R.id.tv_video_public || id == R.id.tv_video_private) // 加密
        {
            chooseEncryption();
        } else if (id == R.id.mTv11) // 直播分类
        {
            chooseGroup();
        } else if (id == R.id.rl_camera_add) // 添加摄像头
        {
            // The dialog exists only after loadDeviceList gets a response, and isShowing avoids
            // opening it twice.
            if (deviceDialog != null) {
                if (!deviceDialog.isShowing()) {
                    deviceDialog.show();
                }
            }
        } else if (id == R.id.tv_live_address) {
            // The text is picked from the flag's value before it flips.
            viewUtils.setText(R.id.tv_live_address, locationShown ? address : getString(R.string.Locate_close));
            locationShown = !locationShown;
        } else if (id == R.id.mClose) {
            // Only phone broadcasts may have a running stream that needs confirmation; other cases
            // close at once.
            if (phoneLive) {
                confirmExit();
            } else {
                finish();
            }
        } else if (id == R.id.layout_icon_video_ready) {
            chooseCover();
        } else if (id == R.id.Password_Change) {
            // nextInt(90000) gives 0 to 89999, so adding 10000 yields a five-digit code from 10000
            // to 99999.
            newPassword = "" + (new SecureRandom().nextInt(90000) + 10000);

            passwordDialog.setText(R.id.Password, newPassword);
        } else if (id == R.id.btn_true) {
            DialogHelper.getInstance().dismiss();

            // 再次获取新的密码
            newPassword = passwordDialog.getText(R.id.Password).toString().trim();
            // An unchanged code needs no server call and is reported as success straight away.
            if (newPassword.equals(password)) {
                ToastUtils.show("口令更改成功");
                return;
            }

            // Only the server response decides whether password takes the new value.
            setVideoPassword();
        } else if (id == R.id.btn_false) {
            DialogHelper.getInstance().dismiss();
        }
    }

    /**
     * Returns false and shows a toast for a product show whose goods adapter is missing or has a
     * count of 1 or less; live broadcasts always pass.
     */
    private boolean checkBindingRequired() {
        if (liveType == 1) {
            boolean isOK = (goodsAdapter != null && goodsAdapter.getCount() > 1);
            if (!isOK) {
                toast("需绑定商品！");
            }
            return isOK;
        }

        return true;
    }

    /**
     * 获得直播流
     */
    private void requestLiveUrl() {
        // A missing cover shows a toast here without stopping; the later cover check is the one
        // that returns.
        if (PhoneUtils.isEmpty(coverUrl)) // 封面
        {
            toast(getString(R.string.You_haven_add_the_cover));// 您还未添加封面
        }

        // Title and cover are required; the server is called only when both are present.
        String videoTitle = titleEdit.getText().toString(); // 标题
        if (TextUtils.isEmpty(videoTitle)) {
            toast(getString(R.string.You_haven_fill_in_the_title));// 您还未填写标题
            return;
        }

        if (PhoneUtils.isEmpty(coverUrl)) {
            toast(getString(R.string.You_haven_add_the_cover));// 您还未添加封面
            return;
        }

        DialogHelper.getInstance().showLoading(this);
        // Sends title, cover, address, access code, group id and the bound goods ids, or an empty
        // string when no goods adapter exists.
        ApiClient.getInstance().getLiveUrl("getLiveUrl", videoTitle, coverUrl, address, password, liveGroup.getId(),
                goodsAdapter != null ? goodsAdapter.getGoodsIds() : "", response -> ApiClient.getInstance().handleResult(response, result -> {
                    // The loading dialog is closed for both results before the outcome is handled.
                    DialogHelper.getInstance().dismiss();
                    switch (result) {
                        case SUCCESS:
                            // On success the close icon switches to the white variant and the push
                            // view is shown before streaming starts.
                            viewUtils.setImageResource(R.id.mClose, R.drawable.equipment_icon_phone_live_close_white);
                            videoPushDriver.setVisibility(View.VISIBLE);

                            handleLiveInfo(response); // 获得result后处理信息
                            break;
                        case FAIL:
                            toast(result.getMessage());
                            break;
                    }
                }));
    }

    /**
     * 处理直播信息
     */
    private void handleLiveInfo(NetEntity response) {
        // The stream info sits under "data"; a null result means the response could not be turned
        // into a LiveStreamInfo.
        liveInfo = MapUtils.toBean(MapUtils.getMap(response.getResultMap(), "data"), LiveStreamInfo.class);
        if (liveInfo != null) {
            // Chat room login details are taken from the stored user entity; the user ticket is
            // passed for two of the ChatRoomInfo arguments.
            String username = MapUtils.getString(BaseContext.instance.getUserEntity().getResultMap(), "username"); // 用户名
            String userTicket = MapUtils.getString(BaseContext.instance.getUserEntity().getResultMap(), "userTicket");
            ChatRoomInfo chatRoomInfo = new ChatRoomInfo(liveInfo.getChatRoom(), userTicket, userTicket, username);
            // Push uses the current user id plus the video id and push path from the server.
            videoPushDriver.startLive(chatRoomInfo, "" + AccountManager.getInstance().getUserId(), liveInfo.getVideoId(), liveInfo.getPushPath()); // 开始推流
            viewUtils.setVisible(R.id.LaunchLive_VideoSetLayout, false);
            // The set-up form is hidden, the code badge is shown only for a non-empty password,
            // and the driver's controls appear once the stream is live.
            videoPushDriver.setPassWordShow(!TextUtils.isEmpty(password));
            videoPushDriver.setControlVisible(true);
            liveStarted = true;
        } else {
            toast(getString(R.string.Live_failure));// 直播失败
        }
    }

    /**
     * Permissions are checked again on each resume, and the camera preview runs only while the
     * phone is the source.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AndroidUtils.requestPermissions(this, 4371, "android.permission.RECORD_AUDIO", "android.permission.CAMERA");
        if (phoneLive) {
            videoPushDriver.onResume();
        }
    }

    /**
     * Pausing in onStop stops the phone camera whenever the screen is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (phoneLive) {
            videoPushDriver.onPause();
        }
    }

    /**
     * The driver is released whenever the screen was not opened with a macId, even if another
     * device was picked later.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!isDeviceLive) {
            videoPushDriver.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Request 273 returns the chosen goods as a serializable list under "intent_string",
            // which replaces the adapter's items.
            case 273:
                if (data == null) {
                    return;
                }

                ArrayList goodsList = (ArrayList) data.getSerializableExtra("intent_string");
                goodsAdapter.setGoodsList(goodsList);

                break;
            // Requests 65281 and 65282 both go through a 1:1 crop at 800 by 800, whose result
            // comes back as 65283; the first takes its image from the returned data, the second
            // from photoUri.
            case 65281:
                if (data.getData() == null) {
                    toast(getString(R.string.Picture_select_failure));// 图片选择失败
                    return;
                }

                cropImageUri(data.getData(), 1, 1, 800, 800, 65283);

                break;
            case 65282:
                cropImageUri(photoUri, 1, 1, 800, 800, 65283);

                break;
            // After cropping, the file at cropPath is uploaded to become the cover.
            case 65283:
                uploadCover(); // 设置图片

                break;
        }
    }

    /**
     * 选取封面
     */
    private void chooseCover() {
        // Choice 0 opens the system gallery and choice 1 the camera; camera errors are shown as a
        // toast.
        DialogHelper.getInstance().showListDialog(this, resources.getStringArray(R.array.ImageSelect), (ValueCallback<Integer>) choice -> {
            if (choice == 0) // 相册
            {
                systemPhoto(); // 调用本地相册
            } else if (choice == 1) // 拍照
            {
                cameraPhoto(error -> toast(error.getMessage()));// 打开相机
            }
        });
    }

    /**
     * 设置密码的提示框
     */
    private void showPasswordDialog() {
        // A new dialog view is built on each call, and its buttons route to onClick through this
        // activity.
        passwordDialog = ItemViewHolder.create(this, R.layout.dialog_video_password);
        passwordDialog.setOnClickListener(R.id.Password_Change, this);
        passwordDialog.setOnClickListener(R.id.btn_true, this);
        passwordDialog.setOnClickListener(R.id.btn_false, this);

        // The field starts with the code now in force, or is empty for a public broadcast.
        passwordDialog.setText(R.id.Password, password); //默认密码

        DialogHelper.getInstance().createDialog(this, passwordDialog.getItemView()).show();
    }

    /**
     * 显示商品列表
     */
    private void showGoodsList() {
        viewUtils.getView(R.id.DeviceLive_GoodsLayout).setVisibility(View.VISIBLE);

        // Any change in the bound goods rebuilds the page hint.
        goodsAdapter = new GoodsAdapter(this, GoodsAdapterStyle.GRAY, item -> updateTipText());

        ((RecyclerView) viewUtils.getView(R.id.DeviceLive_GoodsList)).setAdapter(goodsAdapter);
    }

    private void updateTipText() {
        // An empty group name adds nothing; a name such as "Music" adds "-Music-" after the page
        // label.
        String groupName = TextUtils.isEmpty(liveGroup.getName()) ? "" : "-" + liveGroup.getName() + "-";

        // Fills both tip views with the same text; liveType 0 points at the live page and any
        // other value at the shopping page.
        if (liveType == 0) {
            String tip = "<font >发布的直播将显示在</font><font color=\"#ce9e30\">##</font>页面".replace("##", "发现-" + getString(R.string.FindTopTitlelive_Live) + groupName);

            viewUtils.setText(R.id.mTip, Html.fromHtml(tip));
            viewUtils.setText(R.id.DeviceInfo_Tips, Html.fromHtml(tip));
        } else {
            String tip = "<font >发布的直播将显示在</font><font color=\"#ce9e30\">##</font>页面".replace("##", "发现-" + getString(R.string.FindTopTitle_Shopping) + groupName);

            viewUtils.setText(R.id.mTip, Html.fromHtml(tip));
            viewUtils.setText(R.id.DeviceInfo_Tips, Html.fromHtml(tip));
        }
    }

    /**
     * 定位用户，得到地点
     */
    private void locateUser() {
        // The callback can arrive off the main thread, so the view update is posted with
        // runOnUiThread.
        LocationHelper.getInstance().startLocation((resultCode, location) -> {
            if (resultCode == ResultCode.SUCCESS) {
                // On success address joins province and city.
                address = location.getProvince() + location.getCity();
                runOnUiThread(() -> viewUtils.setText(R.id.tv_live_address, locationShown ? address : getString(R.string.Locate_close)));
            } else {
                // On failure only the field changes; the address view keeps its current text.
                address = getString(R.string.Unknown_locations);
            }
        });
    }

    /**
     * 获取设备列表
     */
    private void loadDeviceList() {
        // The phone entry is always first and preselected, so the list is never empty and the
        // phone is the default source.
        deviceList = new ArrayList<>();

        CameraBean phone = new CameraBean();
        phone.setCameraName("手机");
        phone.setStatus("");
        phone.setSelected(true);
        deviceList.add(phone);
        selectedDevice = phone;

        // Requests the first page of up to 20 devices.
        ApiClient.getInstance().getDeviceList("getDeviceList", 1, 20, response -> ApiClient.getInstance().handleResult(response, result -> {
            List<CameraBean> deviceInfoList = null;
            if (result == ResultCode.SUCCESS) {
                deviceInfoList = MapUtils.getList(response.getResultMap(), "data", CameraBean.class);
            }

            // With no devices, a placeholder with status "0" is added so the dialog shows a
            // message instead of an empty list.
            if (null == deviceInfoList || deviceInfoList.size() <= 0) {
                CameraBean info = new CameraBean();
                info.setStatus("0");
                info.setCameraName("你还未添加可直播的设备");
                deviceList.add(info);
            } else {
                for (CameraBean deviceInfo : deviceInfoList) {
                    // Only devices with an empty inviteUid are listed.
                    if (TextUtils.isEmpty(deviceInfo.getInviteUid())) {
                        deviceList.add(deviceInfo);
                    }
                }

                // A size of 1 or less means only the phone entry is left after filtering, so the
                // same placeholder is added.
                if (deviceList.size() <= 1) {
                    CameraBean info = new CameraBean();
                    info.setStatus("0");
                    info.setCameraName("你还未添加可直播的设备");
                    deviceList.add(info);
                }
            }
            // The dialog is created only here, after the response, and reports picks to
            // onDeviceSelected.
            deviceDialog = new DeviceDialog(context, deviceList, device -> onDeviceSelected(device));
        }));
    }

    private void onDeviceSelected(CameraBean deviceInfo) {
        String name = deviceInfo.getCameraName();

        // Entries with status "0" or "3" cannot be picked; the placeholder has "0" and is ignored,
        // while the phone entry has an empty status and is accepted.
        if (!deviceInfo.getStatus().equals("0") && !deviceInfo.getStatus().equals("3")) {
            // phoneLive follows the name of the accepted device.
            boolean wasPhone = phoneLive;
            phoneLive = "手机".equals(name);
            // The camera preview is paused when moving away from the phone and resumed when moving
            // back, so it runs only while the phone is the source.
            if (wasPhone && !phoneLive) {
                videoPushDriver.onPause();
            } else if (!wasPhone && phoneLive) {
                videoPushDriver.onResume();
            }
            selectedDevice = deviceInfo;
            deviceDialog.dismiss();

            viewUtils.setText(R.id.mTv01, name);
        }
    }

    /**
     * 获得最近一次直播数据
     */
    @SuppressLint("SetTextI18n")
    private void loadLastPushInfo() {
        // Asks for the last push of the same kind, "0" for live and "1" for product shows.
        ApiClient.getInstance().getLastPushInfo("getLastPushInfo", liveType == 0 ? "0" : "1", response -> ApiClient.getInstance().handleResult(response, result -> {
            // Live broadcasts use the username; product shows use the nickname when it is
            // non-empty, otherwise the username.
            String username = liveType == 0 ? MapUtils.getString(BaseContext.instance.getUserEntity().getResultMap(), "username") : (!TextUtils.isEmpty(MapUtils.getString(BaseContext.instance.getUserEntity().getResultMap(), "nickname")) ? MapUtils.getString(BaseContext.instance.getUserEntity().getResultMap(), "nickname") : MapUtils.getString(BaseContext.instance.getUserEntity().getResultMap(), "username"));
            String defaultTitle = username + getString(R.string.live_in);

            String title;
            if (result == ResultCode.SUCCESS) {
                coverUrl = MapUtils.getString(response.getResultMap(), "live_image"); // 图片
                showCover(coverUrl);

                title = MapUtils.getString(response.getResultMap(), "name"); // 标题
                if (PhoneUtils.isEmpty(title)) {
                    title = defaultTitle;
                }
                viewUtils.setText(R.id.et_video_title, title);

                // The cursor is clamped at 30: a 45-character title puts it at 30, a 12-character
                // title at 12.
                if (title.length() > 30) {
                    titleEdit.setSelection(30);
                } else {
                    titleEdit.setSelection(title.length());
                }

                String groupId = MapUtils.getString(response.getResultMap(), "group_id");
                String groupName = MapUtils.getString(response.getResultMap(), "group_name");
                // The group is taken over only when both id and name are non-empty, and the hint
                // is rebuilt from the resulting name.
                if (!PhoneUtils.isEmpty(groupId) && !PhoneUtils.isEmpty(groupName)) {
                    liveGroup.setId(Integer.parseInt(groupId));
                    liveGroup.setName(groupName);

                    viewUtils.setText(R.id.mTv11, groupName);
                }
                updateTitleHint(liveGroup.getName());
            } else {
                // On failure only the default title is filled in; the cover and group stay as they
                // were.
                viewUtils.setText(R.id.et_video_title, defaultTitle);
            }
        }));
    }

    /**
     * 显示封面
     */
    private void showCover(String coverUrl) {
        if (!PhoneUtils.isEmpty(coverUrl)) {
            // Skips loading an image into a screen that is already closing.
            if (isFinishing()) {
                return;
            }

            ImageLoader.loadImage(this, coverUrl, (ImageView) viewUtils.getView(R.id.iv_video_cover));

            ((TextView) viewUtils.getView(R.id.iv_video_cover_add)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewUtils.setText(R.id.iv_video_cover_add, getString(R.string.Replace_the_cover));
        } else {
            ((TextView) viewUtils.getView(R.id.iv_video_cover_add)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.phone_video_live_btn_add_pic, 0, 0);
            viewUtils.setText(R.id.iv_video_cover_add, getString(R.string.Add_the_cover));
        }
    }

    /**
     * 选择加密
     */
    private void chooseEncryption() {
        // Choice 0 makes the broadcast public and choice 1 private, and only the matching label is
        // shown.
        DialogHelper.getInstance().showListDialog(this, BaseContext.instance.getResources().getStringArray(R.array.VideoEncryptionSelect), (ValueCallback<Integer>) choice -> {
            viewUtils.setVisible(R.id.tv_video_public, choice == 0);
            viewUtils.setVisible(R.id.tv_video_private, choice == 1);

            if (choice == 1) {
                // Same five-digit range as in onClick, 10000 to 99999, shown after the private
                // label.
                password = "" + (new SecureRandom().nextInt(90000) + 10000);

                viewUtils.setText(R.id.tv_video_private, (getString(R.string.older_live_password) + password));
            } else // 公开
            {
                password = "";
            }
        });
    }

    private void uploadCover() {
        DialogHelper.getInstance().showLoading(this);

        // On success the result message holds the uploaded image URL, which is shown and stored as
        // coverUrl.
        QCloudController.getInstance().upload(cropPath, result -> {
            DialogHelper.getInstance().dismiss();

            if (result == ResultCode.SUCCESS) {
                ImageLoader.loadImage(this, result.getMessage(), (ImageView) viewUtils.getView(R.id.iv_video_cover));

                coverUrl = result.getMessage();

                ((TextView) viewUtils.getView(R.id.iv_video_cover_add)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                viewUtils.setText(R.id.iv_video_cover_add, getString(R.string.Replace_the_cover));

                toast(getString(R.string.Uploaded_successfully));
            } else if (result == ResultCode.FAIL) {
                toast(getString(R.string.Upload_failed));
            }
        });
    }

    /**
     * 开始直播
     */
    private void startLive() {
        // Phone broadcasts get stream info and push from this screen; other sources are started on
        // the server and watched in the player.
        if (phoneLive) {
            requestLiveUrl();
        } else {
            AccountManager.getInstance().checkBeforeLive(this, choice -> {
                // Only choice 0 from the pre-live check goes on to the request.
                if (choice != 0) {
                    return;
                }

                DialogHelper.getInstance().showLoading(this);
                // The device id is the launch macId when the screen was opened for a device,
                // otherwise the camera id of the device picked in the dialog.
                ApiClient.getInstance().startLive("startLive", isDeviceLive ? macId : selectedDevice.getCameraId(),
                        coverUrl, titleEdit.getText().toString(), liveGroup.getId(),
                        goodsAdapter != null ? goodsAdapter.getGoodsIds() : "", address, password, response -> ApiClient.getInstance().handleResult(response, result -> {
                            DialogHelper.getInstance().dismiss();
                            if (result == ResultCode.SUCCESS) {
                                // The player receives the new video id and the deviceFirst flag,
                                // and this screen closes after starting it.
                                playIntent = new Intent(LiveActivity.this, getClass("live.ui.activity.VideoPlayerActivity"));
                                playIntent.putExtra("intent_string", MapUtils.getString(response.getResultMap(), "video_id"));
                                playIntent.putExtra("deviceFirst", true);
                                startActivity(playIntent);

                                if (isDeviceLive) {
                                    // For launches tied to a macId, a NetEntity with task
                                    // "start_device_Live" is sent through BaseContext before the
                                    // screen closes.
                                    NetEntity entity = new NetEntity();
                                    entity.setTaskId("start_device_Live");
                                    BaseContext.instance.sendNetEntity(entity);
                                }
                                finish();
                            } else {
                                toast(result.getMessage());
                            }
                        }));
            });
        }
    }

    private void chooseGroup() {
        List<GoodBean> navItemList = getGroupList();
        // An empty group list means the groups have not loaded, so a retry message is shown
        // instead of the dialog.
        if (navItemList.size() <= 0) {
            toast(getString(R.string.Load_data_failed_please_try_again_later));//加载数据失败，请稍后再试！
            return;
        }

        // The dialog marks the current group, and a pick replaces liveGroup, so its id is the one
        // sent with the broadcast.
        new CategoryDialog(this, navItemList, liveGroup, navItem -> {
            viewUtils.setText(R.id.mTv11, navItem.getName());

            liveGroup = navItem;
            updateTipText();
        }).show();
    }

    /**
     * 直播分类
     */
    private List<GoodBean> getGroupList() {
        // Product shows use the goods groups and every other type uses the live groups.
        if (liveType == 1) {
            return BaseContext.instance.getGoodsGroups();
        }
        return BaseContext.instance.getLiveGroups();
    }

    /**
     * Back follows the same rule as the close button.
     */
    @Override
    public void onBackPressed() {
        if (phoneLive) {
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    private void setVideoPassword() {
        // Needs liveInfo, so it works only after a stream has started; the server message is shown
        // whatever the result.
        ApiClient.getInstance().setVideoPwd("setVideoPwd", liveInfo.getVideoId(), newPassword, response -> ApiClient.getInstance().handleResult(response, result -> {
            if (result == ResultCode.SUCCESS) {
                password = newPassword;
            }

            toast(result.getMessage());
        }));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the camera and microphone request with code 4371 is handled here.
        if (requestCode != 4371) {
            return;
        }

        for (int grantResult : grantResults) {
            // A value of -1 is PackageManager.PERMISSION_DENIED, so any refused permission closes
            // the screen.
            if (grantResult == -1) {
                finish();
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}
}
