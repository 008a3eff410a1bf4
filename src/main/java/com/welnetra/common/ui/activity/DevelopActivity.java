/*
 * Provides a developer options screen with two switches and a button. Switch values are stored in
 * ProjectContext.frameManager under is_show_develop and is_show_link_type, and onResume sets the
 * switches from current state each time the screen returns. Turning the developer switch off
 * stores false and closes the screen. The button shows the media library's info text in a dialog.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;

import com.norbenia.projectframe.base.ProjectContext;
import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;

public class DevelopActivity extends BaseActivity {
    private Switch developSettingSwitch;
    private Switch linkTypeSwitch;

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(
                R.drawable.select_btn_nav_back,
                0,
                getString(R.string.Develop_Title)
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
        developSettingSwitch = (Switch) viewFinder.getView(R.id.DevelopSettingSwitch);
        linkTypeSwitch = (Switch) viewFinder.getView(R.id.DevelopIsShowLinkTypeSwitch);
        // The switches are handled in onClick instead of a change listener, so only user taps
        // write preferences. The programmatic setChecked calls in onResume do not.
        viewFinder.setOnClickListener(R.id.DevelopSettingSwitch, this);
        viewFinder.setOnClickListener(R.id.DevelopIsShowLinkTypeSwitch, this);
        viewFinder.setOnClickListener(R.id.DevelopAVLibInfo, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_develop;
    }

    @Override
    protected void setupWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.DevelopSettingSwitch) {
            // Only switching off has an effect; tapping it back on stores nothing. Once
            // is_show_develop is stored as false, the screen closes at once.
            if(!developSettingSwitch.isChecked()) {
                ProjectContext.frameManager.putBoolean("is_show_develop", false);
                finish();
            }
        }  else if(v.getId() == R.id.DevelopIsShowLinkTypeSwitch) {
            // The switch has already flipped by the time the click arrives, so isChecked gives the
            // new value to store.
            ProjectContext.frameManager.putBoolean("is_show_link_type", linkTypeSwitch.isChecked());
        } else if(v.getId() == R.id.DevelopAVLibInfo) {
            DialogHelper.getInstance().showSimpleMessage(this, MediaControl.getInstance().getLibInfo(), getString(R.string.Common_btn_Sure), false,  null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The developer switch is always shown as on here, since the screen is closed as soon as
        // it is turned off. The link-type switch is read back from storage.
        developSettingSwitch.setChecked(true);
        boolean bShowType = ProjectContext.frameManager.getBoolean("is_show_link_type");
        linkTypeSwitch.setChecked(bShowType);
    }
}
