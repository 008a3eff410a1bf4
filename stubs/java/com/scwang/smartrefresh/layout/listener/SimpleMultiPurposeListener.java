// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh): a layout that starts a refresh when pulled down at its top.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Listener whose methods do nothing until overridden: onRefresh(layout) is told a refresh began. */
public class SimpleMultiPurposeListener {
    public void onRefresh(RefreshLayout layout) {
    }
}
