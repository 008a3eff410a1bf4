/*
 * A pull-to-refresh frame wrapping a ListView it creates itself, with page loading driven by
 * scroll state. setup binds the adapter and LoadListener and registers this view as the adapter's
 * empty-view factory. A pull resets page to 1 and calls refresh. Reaching the last item outside a
 * fling moves footState to loading, increments page and calls loadMore. footState then blocks
 * further loads until onLoadMoreComplete or setNoMoreData changes it. setup must run before the
 * list scrolls, because onScrollStateChanged reads the adapter and listener it stores.
 */
package com.welnetra.common.widget.universallist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.list.UniversalListAdapter;
import com.pulltorefresh.PtrClassicFrameLayout;
import com.pulltorefresh.PtrDefaultHandler;
import com.pulltorefresh.PtrFrameLayout;
import com.welnetra.common.R;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;

public class NativeListView extends PtrClassicFrameLayout implements AbsListView.OnScrollListener, UniversalListAdapter.EmptyViewFactory {

    private Context context;

    private NativeListView.LoadListener listener;
    protected ListView listView;
    protected UniversalListAdapter<Map<String, Object>> adapter;
    private FootView footView;
    /**
     * Reset to 1 when a pull starts and increased by one before each loadMore call.
     */
    private int page = 1;
    private boolean footerEnabled;
    protected String loadingText = ProjectContext.instance.getString(R.string.loading);
    protected String noMoreText = ProjectContext.instance.getString(R.string.no_more);

    /**
     * Shared paging state: LOADDING or NOMORE blocks new loadMore calls in onScrollStateChanged,
     * and only NONE allows one.
     */
    private FootState footState = FootState.STATE_NONE;

    /**
     * Height of each row seen at the top of the list, keyed by adapter position and filled by
     * onScroll.
     */
    Dictionary<Integer, Integer> itemHeights = new Hashtable<Integer, Integer>();

    public enum FootState {STATE_NONE, STATE_LOADDING, STATE_NOMORE}

    /**
     * Non-static inner class, so setState reads the enclosing view's loadingText and noMoreText at
     * the time it runs.
     */
    public class FootView extends LinearLayout {
        private ProgressBar progressBar;

        private TextView label;

        private ItemViewHolder viewHolder;

        private View dividerTop;

        private View dividerBottom;

        public FootView(Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context) {
            viewHolder = ItemViewHolder.inflate(context, R.layout.list_view_foot_view, this);
            progressBar = (ProgressBar) viewHolder.getView(R.id.progress);
            label = (TextView) viewHolder.getView(R.id.text);
            dividerTop = viewHolder.getView(R.id.view1);
            dividerBottom = viewHolder.getView(R.id.view2);
        }

        /**
         * The dividers show only in NOMORE; NONE hides the whole row and leaves the label text
         * unchanged.
         */
        public void setState(FootState scrollStatus) {
            switch (scrollStatus) {
                case STATE_LOADDING:
                    this.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    label.setVisibility(View.VISIBLE);
                    label.setText(loadingText);
                    dividerTop.setVisibility(View.GONE);
                    dividerBottom.setVisibility(View.GONE);
                    break;

                case STATE_NOMORE:
                    this.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    label.setVisibility(View.VISIBLE);
                    label.setText(noMoreText);
                    dividerTop.setVisibility(View.VISIBLE);
                    dividerBottom.setVisibility(View.VISIBLE);
                    break;

                case STATE_NONE:
                    this.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    label.setVisibility(View.GONE);
                    dividerTop.setVisibility(View.GONE);
                    dividerBottom.setVisibility(View.GONE);
                    break;
            }
        }
    }

    public NativeListView(Context context) {
        super(context);
        init(context);
    }

    public NativeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NativeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The ListView is built here rather than from XML, with zero divider height, and this view
     * listens to its scrolling.
     */
    private void init(Context context) {
        this.context = context;
        listView = new ListView(context);
        listView.setOnScrollListener(this);
        listView.setDividerHeight(0);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(layoutparams);
        addView(listView);
    }


    public void setup(UniversalListAdapter<Map<String, Object>> adapter, NativeListView.LoadListener listener) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
        this.listener = listener;
        // Lets the adapter get views from createEmptyView below.
        adapter.setEmptyViewFactory(this);
        if (footerEnabled) {
            adapter.setShowProgress(true);
            footView = new FootView(context);
        }
        // The anonymous handler captures the listener parameter of setup; each pull sets page to 1
        // before calling refresh.
        this.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                page = 1;
                listener.refresh();
            }
        });
    }

    @Override
    public View createEmptyView(View convertView, ViewGroup parent) {
        // Returns the footer only when there is no view to reuse and a footer exists, first
        // bringing it to footState; otherwise the given convertView is returned, which may be
        // null.
        if (convertView == null && footView != null) {
            footView.setState(footState);
            return footView;
        }
        return convertView;
    }

    /** The older alarm list's paging: no further page (the footer says so), or more may come. */
    public void setNoMoreData(boolean noMore) {
        // Any value other than true gives NONE, which also clears a LOADDING state.
        footState = noMore ? FootState.STATE_NOMORE : FootState.STATE_NONE;
        if (footView != null) footView.setState(footState);
    }

    /** Pulling down refreshes only while this is on. */
    public void setPullToRefresh(boolean enabled) {
        setEnabled(enabled);
    }

    /** A refresh's page has come: the pull closes and the next page may be asked for. */
    public void onRefreshComplete() {
        refreshComplete();
        onLoadMoreComplete();
    }

    /** A further page has come (or none): the footer stops loading. */
    public void onLoadMoreComplete() {
        // Only LOADDING is cleared; NOMORE survives, so after the last page no loads happen until
        // setNoMoreData(false) is called.
        if (footState == FootState.STATE_LOADDING) setNoMoreData(false);
    }

    public interface LoadListener {
        void refresh();

        void loadMore();
    }

    public ListView getListView() {
        return listView;
    }


    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Estimates the scroll distance as minus the top of the first visible row plus the
        // recorded height of each earlier position; positions never seen add nothing. For example,
        // a top of -20, rows 0 and 1 recorded at 100 each, and first visible position 2 give 220.
        View c = absListView.getChildAt(0);
        if (c == null) return;
        int scrollY = -c.getTop();
        itemHeights.put(absListView.getFirstVisiblePosition(), c.getHeight());
        for (int i = 0; i < absListView.getFirstVisiblePosition(); ++i) {
            if (itemHeights.get(i) != null) {
                scrollY += itemHeights.get(i);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // With an empty adapter there is nothing to page.
        if (adapter.getCount() == 0) {
            return;
        }
        if (FootState.STATE_LOADDING == footState || FootState.STATE_NOMORE == footState) return;
        boolean scrollEnd;
        // The end counts as reached when the last visible position is the final one; for example,
        // 20 items with 19 last visible.
        if (absListView.getCount() - 1 == absListView.getLastVisiblePosition()) {
            scrollEnd = true;
        } else {
            scrollEnd = false;
        }
        // A fling is skipped, so loading starts once the scroll is no longer a fling, such as when
        // the list comes to rest at the end.
        if (scrollEnd && footState == FootState.STATE_NONE
                && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            if (this.footView != null) {
                this.footView.setState(FootState.STATE_LOADDING);
            }
            page += 1;
            // Set before loadMore is called, so scroll events during the load cannot start a
            // second request; onLoadMoreComplete or setNoMoreData must clear it.
            footState = FootState.STATE_LOADDING;
            listener.loadMore();
        }
    }

}
