/*
 * A pull-to-refresh frame around a UniversalRecycleView that it creates and exposes; the setters
 * and bind methods pass ListParams and adapters straight to that view. A pull starts a refresh
 * only when the view reports it can load. In that case refreshing is set and either the
 * RefreshListener runs or, with none set, the view's own reload runs; otherwise the header closes
 * at once. The header closes and refreshing clears when the view calls its
 * pull-to-refresh-complete callback.
 */
package com.welnetra.common.widget.universallist.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.pulltorefresh.PtrClassicFrameLayout;
import com.pulltorefresh.PtrDefaultHandler;
import com.pulltorefresh.PtrFrameLayout;
import com.welnetra.common.widget.universallist.config.ListParams;

import java.util.Map;

public class UniversalRVWithPullToRefresh extends PtrClassicFrameLayout {

  public UniversalRecycleView recyclerView;

  private RefreshListener listener;

  /**
   * Set when a refresh starts, either from a pull or from startRefresh, and cleared when it
   * completes; read through getRefresh.
   */
  private boolean refreshing;


  public interface RefreshListener {
    void onRefresh();
  }

  public UniversalRVWithPullToRefresh(Context context) {
    super(context);
    init(context);
  }

  public UniversalRVWithPullToRefresh(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public UniversalRVWithPullToRefresh(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    recyclerView = new UniversalRecycleView(context);
    // The count passed in is not used; each call clears refreshing and closes the header.
    recyclerView.setPullToRefreshCompleteListener(new com.norbenia.projectframe.callback.ValueCallback2<Integer>() {
      @Override
      public void onReceiveValue(Integer count) {
        refreshing = false;
        refreshComplete();
      }
    });
    addView(recyclerView);
    setPtrHandler(new PtrDefaultHandler() {
      @Override
      public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        if (recyclerView.getCanLoad()) {
          refreshing = true;
          // With a RefreshListener set, the view is not reloaded here, and only the completion
          // callback closes the header.
          if (listener != null) {
            listener.onRefresh();
          } else {
            recyclerView.reload();
          }
        } else {
          refreshComplete();
        }
      }
    });
  }

  public void setParams(ListParams params) {
    recyclerView.load(params);
  }

  public void setLoadEnabled(boolean isEnabled) {
    recyclerView.setAppendMode(isEnabled);
  }

  public void bindAdapter(ListParams params, UniversalRecyclerAdapter<Map<String, Object>> adapter) {
    recyclerView.load(params, adapter);
  }

  public void bindAdapterWithLayout(ListParams params, UniversalRecyclerAdapter adapter, RecyclerView.LayoutManager layout) {
    recyclerView.bindAdapter(params, adapter, layout, true);
  }

  public void bindAdapterFlagged(ListParams params, UniversalRecyclerAdapter<Map<String, Object>> adapter, boolean lines) {
    recyclerView.loadLinear(params, adapter, lines);
  }

  /**
   * Reloads without showing the pull header and without checking getCanLoad or calling the
   * RefreshListener.
   */
  public void startRefresh() {
    this.refreshing = true;
    this.recyclerView.reload();
  }

  /**
   * Asks the view to load its next page; nothing is returned.
   */
  public void getLoadMore() {
    recyclerView.loadNextPage();
  }

  public int getPage() {
    return recyclerView.getPage();
  }

  public ListParams getParams() {
    return recyclerView.getParams();
  }

  public RecyclerView getRecyclerView() {
    return recyclerView;
  }

  public boolean getRefresh() {
    return refreshing;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * 是否首次加载
   */
  public void setISFirstDeal(boolean isFirst) {
    recyclerView.setISFirstDeal(isFirst);
  }

  public void setIsShowERRorPage(boolean isShow){
    recyclerView.setIsShowErrorPage(isShow);
  }

  /**
   * 设置下拉刷新回调
   */
  public void setRefreshListener(RefreshListener listener) {
    this.listener = listener;
  }

}
