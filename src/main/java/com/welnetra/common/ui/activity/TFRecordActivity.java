/*
 * Hosts the memory-card recording list for one camera and links to the card info screen.
 * readIntentExtras takes the camera and card objects from the intent. initViews places a
 * TFRecordFragment with both objects in its arguments. initData calls updateTfInfo, which reveals
 * the nav bar's right text only when a card is present. Tapping that text opens TFInfoActivity
 * with the card object and the camera name.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.galsania.avlib.model.TfCardInfo;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.ui.fragment.TFRecordFragment;
import com.welnetra.common.widget.CommonNavBar;

public class TFRecordActivity extends BaseActivity {

    private CommonNavBar navBar;
    private CameraBean deviceBean;
    /**
     * Can be replaced through updateTfInfo; the nav click reads whatever value it holds at tap
     * time.
     */
    private TfCardInfo tfBean;

    @Override
    protected void initData() {

        updateTfInfo(tfBean);
    }


    @Override
    protected void initViews() {
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setIconTextAndTitle(R.drawable.select_btn_nav_back, getString(R.string.tf_info_title),
                getString(R.string.tf_title));
        // Hidden until updateTfInfo confirms a card. updateTfInfo never hides it again, so once
        // shown it stays visible.
        viewFinder.setVisible(R.id.NavBar_RightText, false);
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                // Returns without navigating for a missing card or status "0", the same test
                // updateTfInfo applies.
                if (tfBean == null || "0".equals(tfBean.getTfStatus())) {
                    return;
                }

                Intent intent = new Intent(this, TFInfoActivity.class);
                intent.putExtra("intent_bean", tfBean);
                // TFInfoActivity places this name in its format confirmation text.
                intent.putExtra("intent_string", deviceBean.getCameraName());

                startActivity(intent);
            }
        });

        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new TFRecordFragment();

        Bundle bundle = new Bundle();
        // The fragment receives the same two objects, under the keys intent_bean and tf.
        bundle.putSerializable("intent_bean", deviceBean);
        bundle.putSerializable("tf", tfBean);
        fragment.setArguments(bundle);

        beginTransaction.replace(R.id.cloud_fragment, fragment);
        beginTransaction.commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_record;
    }

    @Override
    protected void initWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        deviceBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        tfBean = (TfCardInfo) getIntent().getSerializableExtra("tf");

    }

    @Override
    public void onClick(View v) {

    }

    public void updateTfInfo(TfCardInfo tfCardInfo) {
        this.tfBean = tfCardInfo;
        // A null card or status "0" leaves the text in its current state rather than hiding it.
        if (tfCardInfo != null && !"0".equals(tfCardInfo.getTfStatus())) {
            viewFinder.setVisible(R.id.NavBar_RightText, true);
        }
    }
}
