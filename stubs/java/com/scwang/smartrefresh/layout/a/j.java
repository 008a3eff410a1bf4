// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh): a layout that starts a refresh when pulled down at its top.
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.c.f_2;

/** The refresh layout (RefreshLayout): e(listener) sets the refresh listener, a() finishes the refresh. */
public interface j {
    j e(f_2 listener);

    j a();
}
