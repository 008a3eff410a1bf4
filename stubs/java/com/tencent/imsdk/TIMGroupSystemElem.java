// Stand-in for the Tencent IM SDK (com.tencent.imsdk): an in-process IM with groups and text messages.
package com.tencent.imsdk;

/** A group system notice, such as the group being deleted. */
public class TIMGroupSystemElem extends TIMElem {
    private final TIMGroupSystemElemType subtype;
    private final String groupId;
    private final String opUser;

    TIMGroupSystemElem(TIMGroupSystemElemType subtype, String groupId, String opUser) {
        this.type = TIMElemType.GroupSystem;
        this.subtype = subtype;
        this.groupId = groupId;
        this.opUser = opUser;
    }

    public TIMGroupSystemElemType getSubtype() {
        return subtype;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getOpUser() {
        return opUser;
    }
}
