package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R.Color2;
import com.welnetra.common.R.DrawableIds;
import com.welnetra.common.R.LayoutIds;
import com.welnetra.common.R.StringIds;
import com.welnetra.common.R.ViewIds;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;

/**
 * Developer options screen. Its state lives in SharedPrefs under is_show_develop and
 * is_show_link_type.
 */
public class DevelopActivity extends BaseActivity {
    private Switch developSettingSwitch;
    private Switch linkTypeSwitch;

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(ViewIds.CommonNavBar);
        navBar.setupStyleTwoWithIcons(
                DrawableIds.select_btn_nav_back,
                0,
                getString(StringIds.Develop_Title)
        );

        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        initNavBar();
        developSettingSwitch = (Switch) viewFinder.getView(ViewIds.DevelopSettingSwitch);
        linkTypeSwitch = (Switch) viewFinder.getView(ViewIds.DevelopIsShowLinkTypeSwitch);
        viewFinder.setOnClickListener(ViewIds.DevelopSettingSwitch, this);
        viewFinder.setOnClickListener(ViewIds.DevelopIsShowLinkTypeSwitch, this);
        viewFinder.setOnClickListener(ViewIds.DevelopAVLibInfo, this);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_develop;
    }

    @Override
    protected void setupWindow() {
        setStatusBarColor(Color2.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == ViewIds.DevelopSettingSwitch) {
            // Turning the developer switch off clears is_show_develop and leaves the screen.
            // Turning it on stores nothing here.
            if(!developSettingSwitch.isChecked()) {
                SharedPrefs.putBoolean("is_show_develop", false);
                finish();
            }
        }  else if(v.getId() == ViewIds.DevelopIsShowLinkTypeSwitch) {
            // Saved on every click, so the stored value always matches the switch.
            SharedPrefs.putBoolean("is_show_link_type", linkTypeSwitch.isChecked());
        } else if(v.getId() == ViewIds.DevelopAVLibInfo) {
            // Shows the media library info text in a one-button dialog.
            DialogHelper.getInstance().showSimpleMessage(this, MediaControl.getInstance().getLibInfo(), getString(StringIds.Common_btn_Sure), false,  null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Being on this screen implies developer mode is on, so the switch is forced on each
        // resume. The link type switch is restored from prefs.
        developSettingSwitch.setChecked(true);
        boolean bShowType = SharedPrefs.getBoolean("is_show_link_type");
        linkTypeSwitch.setChecked(bShowType);
    }
}
