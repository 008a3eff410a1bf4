/*
 * Pull-to-refresh list that pages through results fetched over the network. setup stores the
 * request parameters and adapter, installs a refresh handler and loads page 1. Reaching the list's
 * end while idle calls loadNextPage, which increments page and requests again. Every response
 * returns through onNetResult, which replaces or appends adapter rows via handleResult, swaps in
 * an EmptyListAdapter showing an EmptyType, or rolls page back on failure. loadState is shared by
 * the scroll handler, the response handler and the FootView, which the adapter shows as its extra
 * row through createEmptyView.
 */
package commonbase.widget.universallist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.bean.NetResultType;
import com.norbenia.projectframe.holder.list.UniversalListAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.pulltorefresh.PtrClassicFrameLayout;
import com.pulltorefresh.PtrDefaultHandler;
import com.pulltorefresh.PtrFrameLayout;
import com.lanmenex.commonbase.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.widget.EmptyLayout.EmptyType;
import com.welnetra.common.widget.universallist.config.ListParams;

import commonbase.adapter.EmptyListAdapter;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class UniversalListView extends PtrClassicFrameLayout implements
		AbsListView.OnScrollListener, UniversalListAdapter.EmptyViewFactory, NetCallback {

	/**
	 * Adapter for real rows, installed by setup. setup must run before any scroll event, because
	 * onScrollStateChanged calls getCount on it.
	 */
	protected UniversalListAdapter<Map<String, Object>> adapter;
	private Context context;
	private FootView footView;// 列表加载的状态
	private NetCallback dataResultCallback;// 返回数据的观察者
	private ScrollListener scrollListener;// 列表滚动的观察者
	/**
	 * Adapter swapped in by setEmptyAdapter to show a single placeholder row.
	 */
	private EmptyListAdapter emptyAdapter;

	public void setOnULScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/**
	 * Label strings read by FootView, resolved from the application context when this view is
	 * constructed.
	 */
	protected String loadingText = BaseContext.appContext
			.getString(R.string.loading);
	protected String noMoreText = BaseContext.appContext
			.getString(R.string.no_more);

	/** 页码 */
	public int page = 1;

	@Deprecated
	public void setDataResult(NetCallback dataResultCallback) {

		this.dataResultCallback = dataResultCallback;
	}

	/**
	 * Paging state: STATE_LOADDING while a next page is in flight, STATE_NOMORE once a response
	 * had no items, STATE_NONE otherwise. More pages load only in STATE_NONE.
	 */
	private LoadState loadState = LoadState.STATE_NONE;

	private ListParams requestParam;

	/**
	 * Backing list for emptyAdapter, cleared on each use so it holds at most one placeholder map.
	 */
	private List<Map<String, Object>> emptyData;
	protected ListView listView;

	public UniversalListView(Context context) {

		super(context);

		initView(context);
	}

	public UniversalListView(Context context, AttributeSet attrs) {

		super(context, attrs);

		initView(context);
	}

	public UniversalListView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		initView(context);
	}

	/**
	 * Builds the ListView in code with a drawable divider 0.6dp high. It registers this view as
	 * the scroll listener, so paging and scroll-offset tracking both run here.
	 */
	private void initView(Context context) {
		this.context = context;

		listView = new ListView(context);
		listView.setDivider(context.getApplicationContext().getResources()
				.getDrawable(R.drawable.shape_line));
		listView.setDividerHeight(ScreenUtils.dip2px(context, 0.6f));
		listView.setOnScrollListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(params);
		addView(listView);
	}

	@Override
	public View createEmptyView(View convertView, ViewGroup parent) {
		// Supplies the FootView as the adapter's extra row, first synced to the current loadState.
		// When load-more is off, footView is null and the given convertView is returned unchanged.
		if (convertView == null && footView != null) {
			footView.setState(loadState);
			convertView = footView;
		}
		return convertView;
	}

	/**
	 * 设置控件的请求参数和相应的adapter
	 */
	public void setup(ListParams requestParam,
			UniversalListAdapter<Map<String, Object>> adapter) {
		if (requestParam.isInvalid() || adapter == null) {
			throw new NullPointerException(
					"requestParam or adapter can not be null.");
		}
		this.requestParam = requestParam;
		this.adapter = adapter;
		this.emptyAdapter = new EmptyListAdapter(context);
		listView.setAdapter(adapter);

		emptyData = new ArrayList<>();
		adapter.setEmptyViewFactory(this);
		// 是否有下拉刷新功能
		setEnabled(requestParam.isPullToRefreshEnabled());
		// 是否加入尾部加载更多功能
		if (requestParam.isLoadMoreEnabled()) {
			// Load more is opt-in. Without it footView stays null, and onScrollStateChanged then
			// never starts a next page.
			adapter.setShowProgress(true);
			footView = new FootView(this, context);
		}

		// Each pull-to-refresh resets to page 1. The initial load below takes the same path, so
		// the first screen and later refreshes are handled identically.
		setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				reloadFirstPage();
			}
		});

		// 初始化，先加载一次
		reloadFirstPage();
	}

	/**
	 * Re-runs setup with new params but keeps the adapter already installed. setup throws if none
	 * was installed yet.
	 */
	public void setupWithCurrentAdapter(ListParams requestParam) {
		setup(requestParam, adapter);
	}

	/**
	 * Writes the current page number into the request map under the configured page key, then
	 * sends a GET through ApiClient using the configured cache mode.
	 */
	private void requestData(boolean isGoOn) {

		Map<String,Object> params = requestParam.getRequestMap();
		params.put(requestParam.getPageKey(),String.valueOf(page));

		if (requestParam.getCallbacks() != null
				&& requestParam.getCallbacks().length > 0) {
			// Caller callbacks come first and this view last, in an array one longer than the
			// configured ones. For example, two configured callbacks give three elements, with
			// this view at index 2.
			NetCallback[] callbacks = new NetCallback[requestParam.getCallbacks().length + 1];
			for (int i = 0; i < requestParam.getCallbacks().length; i++)
				callbacks[i] = requestParam.getCallbacks()[i];
			callbacks[requestParam.getCallbacks().length] = this;
			ApiClient.getInstance().sendGetWithCache(requestParam.getUrl(),
					requestParam.getAction(),
					params,
					requestParam.getRequestTag(),
					requestParam.getCacheMode(), requestParam.isShowLoading(),
					isGoOn || requestParam.forceRequest, callbacks);
		} else {
			ApiClient.getInstance().sendGetWithCache(requestParam.getUrl(),
					requestParam.getAction(),
					params,
					requestParam.getRequestTag(),
					requestParam.getCacheMode(), requestParam.isShowLoading(),
					isGoOn || requestParam.forceRequest, this);
		}
	}

	/**
	 * Resets paging to the first page and requests it. Called by setup and by pull-to-refresh.
	 */
	final void reloadFirstPage() {
		page = 1;
		requestData(true);
	}

	private void loadNextPage() {
		// Marks loading before the request, so end-of-list scroll events are ignored until the
		// response updates loadState.
		loadState = LoadState.STATE_LOADDING;
		page++;
		requestData(true);
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * Replaces the list adapter with emptyAdapter holding one map whose "Type" entry is the given
	 * EmptyType. Only a later first-page result with items restores the normal adapter, in
	 * handleResult.
	 */
	public void setEmptyAdapter(EmptyType emptyType) {
		emptyData.clear();

		listView.setAdapter(null);
		emptyAdapter.setShowProgress(false);
		Map<String, Object> map = new Hashtable<>();
		map.put("Type", emptyType);
		emptyData.add(map);
		emptyAdapter.replaceItems(emptyData);
		listView.setAdapter(emptyAdapter);
	}

	@Override
	public void onNetResult(NetEntity data) {
		// The deprecated observer sees every raw response before parsing.
		if (dataResultCallback != null)
			dataResultCallback.onNetResult(data);
		ApiClient.getInstance().parseResult(data, result -> {
			switch (result) {
				case SUCCESS:
					handleResult(data);
					break;
				case FAIL:
					// First-page failure has three outcomes. A connected response with no list
					// items shows NO_LIST_DATA and stops paging. A connected response with items
					// shows LIST_DATA_FAIL. A connection failure shows NO_NETWORK.
					if (page == 1) {
						if (data.getNetResultType() == NetResultType.NET_CONNECT_SUCCESS) {
							if (extractList(data).size() == 0) {
								setEmptyAdapter(EmptyType.NO_LIST_DATA);
								loadState = LoadState.STATE_NOMORE;
							} else {
								setEmptyAdapter(EmptyType.LIST_DATA_FAIL);
							}
						} else {
							setEmptyAdapter(EmptyType.NO_NETWORK);
						}
					} else {
						// Later-page failure keeps the current rows and shows the message. It
						// allows a retry unless the connected response had no items.
						loadState = LoadState.STATE_NONE;
						if (data.getNetResultType() == NetResultType.NET_CONNECT_SUCCESS) {
							if (extractList(data).size() == 0) {
								loadState = LoadState.STATE_NOMORE;
							}
						}
						ToastUtils.show(result.getMessage());
					}
					// Undoes the increment from loadNextPage so the next scroll retries the same
					// page. For example, failing page 3 sets page back to 2, and the retry
					// requests 3 again.
					if (page > 1) {
						page--;
					}
					break;
				// Cached data still fills the list, with the failure message shown.
				case FAIL_HAS_CACHE:
					ToastUtils.show(result.getMessage());
					handleResult(data);
					break;
			}
		});

		// Ends the refresh indicator. page is read after any decrement, so a failed page 2 also
		// reaches this call.
		if (page == 1) {
			refreshComplete();
		}
		// The footer is synced last, so it reflects whatever loadState the branches above chose.
		if (footView != null)
			footView.setState(loadState);
	}

	/**
	 * Collects the list stored under each configured list key, in key order. With more than one
	 * key, each item is tagged with its key under "TAGTYPE". For example, keys {a, b} with 2 and 3
	 * items give 5 maps, the first two tagged a.
	 */
	public List<Map<String, Object>> extractList(NetEntity data) {
		List<Map<String, Object>> datas = new ArrayList<>();
		for (CharSequence s : requestParam.getListKeys()) {
			ArrayList<Map<String, Object>> ss = MapUtils.getList(data.getResultMap(), s.toString());
			if (ss.size() > 0) {
				if (requestParam.getListKeys().length > 1) {
					for (Map<String, Object> m : ss) {
						m.put("TAGTYPE", s);
					}
				}
				datas.addAll(ss);
			}
		}
		return datas;
	}

	/**
	 * On the first page, an empty result picks a placeholder and returns early; otherwise the
	 * normal adapter is reattached and its rows replaced. Later pages append rows and set
	 * STATE_NOMORE when nothing came back.
	 */
	private void handleResult(NetEntity data) {
		List<Map<String, Object>> datas = extractList(data);

		if (page == 1) {
			if (datas.size() <= 0) {
				// A configured EmptyType takes precedence. Otherwise the placeholder is chosen by
				// the response's task id.
				if (requestParam.getEmptyType() != null) {
					setEmptyAdapter(requestParam.getEmptyType());
					return;
				} else if ("live.ui.activity.FindBaseActivity".equals(data.getTaskId())
						|| "mall.ui.activity.SearchMallActivity".equals(data.getTaskId())) {
					// these pages keep the normal adapter even when empty
				} else if ("mine.ui.fragment.FollowManFragment".equals(data.getTaskId())
						|| "mine.ui.fragment.FollowShopFragment".equals(data.getTaskId())) {
					// Compares the logged-in user id, as a string, with the follow_id request
					// value to choose between the own-list and other-user placeholder.
					if ((AccountManager.getInstance().getUserId() + "").equals(requestParam.getRequestMap().get("follow_id"))) {
						setEmptyAdapter(EmptyType.NO_ATTENTION);
					} else {
						setEmptyAdapter(EmptyType.NO_TA_ATTENTION);
					}
					return;
				} else if ("mine.ui.fragment.MyVideoFragment".equals(data.getTaskId())) {
					setEmptyAdapter(EmptyType.RELEASE_VIDEO);
					return;
				} else if ("mine.ui.fragment.MyLiveFragment".equals(data.getTaskId())) {
					setEmptyAdapter(EmptyType.RELEASE_LIVE);
					return;
				} else if ("device.ui.fragment.DeviceCloudAlarmFragment".equals(data.getTaskId())) {
					setEmptyAdapter(EmptyType.NO_ALERT_INFO_CLICK);
					return;
				} else if ("mine.ui.activity.MyFansActivity".equals(data.getTaskId())) {
					if ((AccountManager.getInstance().getUserId() + "").equals(requestParam.getRequestMap().get("follow_id"))) {
						setEmptyAdapter(EmptyType.NO_FANS);
					} else {
						setEmptyAdapter(EmptyType.NO_TA_FANS);
					}
					return;
				} else {
					setEmptyAdapter(EmptyType.NO_LIST_DATA);
					return;
				}
			}
			// Setting null first detaches emptyAdapter if a placeholder was showing, before the
			// real adapter returns.
			listView.setAdapter(null);
			listView.setAdapter(adapter);
			adapter.replaceItems(datas);
			loadState = LoadState.STATE_NONE;
		} else {
			loadState = (datas.size() == 0) ? LoadState.STATE_NOMORE
					: LoadState.STATE_NONE;
			adapter.addItems(datas);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollListener != null){
			scrollListener.onScrollStateChanged(view, scrollState);
		}
		// Paging never starts for an empty adapter, while a load is in flight, or after the last
		// page.
		if (adapter.getCount() == 0 || loadState == LoadState.STATE_LOADDING
				|| loadState == LoadState.STATE_NOMORE)
			return;

		// End means the last adapter position is visible. During a fling the load waits until the
		// scroll state changes.
		boolean end = (view.getCount() - 1 == view.getLastVisiblePosition());
		if (end && loadState == LoadState.STATE_NONE
				&& scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING && footView != null) {
			footView.setState(LoadState.STATE_LOADDING);
			loadNextPage();
		}
	}

	/**
	 * Last measured height of each row position, recorded whenever that row is the top visible
	 * child. Used to sum a pixel offset.
	 */
	Dictionary<Integer, Integer> itemHeights = new Hashtable<>();

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(scrollListener !=null){
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// The offset is how far the top child is scrolled off screen, plus the recorded heights of
		// all rows above it. Rows never recorded count as zero. For example, rows 0 and 1 recorded
		// at 100 and 120 px, with row 2's top at -30, give 250.
		int scrollY = 0;
		View c = view.getChildAt(0); // this is the top most child currently
										// visible
		if (c != null) {
			scrollY = (-c.getTop());
			itemHeights.put(view.getFirstVisiblePosition(), c.getHeight());
			for (int i = 0; i < view.getFirstVisiblePosition(); i++) {
				if (itemHeights.get(i) != null) {
					scrollY = scrollY + itemHeights.get(i);
				}
			}
			if (scrollListener != null) {
				scrollListener.onScrollY(scrollY);
			}
		}

	}


}
