// Stand-in for MobTech ShareSDK (cn.sharesdk): a platform shares only through its app, which is not installed here.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The platforms by name; initSDK gives them the context their apps are looked up with. */
public class ShareSDK {
    static Context context;
    private static final Map<String, String> APPS = new HashMap<>();

    static {
        APPS.put("Wechat", "com.tencent.mm");
        APPS.put("WechatMoments", "com.tencent.mm");
        APPS.put("QQ", "com.tencent.mobileqq");
        APPS.put("QZone", "com.tencent.mobileqq");
        APPS.put("SinaWeibo", "com.sina.weibo");
    }

    public static void initSDK(Context context) {
        ShareSDK.context = context.getApplicationContext();
    }

    /** The platform of that name, or null for an unknown name. */
    public static Platform getPlatform(String name) {
        String app = APPS.get(name);
        return app == null ? null : new Platform(name, app);
    }
}
