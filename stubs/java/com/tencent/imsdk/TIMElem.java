// Stand-in for the Tencent IM SDK (com.tencent.imsdk): an in-process IM with groups and text messages.
package com.tencent.imsdk;

/** One element of a message. */
public class TIMElem {
    protected TIMElemType type = TIMElemType.Invalid;

    public TIMElemType getType() {
        return type;
    }
}
