/*
 * Wraps a UniversalRecycleView in a classic pull-to-refresh frame, so that pulling down reloads
 * the list from page one. The inner list is created and added in code by every constructor, and
 * its refresh-complete callback calls c() once a first-page response is handled. loadData, getPage
 * and getRecyclerView forward to or expose that inner list.
 */
package commonbase.widget.universallist.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.norbenia.projectframe.adapter.recycler.DataAdapter;
import com.pulltorefresh.PtrClassicFrameLayout;
import com.pulltorefresh.PtrDefaultHandler;
import com.pulltorefresh.PtrFrameLayout;

import commonbase.widget.universallist.params.ListParams;

import java.util.Map;

/**
 * 自定义xml
 */

public class UniversalRVWithPullToRefresh extends PtrClassicFrameLayout {
    UniversalRecycleView recycleView;

    public UniversalRVWithPullToRefresh(Context context) {
        super(context);
        initView(context);
    }

    public UniversalRVWithPullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UniversalRVWithPullToRefresh(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    private void initView(Context context) {
        recycleView = new UniversalRecycleView(context);
        // The inner list fires this after each page-one response; the Integer it passes is
        // ignored.
        recycleView.setPullToRefreshCompleteListener(result -> c());

        addView(recycleView);

        setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // reload sets the page back to 1 and requests it with the update flag set.
                recycleView.reload();
            }
        });
    }

    /**
     * Reads the list's public page field: the page of the last request, lowered again when a later
     * page fails.
     */
    public int getPage() {
        return recycleView.page;
    }

    public void loadData(ListParams param, DataAdapter<Map<String, Object>> adapter, RecyclerView.LayoutManager layoutManager) {
        recycleView.loadData(param, adapter, layoutManager);
    }

    public void loadData(ListParams param, DataAdapter<Map<String, Object>> adapter) {
        recycleView.loadData(param, adapter);
    }

    public RecyclerView getRecyclerView() {
        return recycleView;
    }



}
