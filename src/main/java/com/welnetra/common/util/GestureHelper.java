package com.welnetra.common.util;

import android.text.TextUtils;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.DeviceNotifier;

import java.util.List;

/**
 * The rules of the gesture password, kept apart from the screens that draw it.
 * <p>
 * The gesture is stored as its node indexes joined by commas under {@link #KEY_PATTERN}, and
 * {@link #KEY_ENABLED} says whether the app asks for it at start.
 * <ul>
 * <li>Setting (GesturePasswordActivity): {@link #setPattern} twice with the same pattern of at
 * least {@link #MIN_POINTS} nodes stores it.</li>
 * <li>Checking before a change (PatternCheckingActivity): {@link #checkPattern}.</li>
 * <li>Unlocking at start (StartValidationActivity): {@link #verify}.</li>
 * </ul>
 * Checking and unlocking allow {@link #MAX_TRIES} wrong patterns.
 */
public class GestureHelper {

    public static final String KEY_PATTERN = "gesture_pwd_key";
    public static final String KEY_ENABLED = "gesture_flg";
    public static final int MIN_POINTS = 4;
    public static final int MAX_TRIES = 5;

    /** The first drawing while a new gesture is set; null before it. */
    private String firstPattern;
    private String message = "绘制解锁图案";
    /** The last pattern drawn was accepted (a first drawing, a confirmation or a right check). */
    private boolean ok;
    /** A new gesture was stored, or the stored one was drawn right. */
    private boolean verified;
    private int failedTimes;

    public GestureHelper() {
    }

    // region setting a new gesture

    /**
     * One drawing while a new gesture is set. The first valid drawing is kept and must be
     * repeated; a repeat that matches stores the gesture and turns it on.
     */
    public void setPattern(List<Integer> pattern) {
        String drawn = toKey(pattern);
        if (pattern == null || pattern.size() < MIN_POINTS) {
            ok = false;
            message = "至少连接" + MIN_POINTS + "个点，请重新绘制";
        } else if (firstPattern == null) {
            firstPattern = drawn;
            ok = true;
            message = "请再次绘制解锁图案";
        } else if (firstPattern.equals(drawn)) {
            store().putString(KEY_PATTERN, drawn);
            store().putBoolean(KEY_ENABLED, true);
            ok = true;
            verified = true;
            message = "设置成功";
        } else {
            firstPattern = null;
            ok = false;
            message = "与上次绘制不一致，请重新绘制";
        }
    }

    /** The last drawing given to {@link #setPattern} was accepted. */
    public boolean isMatch() {
        return ok;
    }

    // endregion

    // region checking the stored gesture

    /**
     * Compares a drawing with the stored gesture, counting wrong ones.
     */
    public void checkPattern(List<Integer> pattern) {
        if (isLimitReached()) {
            ok = false;
            message = "手势密码已失效";
            return;
        }
        String stored = store().getString(KEY_PATTERN);
        ok = !TextUtils.isEmpty(stored) && stored.equals(toKey(pattern));
        if (ok) {
            verified = true;
            failedTimes = 0;
            message = "手势密码正确";
        } else {
            failedTimes++;
            int left = MAX_TRIES - failedTimes;
            message = left > 0 ? "密码错误，还可以再输入" + left + "次" : "手势密码已失效";
        }
    }

    /** Same as {@link #checkPattern(List)}. */
    public void verify(List<Integer> pattern) {
        checkPattern(pattern);
    }

    /** The last checked drawing was the stored gesture. */
    public boolean isPatternOk() {
        return ok;
    }

    /** Same as {@link #isPatternOk()}. */
    public boolean isMatched() {
        return ok;
    }

    /** All allowed wrong tries are used up. */
    public boolean isLimitReached() {
        return failedTimes >= MAX_TRIES;
    }

    /** Same as {@link #isLimitReached()}. */
    public boolean isExhausted() {
        return isLimitReached();
    }

    /** The count of wrong drawings so far. */
    public int getFailedTimes() {
        return failedTimes;
    }

    // endregion

    /**
     * Done: a new gesture was stored, or the stored gesture was drawn right.
     */
    public boolean isVerified() {
        return verified;
    }

    /** Same as {@link #isVerified()}. */
    public boolean isFinished() {
        return verified;
    }

    /** The text to show under the grid for the last drawing. */
    public String getMessage() {
        return message;
    }

    private static DeviceNotifier store() {
        return DeviceNotifier.getInstance(ProjectContext.instance);
    }

    private static String toKey(List<Integer> pattern) {
        return pattern == null ? "" : TextUtils.join(",", pattern);
    }
}
