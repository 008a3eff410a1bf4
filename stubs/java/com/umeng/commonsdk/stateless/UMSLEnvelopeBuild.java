// Stand-in for the Umeng common SDK (com.umeng.commonsdk): keeps the application context once any
// Umeng stand-in has been given a context.
package com.umeng.commonsdk.stateless;

import android.content.Context;

/** The SDK's application context; null until UMShareAPI.get or MobclickAgent has been called. */
public class UMSLEnvelopeBuild {
    public static Context mContext;

    /** Keeps the application context of the given context, once. */
    public static void keep(Context context) {
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
