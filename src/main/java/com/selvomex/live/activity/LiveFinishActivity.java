/*
 * End-of-broadcast screen: shows the stored avatar, a blurred copy as background and the nickname
 * from the intent. When the IS_lIVE extra is true it also shows a statistics panel filled from the
 * LiveResultData map. initView reads the extras into fields that initData then uses.
 */
package com.selvomex.live.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.util.BlurUtils;
import com.welnetra.common.util.ImageLoader;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.selvomex.live.R;
import com.selvomex.live.adapter.AnchorAdapter;
import com.selvomex.live.bean.LiveResultData;

import java.util.Map;

public class LiveFinishActivity extends BaseActivity implements
        AnchorAdapter.AnchorFollowListener {
    private String nickname;
    private boolean isLive;
    private CommonNavBar navBar;
    private Map<String, Object> dataMap;

    /**
     * Loads the avatar and blurs it at radius 10 for the background. Without a stored URL only the
     * background is set, from defaultDrawable blurred the same way, and the head view is left
     * unchanged.
     */
    private void loadHeadImages(int ivHead, int ivBg, int defaultDrawable) {
        String imgUrl = ProjectContext.frameManager.getValue("profile");
        if(!TextUtils.isEmpty(imgUrl)) {
            ImageLoader.loadImage((ImageView) viewHolder.getView(ivHead), imgUrl);
            ImageLoader.loadBitmapCallback(this, imgUrl, resource ->{
                Bitmap mBitmap = BlurUtils.blurBitmap(this, resource,10.0f);
                viewHolder.setImageBitmap(ivBg,mBitmap);
            });
        }else {
            Bitmap bitmap = ImageLoader.drawableToBitmap(getResources().getDrawable(defaultDrawable));
            Bitmap mBitmap = BlurUtils.blurBitmap(this, bitmap,10.0f);
            viewHolder.setImageBitmap(ivBg,mBitmap);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_finish;
    }

    @Override
    protected void initData() {
        // The live case goes through showStatistics, which loads the same images and nickname
        // before filling the counts.
        if (isLive) {
            showStatistics(dataMap);
        } else {
            loadHeadImages(R.id.iv_head_portraits, R.id.iv_bg, R.drawable.me_icon_headportrait);
            viewHolder.setText(R.id.tv_name, nickname);
        }
    }

    @Override
    protected void initView() {
        getIntent().getStringExtra("user_account");
        getIntent().getStringExtra("intent_string");
        nickname = getIntent().getStringExtra("nickname");
        isLive = getIntent().getBooleanExtra("IS_lIVE", false);
        LiveResultData result = (LiveResultData) getIntent().getSerializableExtra("data");
        // dataMap is null when no data extra was passed.
        dataMap = result != null ? result.getMap() : null;
        // The statistics panel is visible only when IS_lIVE is true.
        viewHolder.setVisible(R.id.ll_live_statistic, isLive);
        initNavBar();
    }

    @Override
    protected void initWindow() {
        // Unlike the other activities this override does not call super.initWindow; it only sets a
        // transparent, immersive status bar.
        setStatusBarColor(R.color.transparent);
        ScreenUtils.setImmersiveStatusBar(this);
    }

    private void initNavBar() {
        navBar = (CommonNavBar) viewHolder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_live_nav_close, "", "");
        navBar.setBG(R.color.transparent);
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }

    /**
     * Shows minutes live from "last", likes from "favour" and viewers from "views", each turned
     * into text by string concatenation.
     */
    private void showStatistics(Map<String, Object> map) {

        MapUtils.ensureKey(map, "fans");
        loadHeadImages(R.id.iv_head_portraits, R.id.iv_bg, R.drawable.me_icon_headportrait);
        viewHolder.setText(R.id.tv_name, nickname);
        viewHolder.setText(R.id.tv_time_live, map.get("last") + " 分钟");
         viewHolder.setText(R.id.tv_like_num, map.get("favour") + "");
        viewHolder.setText(R.id.tv_num_person, map.get("views") + "");
    }

    @Override
    public void onClick(View v) {

    }


}
