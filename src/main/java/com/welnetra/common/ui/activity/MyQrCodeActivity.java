/*
 * Shows the user's QR card: the stored nickname as the name, and a QR code built from a fixed
 * prefix plus the stored username, with a bitmap loaded from the stored profile value as the logo.
 * The QR bitmap is built in a runnable posted to the image view, so the view's measured width and
 * height are used as the bitmap size.
 */
package com.welnetra.common.ui.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.QrCodeBitmapUtil;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 我的二维码名片
 */
public class MyQrCodeActivity extends BaseActivity {

    private CommonNavBar navBar;
    private ImageView qrCodeView;

    @Override
    protected void initData() {
        String nickName = ProjectContext.preferences.getString("nickname");
        String userName = ProjectContext.preferences.getString("username");

        // An empty nickname leaves whatever text the layout gives tv_name.
        if (!TextUtils.isEmpty(nickName)) {
            viewFinder.setText(R.id.tv_name, nickName);
        }

        // 等布局完成后按控件尺寸生成二维码
        qrCodeView.post(() -> {
            // The logo comes from loading the "profile" preference into the head view.
            Bitmap logo = ImageLoader.loadBitmap((ImageView) viewFinder.getView(R.id.iv_head), ProjectContext.preferences.getString("profile"));
            Bitmap qrBitmap = QrCodeBitmapUtil.createQrBitmap("zhidekanzhishenghuouser_" + userName, qrCodeView.getMeasuredWidth(), qrCodeView.getMeasuredHeight(), logo);
            qrCodeView.setImageBitmap(qrBitmap);
        });
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupTwoIconsAndTitle(R.drawable.select_btn_nav_back, 0, getString(R.string.my_qrcode));
        navBar.setOnNavBarClick((pos) -> {
            if (pos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });

        // initData's posted runnable reads qrCodeView, so it has to be assigned here first.
        qrCodeView = (ImageView) viewFinder.getView(R.id.iv_qrcode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_qrcode;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {

    }
}
