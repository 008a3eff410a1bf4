// Stand-in for MobTech ShareSDK (cn.sharesdk): a platform shares only through its app, which is not installed here.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
