// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh): a layout that starts a refresh when pulled down at its top.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

/** The refresh layout: setOnMultiPurposeListener sets the listener told of a refresh, finishRefresh ends it. */
public interface RefreshLayout {
    RefreshLayout setOnMultiPurposeListener(SimpleMultiPurposeListener listener);

    RefreshLayout finishRefresh();
}
