/*
 * Lets the user pick one of four lock volume levels for the device passed in the intent. On start
 * it asks the server for the current lock_volume_value and marks the matching option. A tap clears
 * all four marks and sends the chosen level; on success it marks that level and closes the screen.
 * Both requests call registerMediaListener before the call and stopPlayback first thing in the
 * callback. The volume field carries the last read or chosen level between the two paths.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 锁的音量设置
 */

public class LockVolumeActivity extends BaseActivity {
   private CommonNavBar navBar;
   /**
    * Level as sent to and read from the device: 0, 30, 60 or 90. It starts at 0, so if the server
    * returns an empty value the mute option is marked.
    */
   private int volume;
   private CameraBean cameraInfo ;
    @Override
    protected void initData() {
       loadVolume();
    }

    @Override
    protected void initViews() {
        // Both requests read cameraInfo's camera id, so it has to be set before loadVolume or
        // setVolume runs.
        cameraInfo  = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setNavBar(R.drawable.select_btn_nav_back, 0, getString(R.string.lock_voice));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
        // All four options go to onClick below, which turns the tapped id into a level.
        viewFinder.setOnClickListener(R.id.tv_volume_high,this);
        viewFinder.setOnClickListener(R.id.tv_volume_middle,this);
        viewFinder.setOnClickListener(R.id.tv_volume_low,this);
        viewFinder.setOnClickListener(R.id.tv_volume_mute,this);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_lock_volume;
    }

    /**
     *   加载当前设备音量
     */
    private void loadVolume() {
        // Sends a field query for lock_volume_value and reads the same key back from the result
        // map.
        registerMediaListener();
        ApiClient.getInstance().setDeviceData("LockVolumeActivity",
                cameraInfo.getCameraId(), CommandBuilder.getSimpleField("lock_volume_value"),
                entity -> ApiClient.getInstance().checkResult(entity, result -> {
                        stopPlayback();
                        if (result == ApiResult.ResultCode.SUCCESS) {
                            /**
                             * 读取当前设备音量
                             */
                            String lockVolume = MapUtils.getString(entity.getResultMap(),"lock_volume_value");
                            // An empty or missing value keeps whatever volume already holds
                            // instead of resetting it.
                            if(!TextUtils.isEmpty(lockVolume)){
                                volume = Integer.valueOf(lockVolume);
                            }
                            // Only the four exact levels mark an option. A reported 50, for
                            // example, leaves all four unmarked.
                            if (volume == 0 ) {
                                viewFinder.setDrawable(R.id.tv_volume_mute, getDrawable(R.drawable.equipment_icon_select));
                            }else if( 30 == volume ){
                                viewFinder.setDrawable(R.id.tv_volume_low, getDrawable(R.drawable.equipment_icon_select));
                            }else if( 60 == volume ){
                                viewFinder.setDrawable(R.id.tv_volume_middle, getDrawable(R.drawable.equipment_icon_select));
                            }else if( 90 == volume ){
                                viewFinder.setDrawable(R.id.tv_volume_high, getDrawable(R.drawable.equipment_icon_select));
                            }

                        } else {
                            showToast(result.getMessage());
                        }
                }));
    }

    /**
     *  设置设备音量
     * @param v 音量
     */
    private void setVolume( int v) {
        registerMediaListener();
        ApiClient.getInstance().uploadDeviceData("LockVolumeActivity", cameraInfo.getCameraId(),
                CommandBuilder.setSimpleField("lock_volume_value", String.valueOf(v)),
                entity -> ApiClient.getInstance().checkResult(entity, result -> {
                                stopPlayback();
                                if (result == ApiResult.ResultCode.SUCCESS) {
                                    // Marks the option for the level just written. No earlier mark
                                    // remains because onClick cleared all four before calling
                                    // here.
                                    if ( v == 0 ) {
                                        viewFinder.setDrawable(R.id.tv_volume_mute, getDrawable(R.drawable.equipment_icon_select));
                                    }else if( 30 == v ){
                                        viewFinder.setDrawable(R.id.tv_volume_low, getDrawable(R.drawable.equipment_icon_select));
                                    }else if( 60 == v ){
                                        viewFinder.setDrawable(R.id.tv_volume_middle, getDrawable(R.drawable.equipment_icon_select));
                                    }else if( 90 == v ){
                                        viewFinder.setDrawable(R.id.tv_volume_high, getDrawable(R.drawable.equipment_icon_select));
                                    }
                                    // The screen closes only on success. On failure it stays open
                                    // after the toast, with every option unmarked.
                                    finish();
                                } else {
                                    showToast(result.getMessage());
                                }
                }));
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        // All marks are cleared first, so at most one option is marked once the request returns.
        viewFinder.clearDrawable(R.id.tv_volume_high);
        viewFinder.clearDrawable(R.id.tv_volume_middle);
        viewFinder.clearDrawable(R.id.tv_volume_low);
        viewFinder.clearDrawable(R.id.tv_volume_mute);
        // Mapping is high 90, middle 60, low 30 and mute 0. An id outside these four leaves volume
        // unchanged, and that previous value is sent again.
        if(id==R.id.tv_volume_high){
            volume = 90;
        }else if (id==R.id.tv_volume_middle){
            volume = 60;
        }else if (id==R.id.tv_volume_low){
            volume = 30;
        }else if (id==R.id.tv_volume_mute){
            volume =0;
        }
        setVolume(volume);

    }


}
