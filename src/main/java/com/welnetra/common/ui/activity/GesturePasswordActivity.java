/*
 * Lets the user draw a gesture pattern and checks it through GestureHelper, showing the outcome in
 * an indicator and a message. The "change" extra picks the title: 1 gives the modify-password
 * title, and anything else gives the plain one. Each finished pattern goes to the helper, and its
 * match result sets error mode on the locker and the indicator. Starting a new pattern closes the
 * screen once the helper reports the password verified.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.util.GestureHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.patternlocker.OnPatternChangedListener;
import com.welnetra.common.widget.patternlocker.PatternIndicatorView;
import com.welnetra.common.widget.patternlocker.PatternLockerView;

import java.util.List;

/**
 * Description:手势密码验证
 */

public class GesturePasswordActivity extends BaseActivity {
	private TextView msgText;
	private PatternIndicatorView indicatorView;
	private PatternLockerView lockerView;
	private GestureHelper passwordHelper;
	private String title = "";

	/**
	 * Called only when a new drawing starts. A verified state reached by an earlier pattern closes
	 * the screen only at the user's next touch.
	 */
	private void finishIfVerified() {
		if (passwordHelper.isVerified()) {
		    finish();
		}
	}

	private void initNavBar() {
        CommonNavBar commonNavBar = (CommonNavBar) ViewFinder.getView(R.id.CommonNavBar);
        commonNavBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, title);
        commonNavBar.setOnNavBarClick(navBarPosition -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }

	/**
	 * The pattern is stored in the helper before isMatch is asked, so the result refers to this
	 * pattern. updateMessage later reads the same helper state.
	 */
	private boolean checkPattern(List<Integer> pattern) {
		passwordHelper.setPattern(pattern);
		boolean match = passwordHelper.isMatch();
		return match;
	}

	private void updateMessage() {
		msgText.setText(passwordHelper.getMessage());
		// A match shows the message in the default text colour, and a mismatch in the primary
		// colour.
		msgText.setTextColor(passwordHelper.isMatch() ? getResources().getColor(R.color.default_TextColor) : getResources().getColor(R.color.default_colorPrimary));
	}

    @Override
    protected void initViews() {
        // A missing extra defaults to 0, which gives the plain title. initNavBar reads title, so
        // title must be set before it runs.
        if (getIntent().getIntExtra("change", 0) == 1) {
            title = getString(R.string.modify_gesture_password);
        } else {
            title = getString(R.string.gesture_password);;
        }
        initNavBar();
		indicatorView = (PatternIndicatorView) ViewFinder.getView(R.id.pattern_indicator_view);
		lockerView = (PatternLockerView) ViewFinder.getView(R.id.pattern_lock_view);
		msgText = (TextView) ViewFinder.getView(R.id.text_msg);

		lockerView.setOnPatternChangedListener(new OnPatternChangedListener() {
			@Override
			public void onPatternStart(PatternLockerView view) {
			    finishIfVerified();
			}
			@Override
			public void onPatternCleared(PatternLockerView view) {
			}
			@Override
			public void onPatternProgress(PatternLockerView view, List<Integer> progressPattern) {
			}
			@Override
			public void onPatternDetected(PatternLockerView view, List<Integer> CirclePattern) {
				boolean match = checkPattern(CirclePattern);
				// The negated match sets error mode on both views, so a correct pattern is drawn
				// normally and a wrong one in error style.
				view.setErrorMode(!match);
				indicatorView.showPattern(CirclePattern, !match);
				updateMessage();
			}
		});

		// The helper can be created after the listener is registered, because the listener reaches
		// passwordHelper only when the user draws.
		passwordHelper = new GestureHelper();
    }

	@Override
	protected int getLayoutId() {
		return R.layout.activity_gesture_password;
	}

	@Override
    protected void setupWindow() {
		super.setupWindow();
		setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void setupData() {

    }

	@Override
	public void onClick(View view) {
		
	}
}
