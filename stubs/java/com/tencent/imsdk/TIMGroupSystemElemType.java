// Stand-in for the Tencent IM SDK (com.tencent.imsdk): an in-process IM with groups and text messages.
package com.tencent.imsdk;

/** Kinds of group system notices. */
public enum TIMGroupSystemElemType {
    INVALID, TIM_GROUP_SYSTEM_ADD_GROUP_REQUEST_TYPE, TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE, TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE
}
