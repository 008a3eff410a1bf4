// Stand-in for the Tencent IM SDK (com.tencent.imsdk): an in-process IM with groups and text messages.
package com.tencent.imsdk;

/** Told when the login is taken over elsewhere or its signature runs out. */
public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
