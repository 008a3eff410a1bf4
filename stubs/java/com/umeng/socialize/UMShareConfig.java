// Stand-in for the Umeng share / social login SDK (com.umeng.socialize): shares and logs in through the platform apps installed here.
package com.umeng.socialize;

/** Share / login settings. */
public class UMShareConfig {
    boolean needAuthOnGetUserInfo;

    /** true: every user-info request asks the user to authorise again. */
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        this.needAuthOnGetUserInfo = need;
        return this;
    }
}
