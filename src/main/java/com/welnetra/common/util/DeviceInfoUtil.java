/*
 * Collects device and app details: the app version from the package manager, the default time
 * zone's name and ID, a user-agent string, whether the calling thread is the main thread, and
 * whether a Wi-Fi frequency falls in the 2.4 GHz band. The version lookups go through
 * BaseContext.instance, so it must be set before they are called.
 */
package com.welnetra.common.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.norbenia.projectframe.util.AndroidUtils;
import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.app.BaseContext;

import java.util.TimeZone;

/**
 * 设备信息工具类
 */
public class DeviceInfoUtil {

    public static String getAppVersionName() {
        String versionName = "";
        try {
            PackageInfo pi = BaseContext.instance.getPackageManager().getPackageInfo(BaseContext.instance.getPackageName(), 0);
            // Keeps only the part before the first underscore, so "2.3.1_beta" gives "2.3.1".
            versionName = pi.versionName.split("_")[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getTimeZoneName() {
        TimeZone defaultTimeZone = TimeZone.getDefault();
        // Returns the human-readable name in the default locale, not the ID that getTimeZoneId
        // returns.
        String timeZoneName = defaultTimeZone.getDisplayName();
        return timeZoneName;
    }

    /**
     * 获取时区ID
     *
     * @return 时区
     */
    public static String getTimeZoneId() {
        TimeZone defaultTimeZone = TimeZone.getDefault();
        String timeZoneId = defaultTimeZone.getID();
        return timeZoneId;
    }

    public static String getUserAgent() {

        // Shape is GALSANIA/1.0(model;release;abi;)ZSH(appVersion;mediaVersion), with each device
        // field ending in a semicolon before the closing parenthesis.
        StringBuilder sbUserAgent = new StringBuilder()
                .append("GALSANIA/1.0")
                .append("(")
                .append(Build.MODEL).append(";")
                .append(Build.VERSION.RELEASE).append(";")
                .append((Build.VERSION.SDK_INT >= 21)?Build.SUPPORTED_ABIS[0]:Build.CPU_ABI).append(";")
                .append(")")
                .append("ZSH")
                .append("(")
                .append(AndroidUtils.getPackageInfo(BaseContext.instance).versionName).append(";")
                .append(MediaControl.getInstance().getVersionName())
                .append(")")
        ;
        return sbUserAgent.toString();

    }

    // 检查当前线程是否是主线程
    public static boolean isMainThread() {
        // myLooper is null on threads without a Looper, so those threads compare unequal and
        // report false.
        return (Looper.getMainLooper() == Looper.myLooper());
    }

    /**
     * 判断是否为 2.4G wifi
     * @param frequency 频率 单位MHZ
     * @return 是否为2.4G
     */
    public static boolean isWifi24GHz(int frequency) {
        // Both bounds are exclusive: 2412 MHz (channel 1) returns true, while exactly 2400 or 2500
        // returns false.
        return frequency > 2400 && frequency < 2500;
    }
}
