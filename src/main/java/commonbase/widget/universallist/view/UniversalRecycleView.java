/*
 * RecyclerView that fetches paged data through ApiClient and shows it in a caller-given
 * DataAdapter, or in a placeholder adapter when the first page is empty or fails. loadData stores
 * the params, adapter and layout manager, attaches a FootView and calls reload; reaching the
 * bottom while scrolling calls loadNextPage; each response comes back to onDateReturn, which
 * routes it through ApiClient.handleResult to showResult or to failure handling. The shared
 * scrollStatus guards paging: LOADING blocks new page requests until a response arrives, and
 * NOMORE blocks them until a successful first page sets it back to NONE.
 */
package commonbase.widget.universallist.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.norbenia.projectframe.NetResultCodes;
import com.norbenia.projectframe.adapter.recycler.DataAdapter;
import com.norbenia.projectframe.base.Bean.LibEntity;
import com.norbenia.projectframe.callback.ValueCallback;
import com.norbenia.projectframe.util.EntityCallback;
import com.norbenia.projectframe.util.MapUtil;
import com.norbenia.projectframe.util.ToastUtil;

import commonbase.adapter.PlaceholderAdapter;
import commonbase.api.ApiClient;
import commonbase.widget.EmptyType;
import commonbase.widget.universallist.params.ListParams;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 可自动加载动能的列表，默认上拉加载，初次进入加载数据,数据请求失败提供的emptyAdapterType添加空视图.
 */
public class UniversalRecycleView extends RecyclerView implements EntityCallback {

    private Context context;
    /**
     * Page number, starting at 1, sent under the page key; raised before each next-page request
     * and lowered again when that page fails.
     */
    public int page = 1;
    /**
     * Only STATE_NONE lets a bottom scroll start a new request.
     */
    private LoadState scrollStatus = LoadState.STATE_NONE;

    private ListParams requestParams; //请求参数
    /**
     * Data adapter from loadData; put back in place of the placeholder whenever page one returns
     * results.
     */
    DataAdapter<Map<String, Object>> adapter; //适配器
    /**
     * One placeholder adapter, reused for every empty or failure view.
     */
    private PlaceholderAdapter emptyAdapter;
    private ValueCallback<Integer> refreshCompleteListener; //下拉刷新回调监听
    private FootView footView;
    /**
     * Manager from loadData, restored on success because setEmptyAdapter swaps in its own vertical
     * LinearLayoutManager.
     */
    private RecyclerView.LayoutManager layoutManager;



    public UniversalRecycleView(Context context) {
        super(context);
        initView(context);
    }

    public UniversalRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UniversalRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        footView = new FootView(context);
        emptyAdapter = new PlaceholderAdapter(context);
        // The listener forwards both events to the public handle methods.
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recycleView, int newState) {
                super.onScrollStateChanged(recycleView, newState);
                handleScrollStateChanged(recycleView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recycleView, int dx, int dy) {
                super.onScrolled(recycleView, dx, dy);
                handleScrolled(recycleView, dx, dy);
            }
        });
    }


    /**
     * 列表滚动状态改变
     */
    public void handleScrollStateChanged(RecyclerView recyclerView, int state) {
        // No paging before loadData has set an adapter, while the adapter is empty, or when the
        // params disable load-more.
        if (adapter == null || adapter.getItemCount() == 0 || !requestParams.isLoadMoreEnabled()) return;
        if (scrollStatus == LoadState.STATE_LOADDING || scrollStatus == LoadState.STATE_NOMORE) {
            return;
        }
        // canScrollVertically(1) is false once the list cannot move further down, that is at the
        // bottom.
        if (!recyclerView.canScrollVertically(1) && scrollStatus == LoadState.STATE_NONE) {

            // While a fling is still settling nothing is requested; the check runs again when the
            // scroll state next changes.
            if (state == RecyclerView.SCROLL_STATE_SETTLING) {
                return;
            }

            // Status becomes loading before the request, so further scroll events return at the
            // check above until a response arrives.
            scrollStatus = LoadState.STATE_LOADDING;
            footView.setState(scrollStatus);
            loadNextPage();
        }
    }

    /**
     * 请求完成
     */
    @Override
    public void onDateReturn(LibEntity libEntity) {

        // Only the SUCCESS, FAIL and FAIL_HAS_CACHE results are handled; any other result changes
        // nothing in the switch.
        ApiClient.getInstance().handleResult(libEntity, result -> {
            switch (result) {
                case SUCCESS:
                    showResult(libEntity);
                    break;

                case FAIL:
                    // A failed first page replaces the list with a placeholder: connected with an
                    // empty result shows the configured empty type and stops paging, connected
                    // with results shows LIST_DATA_FAIL, and no connection shows NO_NETWORK.
                    if (page == 1) {
                        if (libEntity.getNetResultType() == NetResultCodes.NET_CONNECT_SUCCESS) {
                            if (extractResults(libEntity).size() == 0) {
                                setEmptyAdapter(requestParams.getEmptyType());
                                scrollStatus = LoadState.STATE_NOMORE;
                            } else {
                                setEmptyAdapter(EmptyType.LIST_DATA_FAIL);
                            }

                        } else {
                            setEmptyAdapter(EmptyType.NO_NETWORK);
                        }

                    } else {
                        // A failed later page: connected with an empty result ends paging,
                        // otherwise the status returns to NONE so the next bottom scroll retries;
                        // a connection failure also shows the message as a toast.
                        if (libEntity.getNetResultType() == NetResultCodes.NET_CONNECT_SUCCESS) {
                            if (extractResults(libEntity).size() == 0) {
                                scrollStatus = LoadState.STATE_NOMORE;
                            } else {
                                scrollStatus = LoadState.STATE_NONE;
                            }

                        } else {
                            scrollStatus = LoadState.STATE_NONE;
                            ToastUtil.show(result.getMessage());
                        }

                    }

                    // Undoes the raise made by loadNextPage so the same page is asked for again,
                    // never going below 1; a failed page 3 leaves page at 2, and the next retry
                    // asks for 3.
                    if (page > 1) {
                        page--;
                    }
                    break;

                // Data served from cache is shown like a success, after a toast with the result
                // message.
                case FAIL_HAS_CACHE:
                    ToastUtil.show(result.getMessage());
                    showResult(libEntity);
                    break;
            }
        });

        // Fires with the value 0 when page is 1, the reload case, whatever the result was.
        if (page == 1 && refreshCompleteListener != null) {
            refreshCompleteListener.onResult(0);
        }

        // The footer shows the final scrollStatus after each response.
        if (footView != null) {
            footView.setState(scrollStatus);
        }

    }


    /**
     * 向服务器请求数据
     */
    private void requestData(boolean needUpdate) {
        // Nothing is requested until loadData has supplied params.
        if (requestParams == null) return;
        Map<String, Object> params = requestParams.getParams();
        // The page number goes in as a string under the configured page key.
        params.put(requestParams.getPageKey(), String.valueOf(page));

        if (requestParams.getExtraCallbacks() != null && requestParams.getExtraCallbacks().length > 0) {

            // Extra callbacks are copied into an array one longer with this list last and passed
            // together; two extras give an array of three with this at index 2.
            EntityCallback[] callbacks = new EntityCallback[requestParams.getExtraCallbacks().length + 1];
            System.arraycopy(requestParams.getExtraCallbacks(), 0, callbacks, 0, requestParams.getExtraCallbacks().length);
            callbacks[requestParams.getExtraCallbacks().length] = this;

            ApiClient.getInstance().request(requestParams.getUrl(), requestParams.getMethod(), params,
                    requestParams.getCacheKey(),requestParams.getCacheTime(),
                    needUpdate || requestParams.isForceUpdate(), callbacks);
        } else {
            ApiClient.getInstance().request(requestParams.getUrl(), requestParams.getMethod(), params,
                    requestParams.getCacheKey(),requestParams.getCacheTime(),
                    needUpdate || requestParams.isForceUpdate(), this);
        }


    }

    public void setEmptyAdapter(EmptyType emptyType) {
        // The placeholder gets one row whose "Type" entry picks the empty kind, NO_LIST_DATA when
        // null; it also installs its own vertical layout manager, which showResult must undo.
        emptyAdapter.setLoadMoreEnabled(false);
        Map<String, Object> map = new Hashtable<>();
        map.put("Type", emptyType == null ? EmptyType.NO_LIST_DATA : emptyType);
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(map);
        emptyAdapter.setData(list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        setLayoutManager(mLayoutManager);
        setAdapter(emptyAdapter);
    }


    /**
     * 从LibEntity中获取需要的结果集合
     */
    public List<Map<String, Object>> extractResults(LibEntity libEntity) {

        List<Map<String, Object>> results = new ArrayList<>();

        // Lists under each result key are gathered in key order, and keys with empty lists add
        // nothing; with more than one key every item is tagged in place with its key under
        // "TAG_TYPE", so keys {"a","b"} holding 2 and 3 items give 5 tagged maps.
        for (CharSequence tag : requestParams.getResultKeys()) {
            ArrayList<Map<String, Object>> tempList = MapUtil.getList(libEntity.getResultMap(), tag.toString());

            if (tempList.size() > 0) {

                if (requestParams.getResultKeys().length > 1) {
                    for (Map<String, Object> item : tempList) {
                        item.put("TAG_TYPE", tag);
                    }
                }

                results.addAll(tempList);
            }
        }

        return results;
    }

    /**
     * 显示查询出的数据
     */
    private void showResult(LibEntity libEntity) {

        List<Map<String, Object>> results = extractResults(libEntity);

        if (page == 1) {
            // An empty first page with an empty type shows the placeholder and leaves the status
            // as it was; with no empty type the data adapter is shown empty.
            if (results.size() <= 0 && requestParams.getEmptyType() != null) {
                setEmptyAdapter(requestParams.getEmptyType());
                return;
            }

            scrollStatus = LoadState.STATE_NONE;
            // The manager and adapter are set again because a placeholder may have replaced them.
            setLayoutManager(layoutManager);
            setAdapter(adapter);
            adapter.setData(results);

        } else {
            // On later pages an empty result ends paging, and results are appended.
            scrollStatus = results.size() == 0 ? LoadState.STATE_NOMORE : LoadState.STATE_NONE;
            adapter.addData(results);
        }
        // With adjustSpan and a grid manager, up to 4 items use 1 column and more use 2; at 5
        // items view type 1 takes one span and every other type the full two.
        if (adapter.getItemCount() <= 4 && requestParams.isAdjustSpan() && layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) getLayoutManager()).setSpanCount(1);
        } else if(adapter.getItemCount() > 4 && requestParams.isAdjustSpan() && layoutManager instanceof GridLayoutManager){
            ((GridLayoutManager) getLayoutManager()).setSpanCount(2);
            ((GridLayoutManager) getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if(adapter.getItemViewType(position) == 0 || adapter.getItemViewType(position) != 1) return 2;
                    return 1;
                }
            });
        }
    }

    /**
     * 加载下一页数据
     */
    private void loadNextPage() {
        // The page rises before the request; onDateReturn lowers it again on failure.
        page++;
        requestData(true);
    }

    /**
     * 重新加载数据
     */
    public void reload() {
        // Back to the first page; scrollStatus keeps its value until the response is handled.
        page = 1;
        requestData(true);
    }


    /**
     * 加载网络数据
     */
    public void loadData(ListParams requestParam, DataAdapter<Map<String, Object>> adapter) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        loadData(requestParam, adapter, mLayoutManager);
    }


    public void loadData(ListParams requestParam, DataAdapter<Map<String, Object>> adapter, RecyclerView.LayoutManager layoutManager) {
        // Invalid params or a null adapter throw before any field is changed.
        if (requestParam.isInvalid() || adapter == null) {
            throw new NullPointerException("requestParam or adapter can not be null.");
        }

        this.requestParams = requestParam;
        this.adapter = adapter;
        this.layoutManager = layoutManager;

        // The manager is set now so the list has one before the first response.
        setLayoutManager(layoutManager);

        // The footer and the load-more flag go to the adapter before the first request.
        adapter.setFootView(footView);
        adapter.setLoadMoreEnabled(requestParams.isLoadMoreEnabled());
        reload();
    }


    /**
     * 列表滚动
     */
    public void handleScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    /**
     * UniversalRVWithPullToRefresh sets this to learn when a first-page response has been handled.
     */
    public void setPullToRefreshCompleteListener(ValueCallback<Integer> completeListener) {
        refreshCompleteListener = completeListener;
    }
}
