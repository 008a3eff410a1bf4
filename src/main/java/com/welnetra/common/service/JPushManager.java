/*
 * Keeps one shared instance that logs the results of JPush alias, tag and tag-check operations.
 * Each handler writes one debug line under the "JPush" tag. The line holds the operation's
 * sequence number, its error code and the alias, tags or checked tag with its bound state, taken
 * from the JPushMessage.
 */
package com.welnetra.common.service;

import android.content.Context;

import com.norbenia.projectframe.util.LogUtils;

import cn.jpush.android.api.JPushMessage;

/**
 * Receives the JPush alias and tag operation results that MyJPushMessageReceiver hands on and
 * logs them (error code 0 means the operation succeeded).
 */
public class JPushManager {

    private static final String TAG = "JPush";
    private static JPushManager instance;

    /**
     * Creates the instance on the first call and returns the same one afterwards. The method is
     * synchronized, so two threads making the first call together still get a single instance.
     */
    public static synchronized JPushManager getInstance() {
        if (instance == null) {
            instance = new JPushManager();
        }
        return instance;
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
        LogUtils.debug(TAG, "alias result, sequence " + message.getSequence() + ", code " + message.getErrorCode() + ", alias " + message.getAlias());
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        // getTagCheckStateResult is the bound state of the one tag named by getCheckTag, not of a
        // tag list.
        LogUtils.debug(TAG, "check tag result, sequence " + message.getSequence() + ", code " + message.getErrorCode()
                + ", tag " + message.getCheckTag() + " bound " + message.getTagCheckStateResult());
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
        LogUtils.debug(TAG, "tag result, sequence " + message.getSequence() + ", code " + message.getErrorCode() + ", tags " + message.getTags());
    }
}
