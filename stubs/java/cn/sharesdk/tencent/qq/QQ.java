// Stand-in for MobTech ShareSDK (cn.sharesdk): a platform shares only through its app, which is not installed here.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
