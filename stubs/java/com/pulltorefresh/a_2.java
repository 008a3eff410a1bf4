// Stand-in for android-Ultra-Pull-To-Refresh (com.pulltorefresh): a frame whose content, pulled down at its top, starts a refresh.
package com.pulltorefresh;

/** Refresh handler (PtrDefaultHandler): a(frame) is onRefreshBegin; a refresh may start when the content is at its top. */
public abstract class a_2 {
    public abstract void a(PtrFrameLayout frame);

    /** checkCanDoRefresh: the content cannot scroll further up. */
    public boolean checkCanDoRefresh(PtrFrameLayout frame, android.view.View content) {
        return content == null || !content.canScrollVertically(-1);
    }
}
