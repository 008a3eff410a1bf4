/*
 * Shows a paged list fetched over the network, with the view itself acting as the network
 * callback. bindAdapter, reached through the load methods, stores the request parameters, adapter
 * and layout manager, then either starts a fresh request from page 1 or shows the adapter's
 * current items. Scrolling to the bottom while idle requests the next page. canLoad blocks new
 * requests until onNetResult runs, and footState moves the footer between its idle, loading and
 * no-more states. Results are parsed into row maps that replace (page 1) or extend the adapter
 * unless append mode is on, while failures swap in an EmptyAdapter or roll the page counter back.
 */
package com.welnetra.common.widget.universallist.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.bean.NetResultType;
import com.norbenia.projectframe.callback.ValueCallback2;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.adapter.EmptyAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class UniversalRecycleView extends RecyclerView implements NetCallback {

    private Context context;
    private FootView footView;
    private UniversalRecyclerAdapter<Map<String, Object>> adapter;
    private LinearLayoutManager linearLayoutManager;
    private EmptyAdapter emptyAdapter;
    private LayoutManager layoutManager;
    /**
     * 1-based page number: reload resets it to 1, loadNextPage raises it before the request, and a
     * failed result lowers it again so the same page is asked for next time.
     */
    private int page = 1;
    private FootView.ScrollStatus footState = FootView.ScrollStatus.STATE_NONE;
    private ListParams params;
    /**
     * When true, this view runs after the callbacks from ListParams; when false, before them (see
     * requestData).
     */
    private boolean firstDeal = true;
    private boolean includeSelf = true;

    /**
     * In append mode, results still drive the page and footer state but are not written into the
     * adapter.
     */
    private boolean appendMode = false;

    public void setAppendMode(boolean appendMode) {
        this.appendMode = appendMode;
    }

    /**
     * 是否作为第一解析器
     *
     * @param is_first
     */
    public void setISFirstDeal(boolean is_first) {
        this.firstDeal = is_first;
    }


    public UniversalRecycleView(Context context) {
        super(context);
        init(context);
    }

    public UniversalRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public UniversalRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    private void init(Context context) {
        this.context = context;
        footView = new FootView(context);
        emptyAdapter = new EmptyAdapter(context);
        //监听滚动
        addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                handleScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                handleScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void handleScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    /**
     * Starts the next page only when the list has rows, paging is enabled, no request is in
     * flight, more pages are possible, the list cannot scroll further down and the scroll is not
     * settling from a fling.
     */
    public void handleScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }

        if (!params.isLoadMore()) {
            return;
        }

        if (footState == FootView.ScrollStatus.STATE_LOADDING || footState == FootView.ScrollStatus.STATE_NOMORE || !canLoad) {
            return;
        }
        // canScrollVertically(1) is false once the last row is fully shown.
        boolean isBottom = !recyclerView.canScrollVertically(1);
        if (canLoad && isBottom && footState == FootView.ScrollStatus.STATE_NONE && newState != RecyclerView.SCROLL_STATE_SETTLING) {
            //加载更多
            footState = FootView.ScrollStatus.STATE_LOADDING;
            footView.setState(footState);
            loadNextPage();
        }
    }

    public void load(ListParams params) {
        load(params, true);
    }

    /**
     * Reuses the adapter and layout manager from the last bind, so calling this before any adapter
     * was bound throws from bindAdapter.
     */
    public void load(ListParams params, boolean isReloadData) {
        bindAdapter(params, this.adapter, this.layoutManager, isReloadData);
    }

    public void load(ListParams params, UniversalRecyclerAdapter<Map<String, Object>> adapter) {
        loadLinear(params, adapter, true);
    }

    /**
     * Throws NullPointerException when the params report invalid or the adapter is null. After
     * setEmptyAdapter has run once, linearLayoutManager is set and the given manager is no longer
     * applied here; handleResult puts it back when a first page arrives.
     */
    public void bindAdapter(ListParams params, UniversalRecyclerAdapter adapter, LayoutManager layoutManager, boolean isReloadData) {
        if (params.isInvalid() || adapter == null) {
            throw new NullPointerException("requestParam or adapter can not be null.");
        }
        this.params = params;
        this.adapter = adapter;
        this.layoutManager = layoutManager;
        if (linearLayoutManager == null) {
            setLayoutManager(layoutManager);
        }
        adapter.setFooterView(footView);
        adapter.setShowFooter(params.isLoadMore());
        // Without a reload, only page 1 is redrawn from the adapter's existing items, and an empty
        // adapter with an empty type configured shows the empty view instead.
        if (isReloadData) {
            reload();
        } else {
            if (page == 1) {
                if (adapter.getItems().size() <= 0 && params.getEmptyType() != null) {
                    setEmptyAdapter(params.getEmptyType());
                    return;
                }
                footState = FootView.ScrollStatus.STATE_NONE;
                setLayoutManager(layoutManager);
                setAdapter(adapter);
            }
        }
    }

    public void setPullToRefreshCompleteListener(ValueCallback2<Integer> listener) {
        this.pullCompleteListener = listener;
    }

    /**
     * Binds with a new vertical LinearLayoutManager.
     */
    public void loadLinear(ListParams params, UniversalRecyclerAdapter<Map<String, Object>> adapter, boolean isReloadData) {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        bindAdapter(params, adapter, manager, isReloadData);
    }

    public void reload() {
        page = 1;
        requestData(true);
    }

    public ListParams getParams() {
        return params;
    }

    public int getPage() {
        return page;
    }

    // The page is managed internally; this setter has no effect.
    public void setPage(int page) {
    }

    private ValueCallback2<Integer> pullCompleteListener;

    /**
     * Ignored while a request is in flight, so the page counter advances at most once per result.
     */
    public void loadNextPage() {
        if (canLoad) {
            page += 1;
            requestData(true);
        }
    }

    public void refresh() {
        requestData(true);
    }

    /**
     * False from the moment a request is sent until onNetResult runs; scroll-triggered and
     * next-page requests are skipped meanwhile.
     */
    boolean canLoad = true;

    public boolean getCanLoad() {
        return canLoad;
    }

    /**
     * Writes the page number into the params' request map under the page key, when one is set, and
     * sends a GET through ApiClient with this view among the callbacks.
     */
    private void requestData(boolean isShowLoading) {
        if (params == null) {
            return;
        }
        canLoad = false;
        Map<String, Object> map = params.getRequestMap();
        if (!TextUtils.isEmpty(params.getPageKey())) {
            map.put(params.getPageKey(), String.valueOf(page));
        }
        // The log shows the tip left by the last handled result, or the page number when no tip is
        // set yet.
        String msg = "请求页码=" + (TextUtils.isEmpty(params.getTip()) ? String.valueOf(page) : params.getTip());
        LogUtils.print(msg);
        if (params.getCallbacks() != null && params.getCallbacks().length > 0) {
            NetCallback[] callbacks;
            // One slot more than the params' callbacks, for this view. For two callbacks c0 and
            // c1, firstDeal true gives [c0, c1, this] and false gives [this, c0, c1].
            callbacks = new NetCallback[params.getCallbacks().length + 1];
            if (firstDeal) {
                System.arraycopy(params.getCallbacks(), 0, callbacks, 0, params.getCallbacks().length);
                if (includeSelf)
                    callbacks[params.getCallbacks().length] = UniversalRecycleView.this;
            } else {
                if (includeSelf)
                    callbacks[0] = UniversalRecycleView.this;
                System.arraycopy(params.getCallbacks(), 0, callbacks, 1, params.getCallbacks().length);
            }

            ApiClient.getInstance().sendGetWithCache(params.getUrl(), params.getAction(), map, params.getRequestTag(),
                    params.getCacheMode(), isShowLoading || this.params.isShowLoading(), false, callbacks);
        } else {
            ApiClient.getInstance().sendGetWithCache(params.getUrl(), params.getAction(), map,
                    params.getRequestTag(), params.getCacheMode(), isShowLoading || this.params.isShowLoading(), false,
                    UniversalRecycleView.this);
        }

    }

    @Override
    public void onNetResult(NetEntity entity) {
        // Re-enabled first so a new request can be made whatever the outcome.
        canLoad = true;
        ApiClient.getInstance().deliverResult(entity, resultType -> {
            switch (resultType) {
                case SUCCESS:
                    handleResult(entity);
                    break;
                case FAIL:
                    // On a failed first page, a reachable server with rows in the body shows the
                    // data-failure view, a reachable server with no rows shows the configured
                    // empty view and stops paging, and no connection shows the no-network view.
                    if (page == 1) {
                        if (entity.getNetResultType() == NetResultType.NET_CONNECT_SUCCESS) {
                            if (parseList(entity).size() != 0) {
                                setEmptyAdapter(EmptyLayout.EmptyType.LIST_DATA_FAIL);
                            } else {
                                setEmptyAdapter(params.getEmptyType());
                                footState = FootView.ScrollStatus.STATE_NOMORE;
                            }

                        } else {
                            setEmptyAdapter(EmptyLayout.EmptyType.NO_NETWORK);
                        }
                    } else {
                        // On a later page, an empty reply from a reachable server ends paging;
                        // other failures leave the footer idle so scrolling can retry.
                        if (entity.getNetResultType() == NetResultType.NET_CONNECT_SUCCESS && parseList(entity).size() == 0) {
                            footState = FootView.ScrollStatus.STATE_NOMORE;
                        } else {
                            footState = FootView.ScrollStatus.STATE_NONE;
                        }
                        ToastUtils.show(resultType.getMessage());
                    }
                    // Rolls back the page that failed: if page 3 fails, page goes back to 2 and
                    // the next loadNextPage asks for 3 again. A failed page 2 drops page to 1, so
                    // the pull-complete listener below fires for it too.
                    if (page > 1) {
                        page -= 1;
                    }
                    break;
                case FAIL_HAS_CACHE:
                    ToastUtils.show(resultType.getMessage());
                    handleResult(entity);
                    break;
                default:
                    break;
            }
        });
        if (page == 1 && pullCompleteListener != null) {
            pullCompleteListener.onReceiveValue(0);
        }
        // Pushes whatever footState the result set to the footer.
        if (footView != null) {
            footView.setState(footState);
        }
    }

    private boolean showErrorPage = true;

    public void setIsShowErrorPage(boolean isShow) {
        this.showErrorPage = isShow;
    }

    /**
     * Shows one row carrying the empty-view type (NO_LIST_DATA when null) through EmptyAdapter, or
     * no row at all when the error page is switched off. It installs its own vertical
     * LinearLayoutManager and clears the bound adapter, so an adapter must have been bound first.
     */
    public void setEmptyAdapter(EmptyLayout.EmptyType type) {
        emptyAdapter.setShowFooter(false);
        Map<String, Object> map = new Hashtable<>();
        map.put("Type", type == null ? EmptyLayout.EmptyType.NO_LIST_DATA : type);
        List<Map<String, Object>> items = new ArrayList<>();
        if (showErrorPage) {
            items.add(map);
        }
        emptyAdapter.setItems(items);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(linearLayoutManager);
        setAdapter(emptyAdapter);
        adapter.clear();
    }

    private void handleResult(NetEntity entity) {
        // Stores the page just handled as the tip that requestData logs.
        params.setTip(String.valueOf(page));
        List<Map<String, Object>> list;
        list = parseList(entity);
        if (page == 1) {
            // An empty first page shows the empty view only when an empty type is configured;
            // otherwise the empty list is set into the adapter.
            if (list.size() <= 0 && params.getEmptyType() != null) {
                setEmptyAdapter(params.getEmptyType());
                return;
            }
            footState = FootView.ScrollStatus.STATE_NONE;
            // Swaps the real layout manager and adapter back in, undoing an earlier empty view.
            setLayoutManager(layoutManager);
            setAdapter(adapter);
            if (!appendMode) {
                adapter.setItems(list);
            }
        } else {
            // An empty later page marks the end of the list; a non-empty one keeps paging open.
            footState = list.size() == 0 ? FootView.ScrollStatus.STATE_NOMORE : FootView.ScrollStatus.STATE_NONE;
            if (!appendMode) {
                adapter.addAll(list);
            }
        }
    }

    /**
     * Collects rows from the result map for each list key in order, taking a list stored directly
     * under the key or, failing that, a list under the same key inside a map stored under it; e.g.
     * key rows matches both {rows: [...]} and {rows: {rows: [...]}}. With more than one key, each
     * row map gets TAG_TYPE set to its key, which changes the maps inside the entity.
     */
    public List<Map<String, Object>> parseList(NetEntity entity) {
        List items = new ArrayList<>();
        for (CharSequence tag : params.getListKeys()) {
            ArrayList first = MapUtils.getList(entity.getResultMap(), tag.toString());
            if (first.size() > 0) {
                if (params.getListKeys().length > 1) {
                    for (Map map : (ArrayList<Map>) first) {
                        map.put("TAG_TYPE", tag);
                    }
                }
                items.addAll(first);
            } else {
                Map map = MapUtils.getMap(entity.getResultMap(), tag.toString());
                if (map.size() > 0) {
                    ArrayList second = MapUtils.getList(map, tag.toString());
                    if (second.size() > 0) {
                        if (params.getListKeys().length > 1) {
                            for (Map map1 : (ArrayList<Map>) second) {
                                map1.put("TAG_TYPE", tag);
                            }
                        }
                        items.addAll(second);
                    }
                }
            }
        }
        return items;
    }
}
