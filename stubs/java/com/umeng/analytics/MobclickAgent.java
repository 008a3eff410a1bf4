// Stand-in for Umeng analytics (com.umeng.analytics): logs page sessions locally instead of
// reporting them.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;

import java.util.HashMap;
import java.util.Map;

/** Logs each screen's time in front, from onResume to onPause. */
public class MobclickAgent {
    private static final Map<String, Long> resumedAt = new HashMap<>();

    public static synchronized void onResume(Context context) {
        UMSLEnvelopeBuild.keep(context);
        resumedAt.put(context.getClass().getName(), System.currentTimeMillis());
    }

    public static synchronized void onPause(Context context) {
        String page = context.getClass().getName();
        Long start = resumedAt.remove(page);
        if (start != null) {
            Log.i("MobclickAgent", page + " session " + (System.currentTimeMillis() - start) + " ms");
        }
    }

    /** A page inside a screen (the older screens name each by class); logged like a screen. */
    public static synchronized void onPageStart(String page) {
        resumedAt.put("page:" + page, System.currentTimeMillis());
    }

    public static synchronized void onPageEnd(String page) {
        Long start = resumedAt.remove("page:" + page);
        if (start != null) {
            Log.i("MobclickAgent", page + " page " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
