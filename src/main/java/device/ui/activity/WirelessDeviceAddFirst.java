/*
 * Runs the first step of adding a wireless device. It shows an animation and a prompt for the
 * current device type from DeviceManager2, plays a voice prompt one second after start, and then
 * either opens a connection-mode dialog or moves to WirelessDeviceAddSecond. The RIS type gets its
 * own texts and the HLNW mode instead of GLNW. A single MediaPlayer is created with the activity
 * and dropped on pause.
 */
package device.ui.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.view.View;

import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.widget.image.GifView;

import com.welnetra.common.app.BaseContext;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;

import device.R;
import device.connect.ConnectMode;
import device.connect.ConnectModeDialog;
import com.welnetra.common.bean.DeviceType;
import device.manager.DeviceManager2;

import java.io.IOException;

public class WirelessDeviceAddFirst extends BaseActivity
{
    /**
     * Created once in the constructor and set to null in onPause; after that, this instance never
     * plays the prompt again.
     */
    private MediaPlayer mediaPlayer;

    public WirelessDeviceAddFirst()
    {
        mediaPlayer = new MediaPlayer();

    }

    @Override
    protected int getLayoutId()
    {

        return R.layout.activity_wirelessdevice_addfirst;
    }

    @Override
    protected void initView()
    {
        CommonNavBar navBar=viewHolder.getView(R.id.CommonNavBar);
        navBar.setRightIconAndTitle(R.drawable.select_nav_gohome,resources.getText(R.string.Text_W_DeviceAdd_Title).toString());
        navBar.setOnNavBarClick(navBarAction -> {

            if (navBarAction==NavBarPosition.LEFT_FIRST){
                WirelessDeviceAddFirst.this.finish();
            }else if (navBarAction==NavBarPosition.RIGHT_FIRST){
                // The home icon closes every activity on the stack except MainActivity.
                ActivityStack.getInstance().finishAllExcept(com.lanmenex.android.ui.activity.MainActivity.class);
            }
        });

        viewHolder.setOnClickListener(R.id.WDevice_GLNW, this);
        viewHolder.setOnClickListener(R.id.WDevice_GLW, this);
        GifView gifView = viewHolder.getView(R.id.WDevice_GV);
        int firstAdd = DeviceManager2.getInstance().getDeviceType().getFirstStepGif();
        // A gif id of 0 means the device type has no first-step animation of its own, so the
        // default raw resource is used.
        int pictures = firstAdd == 0 ? R.raw.equipment_flash_a2 : firstAdd;

        gifView.setMovieResource(pictures);
        // RIS is detected by comparing device tags, and it replaces the hint colour and all three
        // texts.
        if (DeviceType.RIS.getDeviceTAG().equals(DeviceManager2.getInstance().getDeviceType().getDeviceTAG())) {
            viewHolder.setTextColor(R.id.hintTv, getResources().getColor(R.color.color_04));
            viewHolder.setText(R.id.WDevice_GLNW, Html.fromHtml(getString(R.string.Btn_W_DeviceAddFirst_5)));
            viewHolder.setText(R.id.hintTv, getString(R.string.Text_W_DeviceAddFirst_6));
            viewHolder.setText(R.id.WDevice_GLW, getString(R.string.Btn_W_DeviceAddFirst_7));
        }
    }

    @Override
    protected void initData() {
        //播放提示音
        new Handler().postDelayed(this::playFirstAddVoice, 1000);
    }

    @Override
    public void onClick(View v)
    {

        if (v.getId() == R.id.WDevice_GLNW)
        {
            // The mode follows the device type: HLNW for RIS, GLNW for all others.
            ConnectMode mode = null;
            if (DeviceType.RIS.getDeviceTAG().equals(DeviceManager2.getInstance().getDeviceType().getDeviceTAG())) {
                mode = ConnectMode.HLNW;
            } else {
                mode = ConnectMode.GLNW;
            }

            // Passes the chosen mode and the device tag to the connection-mode dialog.
            new ConnectModeDialog(this, mode, DeviceManager2.getInstance().getDeviceType().getDeviceTAG());
        } else if (v.getId() == R.id.WDevice_GLW)
        {
            startActivity(new Intent(this, WirelessDeviceAddSecond.class));

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback and drops the player, which also cancels any prompt still pending.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer = null;
        }

    }

    /**
     * Opens the type's first-step voice from assets and plays it synchronously prepared; any
     * IOException while opening or preparing is logged and no sound plays.
     */
    public void playFirstAddVoice() {

        if (mediaPlayer == null) {
            return;
        }
        try {
            AssetFileDescriptor fd = BaseContext.appContext
                    .getAssets().openFd(DeviceManager2.getInstance().getDeviceType().getFirstStepVoice());
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            LogUtils.error(e.toString());
        }
    }

}
