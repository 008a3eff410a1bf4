/*
 * Holds two helpers: one copies live-broadcast fields from a map into Intent extras, and the
 * others return show and hide animation sets for pop-ups, built on first use. Both animation sets
 * are static and are built together by initAnimations, so every caller shares the same two
 * AnimationSet instances.
 */
package com.welnetra.common.util;

import android.content.Intent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;

import java.util.Map;

/**
 * 弹出对话框的一些动画效果等
 */
public class PopAnimations {

    public static Intent putLiveExtras(Intent intent, Map<?, ?> map) {
        // Each key is stored as a string extra under the same name, so the receiving side reads it
        // back with getStringExtra using that key.
        intent.putExtra("live_id", MapUtils.getString(map, "live_id"));
        intent.putExtra("user_id", MapUtils.getString(map, "user_id"));
        intent.putExtra("title", MapUtils.getString(map, "title"));
        intent.putExtra("image", MapUtils.getString(map, "image"));
        intent.putExtra("device_id", MapUtils.getString(map, "device_id"));
        intent.putExtra("chat_group_id", MapUtils.getString(map, "chat_group_id"));
        intent.putExtra("live_status", MapUtils.getString(map, "live_status"));
        intent.putExtra("focus_num", MapUtils.getString(map, "focus_num"));
        intent.putExtra("nickname", MapUtils.getString(map, "nickname"));
        intent.putExtra("profile", MapUtils.getString(map, "profile"));
        intent.putExtra("focus", MapUtils.getString(map, "focus"));
        intent.putExtra("host", MapUtils.getString(map, "host"));
        intent.putExtra("push_url", MapUtils.getString(map, "push_url"));
        intent.putExtra("play_url", MapUtils.getString(map, "play_url"));
        intent.putExtra("begin_time", MapUtils.getString(map, "begin_time"));
        intent.putExtra("live_type", MapUtils.getString(map, "live_type"));
        intent.putExtra("direction", MapUtils.getString(map, "direction"));
        intent.putExtra("feeds", MapUtils.getString(map, "feeds"));
        // Both stream addresses are written to the log each time an intent is filled.
        LogUtils.d("发起直播时获取的推流地址push_url: "+MapUtils.getString(map, "push_url"));
        LogUtils.d("发起直播时获取的直播地址play_url: "+MapUtils.getString(map, "play_url"));
        return intent;
    }

    /**
     * Shared by all callers and built together on the first request from either getter.
     */
    private static AnimationSet showAnimation;
    private static AnimationSet hideAnimation;

    public static AnimationSet getShowAnimation() {
        // Checking both fields means a single null rebuilds both sets, which keeps show and hide
        // paired.
        if (showAnimation == null || hideAnimation == null)
            initAnimations();

        return showAnimation;
    }

    public static AnimationSet getHideAnimation() {
        if (showAnimation == null || hideAnimation == null) {
            initAnimations();
        }
        return hideAnimation;
    }

    private static void initAnimations() {
        // Passing true makes the child animations share the set's interpolator.
        showAnimation = new AnimationSet(true);
        hideAnimation = new AnimationSet(true);
        // Slides from 100 pixels to the left into the resting position over 200 ms.
        TranslateAnimation translateAnimationIn = new TranslateAnimation(-100, 0, 0, 0);
        translateAnimationIn.setDuration(200);
        // Follows the same -100 to 0 pixel path as the show slide; here it is paired with a fade
        // from opaque to transparent.
        TranslateAnimation translateAnimationOut = new TranslateAnimation(-100, 0, 0, 0);
        translateAnimationOut.setDuration(200);
        // Alpha runs from 0 to 1 on show and from 1 to 0 on hide, each over 200 ms, the same
        // length as the slides so movement and fade end together.
        AlphaAnimation enterAlpha = new AlphaAnimation(0, 1);
        enterAlpha.setDuration(200);
        AlphaAnimation outAlpha = new AlphaAnimation(1, 0);
        outAlpha.setDuration(200);
        showAnimation.addAnimation(translateAnimationIn);
        showAnimation.addAnimation(enterAlpha);
        hideAnimation.addAnimation(translateAnimationOut);
        hideAnimation.addAnimation(outAlpha);
    }


}
