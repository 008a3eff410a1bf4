/*
 * Lists search results for one of three kinds, chosen by the "Type" argument: users, stores or
 * specials. setupRequest sets the endpoint and creates the matching adapter; reloadData then
 * applies the keyword and binds the list. Searches start when a NetEntity tagged with
 * FindBaseActivity.TAG arrives, and the first page's result count is reported back to
 * FindBaseActivity.
 */
package live.ui.fragment;

import android.os.Bundle;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.MapUtils;

import com.welnetra.common.api.ApiClient;
import commonbase.ui.fragment.BaseFragment;
import com.welnetra.common.widget.EmptyLayout.EmptyType;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.List;
import java.util.Map;

import live.R;
import live.adapter.SpecialGoodsAdapter;
import live.adapter.StoreAdapter;
import live.adapter.UserAdapter;
import live.ui.activity.FindBaseActivity;

public class SearchLiveUserFragment extends BaseFragment implements NetCallback {
    public static final String className = SearchLiveUserFragment.class.getName();

    private ListParams request;
    protected UniversalRVWithPullToRefresh listView;
    /**
     * 0 means users, 1 means stores, and any other value means specials; it is 0 when the argument
     * is missing.
     */
    private int type;
    public String keyWord;
    private UserAdapter userAdapter;
    private StoreAdapter storeAdapter;
    private SpecialGoodsAdapter goodsAdapter;

    @Override protected int getLayoutId() {
        return R.layout.activity_public_fragment;
    }

    @Override protected void initViews() {
        listView = viewUtils.getView(R.id.Common_LV);
    }

    @Override protected void initData() {

        Bundle bun = getArguments();
        if (bun != null) {
            type = bun.getInt("Type");
        }

        request = new ListParams();
        setupRequest();
    }

    /**
     * Must run before reloadData, which uses the adapter created here for the current type;
     * calling it again replaces that adapter.
     */
    public void setupRequest() {
        request.setTag(className);
        request.setPageKey("page");
        request.setEnableLoadMore(true);
        request.setEmptyType(EmptyType.NO_FIND);
        request.setCallbacks(new NetCallback[] { this });
        if (type == 0) {
            // Users are searched through the video list endpoint, and reloadData asks for
            // "username" matching.
            request.setUrl(ApiClient.getInstance().olderApi("app_video_list"));
            request.setDataKeys("data");
            userAdapter = new UserAdapter(getActivity());
        } else if (type == 1) {
            request.setUrl(ApiClient.getInstance().olderApi("search_store_list"));
            request.setDataKeys("data");
            storeAdapter = new StoreAdapter(getActivity(), 1);
        } else {
            request.setUrl(ApiClient.getInstance().olderApi("special_list"));
            request.setDataKeys("data");
            goodsAdapter = new SpecialGoodsAdapter(getActivity());
        }
    }

    /**
     * Sets the keyword parameters, clears the adapter and rebinds, so each search begins at the
     * first page.
     */
    public void reloadData() {
        if (type == 0) {
            request.setParams(
                ApiClient.getInstance().buildVideoParams(className, keyWord, "username"));
            userAdapter.setKeyWord(keyWord);
            userAdapter.reset();
            listView.bindAdapter(request, userAdapter);
        } else if (type == 1) {
            request.setParams(ApiClient.getInstance().buildStoreParams(keyWord));
            storeAdapter.setKeyWord(keyWord);
            storeAdapter.reset();
            listView.bindAdapter(request, storeAdapter);
        } else {
            // Specials are searched with an empty first argument and only the keyword.
            request.setParams(ApiClient.getInstance().buildSpecialGoodsParams("", keyWord));
            goodsAdapter.setKeyWord(keyWord);
            goodsAdapter.reset();
            listView.bindAdapter(request, goodsAdapter);
        }
    }

    @Override public void onNetEntity(NetEntity entity) {
        super.onNetEntity(entity);
        // Only entities from FindBaseActivity trigger a reload; others reach the superclass only.
        if (FindBaseActivity.TAG.equals(entity.getTaskId())) {
            keyWord = (String) entity.getResultMap().get("keyWord");
            reloadData();
        }
    }

    /**
     * Only the first page reports, with the size of "data" on success (0 when null) and 0 on any
     * failure, so the activity sees one count per search.
     */
    @Override public void onNetResult(NetEntity entity) {
        ApiClient.getInstance().handleResult(entity, result -> {
            if (result == ResultCode.SUCCESS) {
                if (listView.getPage() == 1) {
                    List<Map<String, String>> data =
                        MapUtils.getList(entity.getResultMap(), "data");
                    ((FindBaseActivity) getActivity()).updateTabPosition(className,
                        data != null ? data.size() : 0);
                }
            } else if (listView.getPage() == 1) {
                ((FindBaseActivity) getActivity()).updateTabPosition(className, 0);
            }
        });
    }
}
