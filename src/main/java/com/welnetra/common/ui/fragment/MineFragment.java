/*
 * Runs the "mine" tab: it shows the profile avatar over a blurred copy of it, the user name, the
 * remaining live flow and the real-name certification state, and it routes taps to profile, QR
 * code, about, browser pages and activities resolved by class name. refreshCertificationStatus
 * reads the "auth" value into authStatus, both in initViews before any click listener is set and
 * each time the tab is shown again. That value drives both the certification label and the branch
 * that onClick takes. Returning from the profile screen with request code 1 and RESULT_OK reloads
 * the avatar, the blurred background and the user name.
 */
package com.welnetra.common.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.BlurUtils;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.ui.activity.AboutActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.MyQrCodeActivity;
import com.welnetra.common.ui.activity.PersonalCenterActivity;
import com.welnetra.common.widget.EntryView;

import java.util.Map;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the "auth" value read by refreshCertificationStatus; onClick compares it with "1", "2"
     * and "3" to pick a dialog or a screen.
     */
    private String authStatus;         //认证状态

    @Override
    protected int getLayoutId() {
        return R.layout.mine_fargment;
    }

    /**
     * On success with a non-empty data map, rest_flow is shown as "还剩" plus the value plus "G",
     * e.g. rest_flow "5" gives "还剩5G". An empty map leaves the text as it was, and a failure shows
     * the result message as a toast.
     */
    private void loadLiveFlow() {
        ApiClient.getInstance().queryDevicePlan("MineFragment", entity -> {
            ApiClient.getInstance().deliverResult(entity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    Map resultMap = MapUtils.getMap(entity.getResultMap(), "data");
                    if (resultMap.size() > 0) {
                        String restFlow = MapUtils.getString(resultMap, "rest_flow");
                        ((EntryView) viewHolder.getView(R.id.ev_live_flow)).setRightText("还剩" + restFlow + "G");
                    }
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
    }

    @Override
    protected void initViews() {
        // Runs before the click listeners are registered, so authStatus is assigned before onClick
        // can read it.
        refreshCertificationStatus();
        ((EntryView) viewHolder.getView(R.id.information_certification)).setRightTextColor(R.color.default_colorPrimary);
        viewHolder.setOnClickListener(R.id.iv_mine_image, this);
        viewHolder.setOnClickListener(R.id.tv_about, this);
        viewHolder.setOnClickListener(R.id.ev_my_live, this);
        viewHolder.setOnClickListener(R.id.ev_live_flow, this);
        viewHolder.setOnClickListener(R.id.tv_us, this);
        viewHolder.setOnClickListener(R.id.iv_qrcode, this);
        viewHolder.setOnClickListener(R.id.information_certification, this);
        // A non-empty profile URL is loaded asynchronously and blurred with radius 10 into iv_bg;
        // otherwise the bundled head-portrait drawable is converted and blurred synchronously with
        // the same radius.
        String imgUrl = ProjectContext.frameManager.getString("profile");
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoader.loadBitmapCallback(getActivity(), imgUrl, bitmap -> {
                Bitmap bi = BlurUtils.blurBitmap(getActivity(), bitmap, 10);
                viewHolder.setImageBitmap(R.id.iv_bg, bi);
            });
        } else {
            Bitmap bitmap = ImageLoader.drawableToBitmap(getResources().getDrawable(R.drawable.me_icon_headportrait));
            Bitmap bi = BlurUtils.blurBitmap(getActivity(), bitmap, 10);
            viewHolder.setImageBitmap(R.id.iv_bg, bi);
        }
        // The live-flow text is requested once the views are wired; onHiddenChanged requests it
        // again whenever the tab reappears.
        loadLiveFlow();
    }

    @Override
    protected void initData() {
        String imgUrl = ProjectContext.frameManager.getString("profile");
        ImageLoader.loadImage((ImageView) viewHolder.getView(R.id.iv_mine_image), imgUrl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results count; request code 1 is used only by the avatar tap that opens
        // PersonalCenterActivity.
        if (Activity.RESULT_OK != resultCode)
            return;
        switch (requestCode) {
            case 1: {
                String imgUrl = ProjectContext.frameManager.getString("profile");
                ImageLoader.loadImage((ImageView) viewHolder.getView(R.id.iv_mine_image), imgUrl);
                ImageLoader.loadBitmapCallback(getActivity(), imgUrl, bitmap -> {
                    Bitmap bi = BlurUtils.blurBitmap(getActivity(), bitmap, 10);
                    viewHolder.setImageBitmap(R.id.iv_bg, bi);
                });
                // This path reads the "username" key, while onResume writes tv_user_name from the
                // "nickname" key; an empty value leaves the current text unchanged.
                String name = ProjectContext.frameManager.getString("username");
                if (!TextUtils.isEmpty(name)) {
                    viewHolder.setText(R.id.tv_user_name, name);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated taps that isFastClick reports are ignored before any navigation.
        if (AndroidUtils.isFastClick())
            return;
        int id = v.getId();
        if (id == R.id.iv_mine_image) {
            Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_qrcode) {
            viewHolder.startActivity(getActivity(), MyQrCodeActivity.class);
        } else if (id == R.id.tv_about) {
            viewHolder.startActivity(getActivity(), AboutActivity.class);
        } else if (id == R.id.ev_my_live) {
            // Live-module screens are opened by class name, so if the class cannot be found the
            // tap opens nothing.
            startActivityByName("com.selvomex.live.activity.MyLiveActivity");
        } else if (id == R.id.ev_live_flow) {
            // The flow page and the contact page both open BrowserActivity with the URL in the
            // "intent_string" extra.
            String url = ApiClient.getInstance().flowUrl;
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", url);
            startActivity(intent);
        } else if (id == R.id.tv_us) {
            String url = ApiClient.getInstance().contactUsHtmlUrl;
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", url);
            startActivity(intent);
        } else if (id == R.id.information_certification) {
            // "1" shows an info dialog that only dismisses, "2" opens the auth detail screen, "3"
            // offers cancel on the left and re-certification on the right, and any other value,
            // "0" included, goes straight to verification.
            if (authStatus.equals("1")) { // 1审核中确认弹窗
                DialogHelper.getInstance().showSimpleMessage(getActivity(), getString(R.string.audit_info), getString(R.string.i_know), Boolean.FALSE, buttonType -> {
                    DialogHelper.getInstance().dismissDialog();
                });

            } else if (authStatus.equals("2")) { // 2正常 进入详情页面
                startActivityByName("com.selvomex.live.activity.RealNameAuthActivity");
            } else if (authStatus.equals("3")) { //3禁止 确认弹窗
                DialogHelper.getInstance().showConfirmMessage(getActivity(), getString(R.string.forbid_info), getString(R.string.cancel),
                        getString(R.string.recertification), Boolean.FALSE, buttonType -> {
                            if (buttonType == DialogHelper.ButtonType.LEFT) {
                                DialogHelper.getInstance().dismissDialog();
                            } else if (buttonType == DialogHelper.ButtonType.RIGHT) {
                                startActivityByName("com.selvomex.live.activity.VerifiedActivity");
                            }
                        });
            } else {
                startActivityByName("com.selvomex.live.activity.VerifiedActivity");
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the tab becomes visible while attached: it reapplies the secure flag,
        // notifies HomeActivity, and reloads both the live flow and the certification status.
        if (!hidden && getActivity() != null) {
            int flag = WindowManager.LayoutParams.FLAG_SECURE;
            ((HomeActivity) getActivity()).setWindowFlags(flag);
            ((HomeActivity) getActivity()).onMineTabShown();
            loadLiveFlow();
            refreshCertificationStatus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The name is reread on every resume so that edits made elsewhere appear; an empty value
        // keeps the current text.
        String name = ProjectContext.frameManager.getString("nickname");
        if (!TextUtils.isEmpty(name)) {
            viewHolder.setText(R.id.tv_user_name, name);
        }
    }

    /**
     * 通过路径跳转activity
     */
    private void startActivityByName(String clazzName) {
        // The class is resolved at runtime from the string; on ClassNotFoundException the stack
        // trace is printed and no activity starts.
        try {
            Class<?> clazz = Class.forName(clazzName);
            Intent intent = new Intent(getActivity(), clazz);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 刷新认证状态
     */
    private void refreshCertificationStatus() {
        //认证状态
        authStatus = ProjectContext.frameManager.getString("auth");
        // Values other than "0" to "3" leave the label text as it was.
        if (authStatus.equals("0")) {   //0：未提交认证
            ((EntryView) viewHolder.getView(R.id.information_certification)).setRightText(getString(R.string.not_verified));
        } else if (authStatus.equals("1")) {    //1：审核中
            ((EntryView) viewHolder.getView(R.id.information_certification)).setRightText(getString(R.string.audit));
        } else if (authStatus.equals("2")) {   //2:审核通过
            ((EntryView) viewHolder.getView(R.id.information_certification)).setRightText(getString(R.string.normal));
        } else if (authStatus.equals("3")) {   //3:禁用
            ((EntryView) viewHolder.getView(R.id.information_certification)).setRightText(getString(R.string.forbid));
        }
    }
}
