/*
 * Shows a temporary unlock password passed in by the caller, and lets the user copy it or send it
 * to a WeChat chat. initView reads all the extras and fills the password, validity-time and
 * optional user rows. It then fills the lower rows according to ACTION_TYPE: 2 shows the weekday
 * cycle, 3 hides those rows, and any other value shows the use count. onClick builds one shared
 * text from the shown password and the time string, and sends it either to the clipboard or
 * through shareToWeChat, whose request carries an id from buildTransactionId.
 */
package com.welnetra.common.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norbenia.projectframe.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welnetra.common.R;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;

public class TemporaryPasswordActivity extends BaseActivity {
    private TextView passwordView;
    private TextView dateTimeView;

    /**
     * Kept after initView because onClick puts it into the shared text next to the password.
     */
    private String validTime;

    private IWXAPI wxApi;
    private int actionType;
    private int validSum;
    /**
     * Raw weekday list from the caller; in the ACTION_TYPE 2 branch initView overwrites it with
     * its bracket-stripped form.
     */
    private String cycle;
    /**
     * Loaded from R.array.week only for ACTION_TYPE 2, and indexed by weekday digit, so a digit d
     * reads entry d.
     */
    private String[] weekNames;
    private CommonNavBar navBar;

    private ClipboardManager clipboardManager;




    @Override
    protected void initView() {
        // Runs first so that navBar is set before the ACTION_TYPE 2 branch retitles it; calling it
        // later would leave navBar null there.
        initNavBar();
        Intent intent = getIntent();
        actionType = intent.getIntExtra("ACTION_TYPE", 0);
        String user = intent.getStringExtra("user");
        String pwd = intent.getStringExtra("pwd");
        validSum = intent.getIntExtra("sum", 0);
        cycle = intent.getStringExtra("cycle");
        validTime = intent.getStringExtra("time_str");
        passwordView = (TextView) viewFinder.getView(R.id.temporary_pwd);
        dateTimeView = (TextView) viewFinder.getView(R.id.tv_date_time);
        dateTimeView.setText(validTime);
        passwordView.setText(pwd);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        getIntent().getExtras();
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        viewFinder.setOnClickListener(R.id.icon_wechat, this);
        viewFinder.setOnClickListener(R.id.icon_copy, this);
        // A null or empty user hides both user rows; otherwise both are shown and the name is
        // filled in.
        if (StringChecks.isEmptyOrNullString(user)) {
            viewFinder.setVisible(R.id.tv_user, false);
            viewFinder.setVisible(R.id.tv_use_name, false);
        } else {
            viewFinder.setVisible(R.id.tv_user, true);
            viewFinder.setVisible(R.id.tv_use_name, true);
            viewFinder.setText(R.id.tv_use_name, user);
        }
        if (2 == actionType) {
            // Replaces the default title that initNavBar set.
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.title_r_password));
            viewFinder.setText(R.id.tv_password_tips, getString(R.string.temporary_password_r_tips));
            weekNames = getResources().getStringArray(R.array.week);
            viewFinder.setText(R.id.tv_password_style, getString(R.string.valid_date));
            if (!cycle.isEmpty()) {
                // Drops the first and last characters; for a list written as "[1, 3]" this leaves
                // "1, 3".
                cycle = cycle.substring(1, cycle.length() - 1);
                // Matches by whether each digit appears anywhere in the string. Exactly 0 and 6
                // reads as the weekend, and all of 1 through 5 without 0 or 6 reads as work days.
                // For "0, 6" the first test passes and the weekend label is shown.
                if (cycle.contains("0") && cycle.contains("6") && !cycle.contains("1") && !cycle.contains("2") && !cycle.contains("3") && !cycle.contains("4") && !cycle.contains("5")) {
                    viewFinder.setText(R.id.tv_password_style_tips, getString(R.string.valid_date_z, getString(R.string.weekend)));
                } else if (cycle.contains("1") && cycle.contains("2") && cycle.contains("3") && cycle.contains("4") && cycle.contains("5") && !cycle.contains("0") && !cycle.contains("6")) {
                    viewFinder.setText(R.id.tv_password_style_tips, getString(R.string.valid_date_z, getString(R.string.work_day)));
                } else {
                    // Any other mix is spelled out day by day. Splitting "1, 3" on commas gives
                    // "1" and " 3". A one-character piece indexes weekNames directly, while a
                    // longer one drops its first character, so " 3" becomes "3". Empty pieces are
                    // skipped, and each name is followed by a space.
                    String[] value = cycle.split(",");
                    StringBuilder cycleStr = new StringBuilder();

                    for (String s : value) {
                        if (!StringChecks.isEmptyOrNullString(s)) {
                            if (s.length() == 1) {
                                cycleStr.append(weekNames[Integer.valueOf(s)]).append(" ");
                            } else {
                                cycleStr.append(weekNames[Integer.valueOf(s.substring(1))]).append(" ");
                            }
                        }
                    }
                    viewFinder.setText(R.id.tv_password_style_tips, getString(R.string.valid_date_z, cycleStr.toString()));
                }
            }
        } else if (3 == actionType) {
            viewFinder.setVisible(R.id.tv_password_style, false);
            viewFinder.setVisible(R.id.tv_password_style_tips, false);
        } else {
            // Any ACTION_TYPE other than 2 or 3 shows the use count, where 4 stands for unlimited;
            // this is the same value ValidSumActivity returns for its unlimited row.
            viewFinder.setText(R.id.tv_password_style, getString(R.string.valid_sum));
            if (4 == validSum) {
                viewFinder.setText(R.id.tv_password_style_tips, getString(R.string.unlimited));
            } else {
                viewFinder.setText(R.id.tv_password_style_tips, String.valueOf(validSum));
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_temporary_password;
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Built on every click from the password currently shown plus validTime; it reads as the
        // unlock password followed by the valid time.
        String content = "开锁密码：" + passwordView.getText().toString() + " ,有效时间：" + validTime;
        if (id == R.id.icon_wechat) {
            // shareApi is inherited; if WeChat is not installed, a toast is shown and nothing is
            // sent.
            if (!shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                ToastUtils.show(getResources().getString(R.string.uninstall_wechat));
                return;
            }
            shareToWeChat(content);
        } else if (id == R.id.icon_copy) {
            // Copies the same text as the WeChat share, labelled "text", then shows a toast saying
            // the copy succeeded.
            ClipData clip = ClipData.newPlainText("text", content);
            clipboardManager.setPrimaryClip(clip);
            ToastUtils.show("复制成功！");
        }
    }

    private void shareToWeChat(String value) {
        // Wraps the text in a WeChat text message, also used as its description, and sends it to a
        // chat session through the wxApi created in initView.
        WXTextObject textObject = new WXTextObject();
        textObject.text = value;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = value;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("text");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * 生成唯一事务 ID
     */
    private String buildTransactionId(String type) {
        // Appends the current time in milliseconds to the type, so "text" gives "text" followed by
        // the millisecond count; a null type gives the bare count.
        return ((type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis());
    }


    /**
     * 初始化标题
     */
    private void initNavBar() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.temporary_password_info));
        // Only the left back icon is handled; it closes the screen without setting a result.
        navBar.setOnNavBarClick((CommonNavBar.NavBarPosition position) -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }
}
