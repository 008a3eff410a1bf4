/*
 * Application startup that turns on media logging and starts JPush. It then binds the push alias
 * to the logged-in user's id or, when no one is logged in, to a fixed logout alias.
 */
package com.lanmenex.android;

import cn.jpush.android.api.JPushInterface;

import com.norbenia.projectframe.util.LogUtils;
import com.galsania.avlib.basemedia.MediaControl;

import com.welnetra.common.api.AccountManager;
import com.welnetra.common.app.BaseContext;

public class AppContext extends BaseContext {
    @Override
    public void onCreate() {
        super.onCreate();
        // Logged out, notifications are cleared and the shared
        // logout alias is bound instead of the id.
        JPushInterface.setDebugMode(false);
        MediaControl.getInstance().setIsShowLog(true);

        JPushInterface.init(this);
        if (AccountManager.getInstance().isLoggedIn()) {
            LogUtils.log("极光推送：" + AccountManager.getInstance().getUserId());
            // Concatenating with an empty string turns the id into the alias String.
            setPushAlias("" + AccountManager.getInstance().getUserId());
        } else {
            JPushInterface.clearAllNotifications(this);
            setPushAlias("__0_logout");
        }
    }

    private void setPushAlias(String alias) {
        // The callback only logs a nonzero result code; a failed alias is not retried here.
        JPushInterface.setAlias(this, alias, (code, alias1, tags) -> {
            if (code != 0) {
                LogUtils.log("JPushInterface.setAlias failure, code = " + code);
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
