package com.welnetra.common.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down after a verification code was sent. While it runs the button is disabled and shows
 * the seconds left ("59s"); when it ends the button gets its own text back and is enabled again,
 * so a new code can be asked for.
 */
public class SendCodeTimer extends CountDownTimer {

    private final TextView button;
    private CharSequence idleText;

    /**
     * @param millisInFuture    total time, e.g. 60000
     * @param countDownInterval tick length, e.g. 1000
     * @param button            the "send code" view
     */
    public SendCodeTimer(int millisInFuture, int countDownInterval, TextView button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.idleText = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setText(idleText);
        button.setEnabled(true);
    }
}
