/*
 * Asks the user to draw the stored gesture pattern before it may be changed. Each finished drawing
 * goes to GestureHelper through verifyPattern, and the lock view and message are updated from its
 * state. When the drawing is cleared, checkGestureState either moves on to GesturePasswordActivity
 * in change mode or, once the attempt limit is reached, wipes the stored gesture and forces a new
 * login.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norbenia.projectframe.util.DeviceNotifier;
import com.welnetra.common.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.GestureHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.patternlocker.OnPatternChangedListener;
import com.welnetra.common.widget.patternlocker.PatternLockerView;

import java.util.List;

public class PatternCheckingActivity extends BaseActivity {
    private PatternLockerView patternView;
    private TextView messageView;
    private GestureHelper gestureHelper;

    private void checkGestureState() {
        // After a correct pattern, opens GesturePasswordActivity with "change" set to 1 and closes
        // this screen.
        if (gestureHelper.isVerified()) {
            finish();
            Intent intent = new Intent(this, GesturePasswordActivity.class);
            intent.putExtra("change", 1);
            startActivity(intent);
            finish();
        }
        if (gestureHelper.isLimitReached()) {
            // clear the stored gesture and ask the user to log in again
            DeviceNotifier.getInstance(this).putString("gesture_pwd_key", "");
            DeviceNotifier.getInstance(this).putBoolean("gesture_flg", false);
            // The dialog's button logs out and redirects. With gesture_flg now false,
            // PersonalCenterActivity shows no gesture as set.
            DialogHelper.getInstance().showSimpleMessage(this, "手势密码已失效", getString(R.string.relogin), true, v ->
                    AccountManager.getInstance().logoutAndRedirect(this));
        }
    }

    private void initNavBar() {
        CommonNavBar cnb = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        cnb.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.check_gesture_password));
        cnb.setOnNavBarClick(pos -> {
            if (pos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }

    private boolean verifyPattern(List<Integer> pattern) {
        gestureHelper.checkPattern(pattern);
        // The result is read from the helper's state after checkPattern runs, not from a return
        // value.
        return gestureHelper.isPatternOk();
    }

    private void updateMessage() {
        messageView.setText(gestureHelper.getMessage());
        // A correct pattern uses the normal text color; a wrong one uses the primary color.
        messageView.setTextColor(gestureHelper.isPatternOk() ? getResources().getColor(R.color.default_TextColor) :
                getResources().getColor(R.color.default_colorPrimary));
    }

    @Override
    protected void initView() {
        initNavBar();
        messageView = (TextView) viewFinder.getView(R.id.text_msg);
        patternView = (PatternLockerView) viewFinder.getView(R.id.pattern_lock_view);
        patternView.setOnPatternChangedListener(new OnPatternChangedListener() {
            @Override
            public void onClear(PatternLockerView view) {
                checkGestureState();
            }

            @Override
            public void onComplete(PatternLockerView view, List<Integer> pattern) {
                // updateState receives true when the pattern was wrong.
                view.updateState(!verifyPattern(pattern));
                updateMessage();
            }

            @Override
            public void onStart(PatternLockerView view) {
            }

            @Override
            public void onChange(PatternLockerView view, List<Integer> pattern) {
            }
        });
        messageView.setText("绘制解锁图案");
        // Created after the listener is registered but before any drawing can reach it.
        gestureHelper = new GestureHelper();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_gesture_password;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initData() {

    }
}
