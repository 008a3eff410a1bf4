/*
 * Shows the about page with a back-only nav bar, the formatted version text in two places, an
 * update marker, and rows that open agreement pages or check for an update. initData asks for the
 * phone-call permission, and initView wires the rows' clicks to onClick. The update check reads
 * the current user entity from BaseContext. With no user, or when AppUpdater.isForceUpdate reports
 * false, the page only shows a latest-version toast. Otherwise an UpdateDialog offers a download,
 * which AppUpdater carries out and reports to an UpgradeHandler.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norbenia.projectframe.util.AndroidUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.dialog.UpdateDialog;
import com.welnetra.common.service.AppUpdater;
import com.welnetra.common.util.ToastUtil;
import com.welnetra.common.widget.CommonNavBar;

public class AboutActivity extends BaseActivity implements CommonNavBar.OnNavBarClickListener {

    private CommonNavBar navBar;
    /**
     * Created only after the user confirms in the update dialog, and held by the activity once the
     * listener lambda has returned.
     */
    AppUpdater upgradeService;

    @Override
    protected void initData() {
        // 4369 is the request code that comes back to onRequestPermissionsResult, which here only
        // passes the result to the superclass.
        AndroidUtils.requestPermission(this, 4369, Manifest.permission.CALL_PHONE);
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);

        navBar.setupTwoIconsAndTitle(R.drawable.select_btn_nav_back, 0, getString(R.string.about));
        navBar.setOnNavBarClick(this);
        viewFinder.setOnClickListener(R.id.about_privacy_tv, this);
        viewFinder.setOnClickListener(R.id.settings_version_lay, this);
        // The update label formatted with versionName and "RELEASE_", as AboutFragment formats it; the
        // same string is reused in the app-name block below, so both views always match.
        String version = getString(R.string.setting_update,
                AndroidUtils.getPackageInfo(AboutActivity.this).versionName, "RELEASE_");
        viewFinder.setText(R.id.about_version_tv, version);

        // The marker is visible under the same test that makes the version row show the
        // latest-version toast: no user entity, or no forced update.
        viewFinder.setVisible(R.id.update_ship_iv, BaseContext.instance.getUserEntity() == null ||
                !AppUpdater.isForceUpdate(BaseContext.instance.getUserEntity()));

        TextView textView = (TextView) viewFinder.getView(R.id.tv_version);
        textView.setText(getString(R.string.app_name) + "\n" + getString(R.string.version_code) + version);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) finish();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.about_privacy_tv) {
            startActivity(new Intent(this, BrowserActivity.class).putExtra("intent_string", ApiClient.getInstance().agreeUserHtmlUrl));
        } else if (id == R.id.settings_version_lay) {
            // The user entity is read again from BaseContext here rather than reused from
            // initView, so this check uses whatever entity is current at click time.
            if (BaseContext.instance.getUserEntity() == null
                    || !AppUpdater.isForceUpdate(BaseContext.instance.getUserEntity())) {
                ToastUtil.showIconToast(this, R.drawable.pop_icon_new, getString(R.string.Is_the_latest_version));
                return;
            }
            // The same result map goes to both the dialog and the download. The listener is
            // attached after show and runs only when the user chooses to update.
            UpdateDialog updateDialog = new UpdateDialog(this, BaseContext.instance.getUserEntity().getResultMap());
            updateDialog.show();
            updateDialog.setUpdateListener(() -> {
                upgradeService = new AppUpdater(this);
                upgradeService.startDownload(BaseContext.instance.getUserEntity().getResultMap(), new UpgradeHandler(AboutActivity.this, updateDialog));
            });
        } else if (id == R.id.privacy_policy) {
            startActivity(new Intent(this, BrowserActivity.class)
                    .putExtra("intent_string", ApiClient.getInstance().agreePrivacyHtmlUrl));
        }
    }

    @Override
    public void onRequestPermissionsResult(int aCode, String[] aPermissions,
                                           int[] aGrantResults) {
        super.onRequestPermissionsResult(aCode, aPermissions, aGrantResults);

    }
}
