/*
 * Runs the second step of adding a wireless device. It shows the image and text for the current
 * device type, plays that type's second-step voice one second after start, and then offers either
 * the NIC connection-mode dialog or DeviceWiFiSetActivity. The media player lifecycle matches the
 * first step: created with the activity, and stopped and dropped on pause.
 */
package device.ui.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.LogUtils;

import com.welnetra.common.app.BaseContext;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;

import device.R;
import device.connect.ConnectMode;
import device.connect.ConnectModeDialog;
import device.manager.DeviceManager2;

import java.io.IOException;

public class WirelessDeviceAddSecond extends BaseActivity
{
    /**
     * Set to null in onPause, so the prompt plays at most once per activity instance.
     */
    private MediaPlayer mediaPlayer;

    public WirelessDeviceAddSecond() {
        mediaPlayer = new MediaPlayer();
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_wirelessdevice_addsecond;
    }

    @Override
    protected void initView() {

        CommonNavBar navBar=viewHolder.getView(R.id.CommonNavBar);
        navBar.setRightIconAndTitle(R.drawable.select_nav_gohome,resources.getText(R.string.Text_W_DeviceAdd_Title).toString());
        navBar.setOnNavBarClick(navBarAction -> {
            if (navBarAction==NavBarPosition.LEFT_FIRST){
                WirelessDeviceAddSecond.this.finish();
            }else if (navBarAction==NavBarPosition.RIGHT_FIRST){
                ActivityStack.getInstance().finishAllExcept(com.lanmenex.android.ui.activity.MainActivity.class);
            }
        });

        viewHolder.setOnClickListener(R.id.WDevice_NIC, this);
        viewHolder.setOnClickListener(R.id.WDevice_IC, this);
        int secondAdd = DeviceManager2.getInstance().getDeviceType().getSecondStepGif();
        // An image id of 0 means the device type has none, so the default back-view drawable is
        // shown.
        int pictures = secondAdd == 0 ? R.drawable.equipment_pic_a2_back : secondAdd;
        viewHolder.setImageResource(R.id.WDevice_Image, pictures);
        viewHolder.setText(R.id.WDeviceTv, getString(DeviceManager2.getInstance().getDeviceType().getSecondStepText()));
    }

    @Override
    protected void initData() {

        //播放提示音
        new Handler().postDelayed(this::playSecondAddVoice, 1000);
    }

    @Override
    public void onClick(View v) {

        // NIC mode always goes to the dialog; the other button continues to Wi-Fi setup.
        if (v.getId() == R.id.WDevice_NIC) {
            new ConnectModeDialog(this, ConnectMode.NIC, DeviceManager2.getInstance().getDeviceType().getDeviceTAG());
        } else if (v.getId() == R.id.WDevice_IC) {
            startActivity(new Intent(this, DeviceWiFiSetActivity.class));
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback and drops the reference, which also blocks a prompt still pending from
        // the delayed post.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer = null;
        }
    }

    /**
     * Loads the type's second-step voice asset into the player and starts it; an IOException is
     * only logged.
     */
    public void playSecondAddVoice() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            AssetFileDescriptor fd = BaseContext.appContext
                    .getAssets().openFd(DeviceManager2.getInstance().getDeviceType().getSecondStepVoice());
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            LogUtils.error(e.toString());
        }
    }
}
