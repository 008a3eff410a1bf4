// Stand-in for MobTech ShareSDK (cn.sharesdk): a platform shares only through its app, which is not installed here.
package cn.sharesdk.framework;

import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.HashMap;

/** One share platform: sends a share to its app, or reports an error when the app is missing. */
public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final String app;
    private PlatformActionListener listener;

    Platform(String name, String app) {
        this.name = name;
        this.app = app;
    }

    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (ShareSDK.context == null || !installed()) {
            if (listener != null) listener.onError(this, ACTION_SHARE, new Throwable(name + " app is not installed (" + app + ")"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(app).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.title)
                .putExtra(Intent.EXTRA_TEXT, params.text + (params.url == null ? "" : "\n" + params.url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ShareSDK.context.startActivity(intent);
        if (listener != null) listener.onComplete(this, ACTION_SHARE, new HashMap<>());
    }

    private boolean installed() {
        try {
            ShareSDK.context.getPackageManager().getPackageInfo(app, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** What a share carries: its title, text and link go to the app as text; the rest is not sent. */
    public static class ShareParams {
        String title, text, url;

        public void setTitle(String title) { this.title = title; }

        public void setText(String text) { this.text = text; }

        public void setUrl(String url) { this.url = url; }

        public void setTitleUrl(String url) { if (this.url == null) this.url = url; }

        public void setSiteUrl(String url) { if (this.url == null) this.url = url; }

        public void setSite(String site) { }

        public void setImageUrl(String imageUrl) { }

        public void setImageData(Object bitmap) { }

        public void setShareType(int shareType) { }
    }
}
