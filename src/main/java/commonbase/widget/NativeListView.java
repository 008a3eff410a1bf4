/*
 * A pull-to-refresh frame holding a ListView with page-by-page loading. Pulling down resets the
 * page to 1 and asks the ListLoadListener to refresh. Scrolling to the last row while not flinging
 * increments the page and asks it to load more. The caller reports completion through finishLoad,
 * which ends the refresh or updates the footer state. That footer state both drives the optional
 * footer view and blocks further load-more requests while a load is pending or no more data
 * exists.
 */
package commonbase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbenia.projectframe.base.DialogBuilder;
import com.norbenia.projectframe.base.adapter.DataListAdapter;
import com.norbenia.projectframe.base.adapter.DataReturnListener;
import com.pulltorefresh.PtrClassicFrameLayout;
import com.pulltorefresh.PtrDefaultHandler;
import com.pulltorefresh.PtrFrameLayout;
import com.lanmenex.commonbase.R;

import commonbase.app.BaseContext;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;

public class NativeListView extends PtrClassicFrameLayout implements AbsListView.OnScrollListener, DataReturnListener {

    protected ListView listView;

    private NativeListView.FootView footView;
    protected DataListAdapter<Map<String, Object>> adapter;
    /**
     * Must be set before setAdapterAndListener, because the footer view is created only there and
     * only when this flag is true.
     */
    private boolean loadMoreEnabled;
    /**
     * Page 1 means the refresh page; finishLoad uses it to tell a refresh from a load-more.
     */
    int pageIndex = 1;

    private ListLoadListener loadListener;
    /**
     * These initializers run when the view is constructed, so BaseContext.appContext must already
     * be set by then. The inner FootView reads both fields each time it changes state.
     */
    protected String loadingText = BaseContext.appContext.getString(R.string.loading);

    protected String noMoreText = BaseContext.appContext.getString(R.string.no_more);
    /**
     * Gates loading: while it is LOADDING or NOMORE, scroll events trigger no new request.
     */
    private ListFooterState footState = ListFooterState.STATE_NONE;
    private Context context;


    Dictionary<Integer, Integer> itemHeights = new Hashtable<>();

    public NativeListView(Context context) {
        super(context);
        initViews(context);
    }

    public NativeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NativeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        listView = new ListView(context);
        listView.setOnScrollListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(params);
        addView(listView);
    }

    /**
     * The adapter calls back into getFootView through setDataReturnListener. The listener passed
     * here is the one used both for refresh and, via loadListener, for load-more.
     */
    public void setAdapterAndListener(DataListAdapter<Map<String, Object>> adapter, ListLoadListener listener) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
        loadListener = listener;
        adapter.setDataReturnListener(this);
        if (loadMoreEnabled) {
            adapter.setFootViewEnabled(true);
            footView = new NativeListView.FootView(context);
        }
        setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to 1 before calling onRefresh makes the matching finishLoad take the
                // refresh branch.
                pageIndex = 1;
                listener.onRefresh();
            }
        });
    }

    /**
     * After a refresh it stops the pull indicator and re-enables loading. After a load-more,
     * noMore=true sets NOMORE and blocks further loads until the next refresh; noMore=false sets
     * NONE and allows the next page.
     */
    public void finishLoad(boolean noMore) {
        if (pageIndex == 1) {
            refreshComplete();
            footState = ListFooterState.STATE_NONE;
        } else {
            footState = noMore ? ListFooterState.STATE_NOMORE : ListFooterState.STATE_NONE;
            if (footView!= null) {
                footView.setState(footState);
            }
        }
    }

    public void setLoadMoreEnabled(boolean moreEnabled) {
        this.loadMoreEnabled = moreEnabled;
    }

    // footView 包含了progress和text
    public class FootView extends LinearLayout{

        private DialogBuilder holder;
        private ProgressBar progressBar;
        private TextView textView;
        private View dividerTop, dividerBottom;

        public FootView(Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context){
            holder = DialogBuilder.create(context, R.layout.list_view_foot_view, this);
            progressBar = (ProgressBar) holder.getView(R.id.progress);
            textView = (TextView) holder.getView(R.id.text);
            dividerTop = holder.getView(R.id.view1);
            dividerBottom = holder.getView(R.id.view2);
        }

        /**
         * Each case sets the footer's own visibility and all four children, so a state fully
         * replaces the previous look.
         */
        public void setState(ListFooterState state) {
            switch (state) {
                case STATE_LOADDING:
                    setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(loadingText);
                    dividerTop.setVisibility(GONE);
                    dividerBottom.setVisibility(GONE);
                    break;
                case STATE_NOMORE:
                    setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(noMoreText);
                    dividerTop.setVisibility(VISIBLE);
                    dividerBottom.setVisibility(VISIBLE);
                    break;

                case STATE_NONE:
                    setVisibility(View.GONE);
                    progressBar.setVisibility(GONE);
                    textView.setVisibility(GONE);
                    dividerTop.setVisibility(GONE);
                    dividerBottom.setVisibility(GONE);
                    break;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Nothing is loaded while the adapter is empty. This also requires the adapter to be set
        // before the list scrolls.
        if (adapter.getCount() == 0) {
            return;
        }
        if (footState == ListFooterState.STATE_LOADDING
                || footState == ListFooterState.STATE_NOMORE)
            return;
        boolean scrollEnd = false;
        // The end is reached when the last visible position is the final row, for example when the
        // last visible position is 19 with 20 rows.
        if (view.getCount() - 1 == view.getLastVisiblePosition())
            scrollEnd = true;
        //滑到底部自动加载更多
        if (scrollEnd) {
            if (footState == ListFooterState.STATE_NONE) {
                // Flings are skipped; the load starts on the following idle or touch-scroll state
                // change.
                if (scrollState != SCROLL_STATE_FLING) {
                    if (null != footView){
                        footView.setState(ListFooterState.STATE_LOADDING);
                    }
                    pageIndex++;
                    // The state is set before onLoadMore, so a listener that calls finishLoad
                    // synchronously still leaves the correct final state.
                    footState = ListFooterState.STATE_LOADDING;
                    loadListener.onLoadMore();
                }
            }
        }
    }

    /**
     * Only changes what the footer shows; footState and the loading gate are not affected.
     */
    public void showFootNone() {
        if (null != footView) {
            footView.setState(ListFooterState.STATE_NONE);
        }
    }

    public void showNoMore() {
        if (null != footView) {
            footView.setState(ListFooterState.STATE_NOMORE);
        }
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View c = view.getChildAt(0);
        if(c == null){
            return;
        }

        int top = c.getTop();
        itemHeights.put(view.getFirstVisiblePosition(), c.getHeight());
        for (int position = 0; position < view.getFirstVisiblePosition(); position++) {
            if (itemHeights.get(position) != null) {
                itemHeights.get(position).intValue();
            }
        }

    }

    @Override
    public View getFootView(View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            if (footView != null) {
                footView.setState(footState);
                return footView;
            }
        }
        return convertView;
    }


}
