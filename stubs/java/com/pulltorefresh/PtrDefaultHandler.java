// Stand-in for android-Ultra-Pull-To-Refresh (com.pulltorefresh): a frame whose content, pulled down at its top, starts a refresh.
package com.pulltorefresh;

/** Refresh handler: onRefreshBegin(frame) starts a refresh; a refresh may start when the content is at its top. */
public abstract class PtrDefaultHandler {
    public abstract void onRefreshBegin(PtrFrameLayout frame);

    /** checkCanDoRefresh: the content cannot scroll further up (the stand-in's frame has no header). */
    public boolean checkCanDoRefresh(PtrFrameLayout frame, android.view.View content, android.view.View header) {
        return content == null || !content.canScrollVertically(-1);
    }
}
