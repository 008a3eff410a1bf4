// Stand-in for the Umeng share / social login SDK (com.umeng.socialize): shares and logs in through the platform apps installed here.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of share and third-party login. A platform works only through its app: with the app
 * missing a login or share ends in onError; with it installed the app is started for a result,
 * and onActivityResult turns that result into onComplete/onResult or onCancel.
 */
public class UMShareAPI {
    public static final int ACTION_GET_PROFILE = 2;
    /** Request code of a login started in the platform app. */
    public static final int REQUEST_AUTH = 10103;
    /** Request code of a share started in the platform app. */
    public static final int REQUEST_SHARE = 10104;
    static final String ACTION_AUTH = "com.umeng.socialize.action.AUTH";

    private static UMShareAPI instance;
    private UMShareConfig config = new UMShareConfig();
    private SHARE_MEDIA pendingPlatform;
    private UMAuthListener pendingAuth;
    SHARE_MEDIA sharePlatform;
    UMShareListener shareListener;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        UMSLEnvelopeBuild.keep(context);
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Whether the platform's app is installed. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return isInstalled(activity, platform);
    }

    static boolean isInstalled(Context context, SHARE_MEDIA platform) {
        if (context == null || platform == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config == null ? new UMShareConfig() : config;
    }

    /** Asks the platform app for the user's profile (login). */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (!isInstalled(activity, platform)) {
            listener.onError(platform, ACTION_GET_PROFILE,
                    new Throwable("2008: " + platform + " app is not installed (" + platform.getAppPackage() + ")"));
            return;
        }
        Intent intent = new Intent(ACTION_AUTH);
        intent.setPackage(platform.getAppPackage());
        intent.putExtra("need_auth", config.needAuthOnGetUserInfo);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onError(platform, ACTION_GET_PROFILE,
                    new Throwable("2008: " + platform + " app cannot authorise"));
            return;
        }
        pendingPlatform = platform;
        pendingAuth = listener;
        activity.startActivityForResult(intent, REQUEST_AUTH);
    }

    /** Turns the platform app's answer into the pending login's or share's callback. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_AUTH && pendingAuth != null) {
            UMAuthListener listener = pendingAuth;
            SHARE_MEDIA platform = pendingPlatform;
            pendingAuth = null;
            pendingPlatform = null;
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                Map<String, String> map = new HashMap<>();
                Bundle extras = data.getExtras();
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    map.put(key, value == null ? null : String.valueOf(value));
                }
                listener.onComplete(platform, ACTION_GET_PROFILE, map);
            } else {
                listener.onCancel(platform, ACTION_GET_PROFILE);
            }
        } else if (requestCode == REQUEST_SHARE && shareListener != null) {
            UMShareListener listener = shareListener;
            SHARE_MEDIA platform = sharePlatform;
            shareListener = null;
            sharePlatform = null;
            if (resultCode == Activity.RESULT_OK) {
                listener.onResult(platform);
            } else {
                listener.onCancel(platform);
            }
        }
    }

    /** Drops any pending login or share. */
    public void release() {
        pendingAuth = null;
        pendingPlatform = null;
        shareListener = null;
        sharePlatform = null;
    }
}
