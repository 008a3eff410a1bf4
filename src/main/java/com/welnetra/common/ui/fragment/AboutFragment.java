/*
 * Shows the About page inside the main activity's side menu, with the app version, a privacy link
 * and an update check. The update check compares the user entity's "version_number" using
 * AppUpdater.isNewerVersion. The same check controls whether the update marker is visible and what
 * tapping the version row does. When a newer version exists, an UpdateDialog is shown, and its
 * update listener creates an AppUpdater that downloads with a DownloadHandler tied to this
 * fragment and the dialog.
 */
package com.welnetra.common.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.dialog.UpdateDialog;
import com.welnetra.common.service.AppUpdater;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.MainActivity;
import com.welnetra.common.widget.CommonNavBar;

public class AboutFragment extends BaseFragment implements CommonNavBar.OnNavBarClickListener, View.OnClickListener {

	public final static String TAG = AboutFragment.class.getName();
	private CommonNavBar navBar;
	AppUpdater updateService;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_about;
	}

	@Override
	protected void initViews() {
		navBar = viewHolder.getView(R.id.navBar);
		navBar.setupTwoIconsAndTitle(R.drawable.home_title_left_btn,0,getString(R.string.about));
		navBar.setOnNavBarClick(this);
		viewHolder.setOnClickListener(R.id.about_privacy_tv, this);
		viewHolder.setOnClickListener(R.id.settings_version_lay, this);

		// Formats setting_update with the package versionName and the literal "RELEASE_", so a
		// versionName of 2.1.0 yields the resource text with 2.1.0 and RELEASE_ filled in.
		String update = getString(R.string.setting_update, AndroidUtils.getPackageInfo(getContext()).versionName, "RELEASE_");
		viewHolder.setText(R.id.about_version_tv, update);
		// The update marker is hidden unless a newer version is available
		viewHolder.setVisible(R.id.update_ship_iv,
				(
						BaseContext.instance.getUserEntity() != null
								&&
								AppUpdater.isNewerVersion(
										MapUtils.getString(BaseContext.instance.getUserEntity().getResultMap(), "version_number"))
				)
		);

		((TextView) viewHolder.getView(R.id.tv_version)).setText("版本号："+update);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onNavBarClick(CommonNavBar.NavBarPosition position) {
		// The cast assumes the host is MainActivity, and the left button closes its side menu.
		if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
			((MainActivity) getActivity()).closeLeftMenu();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.about_privacy_tv) {
			// The privacy URL from ApiClient is passed to BrowserActivity under the
			// "intent_string" key.
			startActivity(new Intent(getActivity(), BrowserActivity.class)
					.putExtra("intent_string", ApiClient.getInstance().privacyUrl));

		} else if (id == R.id.settings_version_lay) {
			// The null check comes first, so getResultMap is never called on a missing user
			// entity; otherwise this is the same condition that shows the marker.
			if (BaseContext.instance.getUserEntity() != null
					&&
					AppUpdater.isNewerVersion(
							MapUtils.getString(BaseContext.instance.getUserEntity().getResultMap(), "version_number")
					)
			) {
				final UpdateDialog updateDialog = new UpdateDialog(getActivity(),  BaseContext.instance.getUserEntity().getResultMap());
				updateDialog.show();
				// The download starts only when the dialog reports that the user chose to update.
				updateDialog.setUpdateListener(() -> {
					// Kept in a field so the fragment holds a reference to the running updater.
					updateService = new AppUpdater(getActivity());
					updateService.startDownload(BaseContext.instance.getUserEntity().getResultMap(), new DownloadHandler(AboutFragment.this, updateDialog));
				});

			} else {
				// A toast reports that the version is current, whether the user entity is missing
				// or not newer.
				ToastUtils.show(getString(R.string.Is_the_latest_version));
			}
		}
	}

}
