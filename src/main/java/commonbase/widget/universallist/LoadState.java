package commonbase.widget.universallist;

/** Where a UniversalListView's paging is: idle, loading the next page, or at the end. */
public enum LoadState {
    STATE_NONE, STATE_LOADDING, STATE_NOMORE
}
