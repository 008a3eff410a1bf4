/*
 * Plays the live stream of one camera as a single tile with loading, error and link-type overlays.
 * loadDevicePwd or the retry button asks LinkController for a link, with this view as the
 * callback. onSuccess builds ConnectParams from the camera and the link for playVideoByP2P, while
 * onFailure, onVideoEvent and onPlayStopped turn failures into the error overlay. devicePwd is
 * shared by these paths and comes from the password map, the dialog or its default. setCamera must
 * run first, and the context must be a BaseActivity.
 */
package com.welnetra.common.widget.avlib.player;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.galsania.avlib.model.Connection;
import com.galsania.avlib.model.PlaybackInfo;
import com.galsania.avlib.model.Payload;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.callback.Callback;
import com.galsania.avlib.utils.AvLog;
import com.welnetra.common.R;
import com.welnetra.common.api.LinkController;
import com.welnetra.common.broadcast.NetWorkStateReceiver;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.dialog.AddDeviceDialog;
import com.welnetra.common.util.AvatarImageUtils;
import com.welnetra.common.util.NetworkUtils;
import com.welnetra.common.widget.media.bean.ConnectParams;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;

import java.util.Map;

public class PureVideoPlayer extends BaseVideoPlayer implements View.OnClickListener, Callback<Connection> {

    public ItemViewHolder viewHolder;

    /**
     * Set by onVideoEvent for codes 8201 and 12306 and cleared on other failures; the retry button
     * opens the password dialog only when it is 12306.
     */
    private int errorCode;

    private DeviceType deviceType = DeviceType.A2;

    /**
     * Default device password, used when no stored one applies and copied into every
     * ConnectParams.
     */
    private String devicePwd = "123456";

    private Context context;

    private CameraBean camera;

    private PasswordListener pwdListener;

    public PureVideoPlayer(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        viewHolder = ItemViewHolder.inflate(context, R.layout.layout_pure_video_player, this);
        controlView = viewHolder.getView(R.id.VideoPlayer_Pure_Loading);
        viewHolder.setOnClickListener(R.id.VideoPlayer_Pure_Error_Retry, this);
        viewHolder.setOnClickListener(R.id.pure_player, this);
    }

    public CameraBean getCamera() {
        return camera;
    }

    @Override
    public boolean getIsPlaying() {
        return videoView.isPlaying();
    }

    @Override
    protected void onVideoInfo(PlaybackInfo playbackInfo) {
    }

    /**
     * Does nothing without a network; otherwise shows loading and starts a new link through
     * startLinkWithCallback, whose result arrives at onSuccess or onFailure.
     */
    private void retryPlay() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        showLoading();
        LinkController.getInstance().startLinkWithCallback(camera.getCameraId(), this);
    }

    public void setMute(boolean mute) {

    }
    
    /**
     * Fetches a link for the camera, waiting 3000 ms first on a retry; both paths report back to
     * onSuccess or onFailure.
     */
    private void requestPlay(boolean isRetry) {
        if (isRetry) {

            new Handler().postDelayed(() -> LinkController.getInstance().getLinkWithCallback(camera.getCameraId(), PureVideoPlayer.this), 3000);

        } else {

            LinkController.getInstance().getLinkWithCallback(camera.getCameraId(), this);
        }
    }

    /**
     * After the base class starts playback, sets the link-type label to direct or not from
     * config.isDirect; onPlayReady decides whether the label is shown.
     */
    @Override
    public void playVideoByP2P(ConnectParams config, boolean isLive, boolean fluency) {

        super.playVideoByP2P(config, isLive, fluency);

        config.getDeviceType();
        String linkDesc = "";

        if (config.isDirect()) {
            linkDesc = getResources().getString(R.string.link_type_1);
        } else {
            linkDesc = getResources().getString(R.string.link_type_2);
        }

        viewHolder.setText(R.id.VideoPlayer_Pure_LinkType, linkDesc);
    }

    @Override
    public void onVideoEvent(Payload payload) {
        super.onVideoEvent(payload);

        switch (payload.getCode()) {
            case 8201:
                errorCode = 8201;
                hideControls();
                stopPlayback();
                showError(getResources().getString(R.string.play_tips_2), getResources().getString(R.string.retry), true);
                break;
            // The listener receives the camera and the password that was just used.
            case 12294:
                // 通知监听器重新输入设备密码
                if (pwdListener != null) {
                    pwdListener.onPasswordInput(camera, devicePwd);
                }
                break;
            // Unlike 8201, the button here is labelled as a confirmation, and because errorCode
            // keeps 12306 a tap opens the password dialog instead of retrying.
            case 12306:
                errorCode = 12306;
                hideControls();
                stopPlayback();
                showError(getResources().getString(R.string.play_tips_3), getResources().getString(R.string.Common_btn_Sure), true);
                break;
        }
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Clears the default image and error overlay once playback is ready; the link-type label
     * appears only when the is_show_link_type flag is set and playback uses P2P.
     */
    @Override
    protected void onPlayReady() {

        if (viewHolder.getView(R.id.VideoPlayer_Pure_DefaultImage).getVisibility() == VISIBLE) {
           viewHolder.setVisible(R.id.VideoPlayer_Pure_DefaultImage, false);
        }

        if (viewHolder.getView(R.id.VideoPlayer_Pure_Error_Layout).getVisibility() == VISIBLE) {
           viewHolder.setVisible(R.id.VideoPlayer_Pure_Error_Layout, false);
        }

        if (ProjectContext.frameManager.getBoolean("is_show_link_type")) {
            if (videoView.getAgreementType() == MediaControl.AgreementType.P2P) {
                if (viewHolder.getView(R.id.VideoPlayer_Pure_LinkType).getVisibility() != VISIBLE) {
                   viewHolder.setVisible(R.id.VideoPlayer_Pure_LinkType, true);
                }
            }
        }
    }

    /**
     * errorCode is cleared so the retry button restarts the link rather than asking for a
     * password.
     */
    @Override
    protected void onPlayStopped(int error) {
        errorCode = 0;
        stopPlayback();
        LogUtils.print("播放错误" + error + "   " + camera.getCameraId());

        showError(getResources().getString(R.string.play_tips_2), getResources().getString(R.string.retry), true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.VideoPlayer_Pure_Error_Retry) {
            if (errorCode == 12306) {
                showPasswordDialog(true);
            } else {
                retryPlay();
            }
        } else if (view.getId() == R.id.pure_player) {
            //设备离线时不跳转到详情页面
            if ("0".equals(camera.getCameraState())) {
                return;
            }
            //双击
            if (System.currentTimeMillis() - lastClickTime < 300) {
                // Opens device info with the camera and a true flag, adds the id for S1 devices,
                // and releases playback after the activity starts.
                Intent deviceInfoIntent = new Intent(context, DeviceInfoActivity.class);
                deviceInfoIntent.putExtra("intent_string", camera);
                deviceInfoIntent.putExtra("intent_boolean", true);
                if (DeviceType.S1.equals(camera.getDeviceType())) {
                    deviceInfoIntent.putExtra("intent_type", camera.getCameraId());
                }
                context.startActivity(deviceInfoIntent);
                release();
            }
            // Saved on every tap that gets past the offline check, qualifying or not, so each tap
            // is compared with the one before it; starting at 0, the first tap never qualifies.
            lastClickTime = System.currentTimeMillis();
        }
    }

    long lastClickTime;

    @Override
    public void onImageUploaded(String path, String url) {

    }

    /**
     * Channel is set to 0, the link's timestamp becomes the link handler, its isConnected flag the
     * direct flag, and a share value of "1" marks the camera as shared. The current devicePwd is
     * copied in, so the password must be settled before onSuccess runs.
     */
    public ConnectParams buildDeviceConfig(CameraBean camera, Connection link) {

        ConnectParams deviceConfig = new ConnectParams();
        deviceConfig.setChanel(0);
        deviceConfig.setLinkHandler(link.getTimestamp());
        deviceConfig.setDirect(link.isConnected());
        deviceConfig.setDeviceUUID(camera.getCameraId());
        deviceConfig.setDeviceType(camera.getDeviceType());
        deviceConfig.setShare("1".equals(camera.getShare()));
        deviceConfig.setDevicePwd(this.devicePwd);
        return deviceConfig;
    }

    /**
     * Works on the UI thread and only for the current camera while the activity is alive; replies
     * for another or empty id are ignored. Codes 0x3009 and 0x3010 show the no-permission text
     * with no button, and any other code shows the retry button.
     */
    @Override
    public void onFailure(long code, String id) {
        //调取失败，错误码为code，设备ID为id
        AvLog.e("调取失败,设备ID" + id + "错误码" + code);
        ((BaseActivity) context).runOnUiThread(() -> {
            if (!((BaseActivity) this.context).isFinishing() && !TextUtils.isEmpty(id) && id.equals(camera.getCameraId())) {
                errorCode = 0;
                if (code == 0x3009 || code == 0x3010) {
                    showError(getResources().getString(R.string.no_permission), "", false);

                } else {
                    showError(getResources().getString(R.string.play_tips_2), getResources().getString(R.string.retry), true);
                }
            }
        });
    }

    /**
     * Starts live playback 200 ms later with a config built from the link, but only when the
     * link's address equals the current camera id and the activity is not finishing.
     */
    @Override
    public void onSuccess(Connection link) {
        AvLog.e("调取成功,设备ID" + link.getAddress());
        ((BaseActivity) context).runOnUiThread(() -> {
            //只有回调的设备是当前设备时才开始播放
            if (!((BaseActivity) context).isFinishing() && link.getAddress().equals(camera.getCameraId())) {
                new Handler().postDelayed(() -> playVideoByP2P(buildDeviceConfig(camera, link), true, false), 200);
                setPlayType(PlayType.LIVE);
            }
        });
    }

    /**
     * Picks a password and requests a link, returning early while the network receiver is handling
     * a change, is disconnected, or no network is available. With no map, an empty map or no entry
     * for this camera, the default password is used.
     */
    public void loadDevicePwd(boolean isRetry, Map<String,Map<String, Object>> pwdMaps){
        if (NetWorkStateReceiver.isHandling || NetWorkStateReceiver.isDisconnected ) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }

        if (pwdMaps == null || pwdMaps.size() == 0) {
            this.devicePwd = "123456";
            requestPlay(isRetry);
        } else {
            if (pwdMaps.containsKey(camera.getCameraId())) {
                Map<String, Object> pwdMap = pwdMaps.get(camera.getCameraId());
                // A shared camera asks for a password when its entry is null or isFirst is "1",
                // and an owned camera when its entry is null or isChangePwd is "1"; in either case
                // no link is requested until the dialog supplies one.
                if ("1".equals(camera.getShare())) {
                    if (pwdMap == null || ("1".equals(MapUtils.getString(pwdMap, "isFirst")))) {
                        showPasswordDialog(false);
                        return;
                    }
                } else {
                    if (pwdMap == null || ("1".equals(MapUtils.getString(pwdMap, "isChangePwd")))) {
                        showPasswordDialog(false);
                        return;
                    }
                }

                // An empty stored password falls back to the default; for example, an owned camera
                // whose entry has devicePwd "" and isChangePwd "0" plays with the default.
                this.devicePwd = !"".equals(MapUtils.getString(pwdMap, "devicePwd")) ? MapUtils.getString(pwdMap, "devicePwd") : "123456";
                requestPlay(isRetry);

            } else {
                this.devicePwd = "123456";
                requestPlay(isRetry);
            }
        }
    }

    /**
     * Covers the tile with the default image and hides the error and link-type overlays while a
     * link is fetched.
     */
    @Override
    public void showLoading() {
        super.showLoading();
        viewHolder.setVisible(R.id.VideoPlayer_Pure_DefaultImage, true);

        if (viewHolder.getView(R.id.VideoPlayer_Pure_Error_Layout).getVisibility() == VISIBLE) {
           viewHolder.setVisible(R.id.VideoPlayer_Pure_Error_Layout, false);
        }

        if (viewHolder.getView(R.id.VideoPlayer_Pure_LinkType).getVisibility() == VISIBLE) {
           viewHolder.setVisible(R.id.VideoPlayer_Pure_LinkType, false);
        }
    }
    
    /**
     * The button keeps its earlier text when buttonText is empty, as in the no-permission case
     * where the button is hidden anyway.
     */
    public void showError(String tips, String buttonText, boolean isShowButton) {
        viewHolder.setVisible(R.id.VideoPlayer_Pure_DefaultImage, true);
        viewHolder.setVisible(R.id.VideoPlayer_Pure_Error_Layout, true);
        controlView.setVisibility(INVISIBLE);

        viewHolder.setText(R.id.VideoPlayer_Pure_Error_Tips, tips);
        if (!TextUtils.isEmpty(buttonText)) {
            viewHolder.setText(R.id.VideoPlayer_Pure_Error_Retry, buttonText);
        }
        viewHolder.setVisible(R.id.VideoPlayer_Pure_Error_Retry, isShowButton);

        if (viewHolder.getView(R.id.VideoPlayer_Pure_LinkType).getVisibility() == VISIBLE) {
           viewHolder.setVisible(R.id.VideoPlayer_Pure_LinkType, false);
        }
    }

    public void setLoadingText(String loading) {
        viewHolder.setText(R.id.VideoPlayer_Pure_Loading_Text, loading);
    }

    public void setBgImage(String url) {
        AvatarImageUtils.displayImage(activity, url, (ImageView) viewHolder.getView(R.id.VideoPlayer_Pure_DefaultImage));
    }

    /**
     * Must run before loadDevicePwd, the callbacks or a tap, since each of them reads the camera.
     */
    public void setCamera(CameraBean camera) {
        this.camera = camera;
        viewHolder.setText(R.id.device_name, camera.getCameraName());
    }

    public void setPwdListener(PasswordListener pwdListener) {
        this.pwdListener = pwdListener;
    }

    /**
     * A non-empty entry replaces devicePwd, closes the dialog and requests a link at once without
     * the retry delay, while an empty entry only shows a toast and leaves the dialog open. isRetry
     * is passed only to the dialog.
     */
    public void showPasswordDialog(boolean isRetry) {
        new AddDeviceDialog(context, 2, isRetry, (dialog, value) -> {
            if (!TextUtils.isEmpty(value)) {
                this.devicePwd = value;
                dialog.dismiss();
                requestPlay(false);
            } else ToastUtils.show(getResources().getString(R.string.pwd_null));
        });
    }

    public void setPlayType(PlayType playType) {

    }

    public enum PlayType {
        LIVE,
        TF_VIDEO,
        CLOUD_ALARM,
        CLOUD_PLAYBACK
    }

    public PureVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PureVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called on video event 12294 with the camera and the password that was in use.
     */
    public interface PasswordListener {
        void onPasswordInput(CameraBean camera, String pwd);
    }

}
