// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh): a layout that starts a refresh when pulled down at its top.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.j;

/** Refresh listener (SimpleMultiPurposeListener): b(layout) is onRefresh. */
public class f_2 {
    public void b(j layout) {
    }
}
