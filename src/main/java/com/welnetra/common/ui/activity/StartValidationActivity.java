/*
 * Checks a drawn unlock pattern before opening the home screen. Each finished pattern goes to a
 * GestureHelper, and its match result sets the locker's error state and the message color. When
 * the drawing is cleared, handleValidationResult either opens home or, once the helper reports
 * exhaustion, wipes the stored gesture settings and forces a logout. The forgot-password action
 * also leads to logout, after a confirmation.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.util.DeviceNotifier;
import com.welnetra.common.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.GestureHelper;
import com.welnetra.common.widget.patternlocker.OnPatternChangedListener;
import com.welnetra.common.widget.patternlocker.PatternLockerView;

import java.util.List;

public class StartValidationActivity extends BaseActivity {

    private PatternLockerView patternLockerView;
    private TextView forgotPwdView, messageView;
    private GestureHelper gestureValidator;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_validation;
    }

    @Override
    protected void initWindow() {
        setStatusBarColor(R.color.default_colorPrimary);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        patternLockerView = (PatternLockerView) viewFinder.getView(R.id.pattern_lock_view);
        forgotPwdView = (TextView) viewFinder.getView(R.id.forgot_pwd);
        messageView = (TextView) viewFinder.getView(R.id.text_msg);

        patternLockerView.setOnPatternChangedListener(new OnPatternChangedListener() {
            @Override
            public void onClear(PatternLockerView lockerView) {
                handleValidationResult();
            }

            @Override
            public void onComplete(PatternLockerView lockerView, List<Integer> pattern) {
                // verify must run before isMatched, because isMatched reads the result that verify
                // leaves in the helper.
                boolean match = checkPattern(pattern);
                // The locker takes the inverse of the match, so a wrong pattern is drawn in its
                // failed state.
                lockerView.updateState(!match);
                updateMessage();
            }

            @Override
            public void onStart(PatternLockerView lockerView) {}
            @Override
            public void onChange(PatternLockerView lockerView, List<Integer> pattern) {}
        });

        gestureValidator = new GestureHelper();
    }

    private boolean checkPattern(List<Integer> pattern) {
        gestureValidator.verify(pattern);
        return gestureValidator.isMatched();
    }

    private void updateMessage() {
        messageView.setText(gestureValidator.getMessage());
        // A match uses the normal text color; a mismatch uses the primary color to stand out.
        messageView.setTextColor(gestureValidator.isMatched()
                ? getResources().getColor(R.color.default_TextColor)
                : getResources().getColor(R.color.default_colorPrimary));
    }

    private void handleValidationResult() {
        // Checked when the pattern is cleared, after onComplete has already updated the view and
        // the message. The two checks are separate ifs, so both are tested on each clear.
        if (gestureValidator.isFinished()) {
            viewFinder.startActivity(this, HomeActivity.class);
            finish();
        }
        if (gestureValidator.isExhausted()) {
            // The stored gesture key is emptied and the gesture flag turned off before the dialog
            // opens, so the pattern is not asked for again. The failed count is saved alongside,
            // and the dialog's only button logs out.
            DeviceNotifier.saveString("gesture_pwd_key", "");
            DeviceNotifier.saveBoolean("gesture_flg", false);
            DeviceNotifier.saveFailedTimes(gestureValidator.getFailedTimes());
            DialogHelper.getInstance().showSingleConfirm(this, "手势密码已失效",
                    getString(R.string.relogin), true,
                    buttonType -> AccountManager.getInstance().logoutAndRedirect(this));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forgot_pwd) {
            DialogHelper.getInstance().showConfirm(this,
                    getResources().getString(R.string.exit_prompt),
                    getResources().getString(R.string.setting_sign_out_cancel),
                    getResources().getString(R.string.relogin), false,
                    buttonType -> {
                        // Only the right button logs out; the other button does nothing here.
                        if (buttonType == DialogHelper.ButtonType.RIGHT) {
                            AccountManager.getInstance().logoutAndRedirect(this);
                        }
                    });
        }
    }
}
