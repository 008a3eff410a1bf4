/*
 * Builds web-page share params and hands them to the named ShareSDK platform, with this one shared
 * instance as the result listener for every share. Screens that give no platform name initialize
 * the SDK with their activity and share to WeChat.
 */
package commonbase.manager;

import android.app.Activity;

import com.norbenia.projectframe.util.ToastUtils;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Shares a web page (title, text, image, url) through ShareSDK: to the platform named, or to
 * WeChat from a screen. A failed share is shown as a toast.
 */
public class ShareManager implements PlatformActionListener {
    private static final ShareManager INSTANCE = new ShareManager();

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public void share(Activity activity, String title, String text, String image, String url) {
        ShareSDK.initSDK(activity);
        // The SDK is initialized with the activity before the platform is looked up.
        share(Wechat.NAME, title, text, image, url);
    }

    /** A device's live page shared from its settings. */
    public void share(Activity activity, boolean device, String deviceUuid, String title, String text, String image, String url) {
        share(activity, title, text, image, url);
    }

    public void share(String platformName, String title, String text, String image, String url) {
        Platform platform = ShareSDK.getPlatform(platformName);
        // An unknown name gets a toast and no share, and nothing is reported back to the caller.
        if (platform == null) {
            ToastUtils.show("Unknown share platform " + platformName);
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(title);
        params.setText(text);
        params.setImageUrl(image);
        params.setUrl(url);
        // The same listener is set on each platform, so the results of all shares land in the
        // methods below.
        platform.setPlatformActionListener(this);
        platform.share(params);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Only failures are shown; completion and cancel stay silent.
        ToastUtils.show(throwable.getMessage());
    }

    @Override
    public void onCancel(Platform platform, int action) {
    }
}
