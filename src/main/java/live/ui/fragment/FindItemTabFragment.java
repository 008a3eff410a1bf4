/*
 * Shows one tab's store list: once the view is set up, initData calls refreshList, which builds a
 * paged ListParams request to the store_list endpoint from the fragment arguments and binds it to
 * the pull-to-refresh list with a new StoreAdapter. The bar id comes from "intent_string" and the
 * optional city from CITY_KEY. A listener set through setRefreshCompleteListener hears 0 after
 * each rebind.
 */
package live.ui.fragment;

import com.norbenia.projectframe.callback.ValueCallback;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import commonbase.bean.CityInfo;
import commonbase.ui.fragment.BaseFragment;
import live.R;
import live.adapter.StoreAdapter;

/** One tab of the store page: the stores of its store-bar entry ("intent_string") in the picked city. */
public class FindItemTabFragment extends BaseFragment {
    public static final String TAG = "find_item_tab";
    public static final String CITY_KEY = "city";

    private UniversalRVWithPullToRefresh listView;
    private ValueCallback<Integer> refreshCompleteListener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_public_fragment;
    }

    @Override
    protected void initView() {
        listView = viewUtils.getView(R.id.Common_LV);
    }

    @Override
    protected void initData() {
        refreshList();
    }

    public void setRefreshCompleteListener(ValueCallback<Integer> listener) {
        refreshCompleteListener = listener;
    }

    public void refreshList() {
        // Does nothing before initView has found the list or when the fragment has no arguments,
        // so it is safe to call early and again later.
        if (listView == null || getArguments() == null) return;
        CityInfo city = (CityInfo) getArguments().getSerializable(CITY_KEY);
        ListParams request = new ListParams();
        request.setUrl(ApiClient.getInstance().olderApi("store_list"));
        request.setParams(ApiClient.getInstance().buildStoreParams(""));
        request.getRequestMap().put("bar_id", getArguments().getString("intent_string"));
        // With no city in the arguments, city_code is left out of the request.
        if (city != null) request.getRequestMap().put("city_code", city.getCode());
        // "data" names the response key holding the rows and "page" the paging parameter.
        request.setDataKeys("data");
        request.setPageKey("page");
        listView.bindAdapter(request, new StoreAdapter(getActivity(), 1));
        // Called right after binding, with 0 each time.
        if (refreshCompleteListener != null) refreshCompleteListener.onReceiveValue(0);
    }
}
