// Stand-in for the Tencent IM SDK (com.tencent.imsdk): an in-process IM with groups and text messages.
package com.tencent.imsdk;

public enum TIMConversationType {
    Invalid, C2C, Group, System
}
