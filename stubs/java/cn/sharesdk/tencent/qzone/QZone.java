// Stand-in for MobTech ShareSDK (cn.sharesdk): a platform shares only through its app, which is not installed here.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
