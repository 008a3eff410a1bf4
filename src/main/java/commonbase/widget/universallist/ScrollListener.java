package commonbase.widget.universallist;

import android.widget.AbsListView;

/** Told of a UniversalListView's scrolling, and of how far its content is scrolled (pixels). */
public interface ScrollListener {
    void onScrollStateChanged(AbsListView view, int scrollState);

    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    void onScrollY(int scrollY);
}
