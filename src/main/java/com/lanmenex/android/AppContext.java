package com.lanmenex.android;

import cn.jpush.android.api.JPushInterface;

import com.norbenia.projectframe.util.MsgUtil;
import com.galsania.avlib.basemedia.MediaControl;

import commonbase.app.BaseContext;
import commonbase.manager.AccountManager;

public class AppContext extends BaseContext {
    @Override
    public void onCreate() {
        super.onCreate();
        // A user id of -1 means logged out. In that case notifications are cleared and the shared
        // logout alias is bound instead of the id.
        initSdks(false);
        JPushInterface.setDebugMode(false);
        MediaControl.getInstance().setIsShowLog(true);

        JPushInterface.init(this);
        if (AccountManager.getInstance().getUserId() != -1) {
            MsgUtil.log("极光推送：" + AccountManager.getInstance().getUserId());
            setPushAlias("" + AccountManager.getInstance().getUserId());
        } else {
            JPushInterface.clearAllNotifications(this);
            setPushAlias("__0_logout");
        }
    }

    private void setPushAlias(String alias) {
        JPushInterface.setAlias(this, alias, (code, alias1, tags) -> {
            // A failure is only logged, and the alias is not retried.
            if (code != 0) {
                MsgUtil.log("JPushInterface.setAlias failure, code = " + code);
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
