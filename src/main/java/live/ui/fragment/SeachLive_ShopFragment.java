/*
 * Lists search results as a two-column grid, either videos or popular goods depending on the
 * "Type" argument. initData picks the endpoint and adapter once. Each search is triggered by a
 * NetEntity whose task id equals FindBaseActivity.TAG, carrying the keyword in its result map. The
 * result count of the first page is reported back to FindBaseActivity.
 */
package live.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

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
import live.adapter.GoodsAdapter;
import live.adapter.VideoAdapter;
import live.ui.activity.FindBaseActivity;

public class SeachLive_ShopFragment extends BaseFragment implements NetCallback {
    public static final String className = SeachLive_ShopFragment.class.getName();
    private UniversalRVWithPullToRefresh listView;

    private String keyWord;
    /**
     * Read from the "Type" argument and 0 when it is absent; 0 selects videos and any other value
     * selects goods.
     */
    private int type;
    private VideoAdapter videoAdapter;
    private GoodsAdapter goodsAdapter;
    private ListParams request;
    private GridLayoutManager layoutManager;

    @Override protected int getLayoutId() {
        return R.layout.activity_public_two_lines_fragment;
    }

    @Override protected void initViews() {
        listView = viewUtils.getView(R.id.Common_GV);
    }



    /**
     * Must run before any search arrives, because search uses request, layoutManager and the
     * adapter created here.
     */
    @Override
     protected void initData() {
        Bundle bun = getArguments();
        if (bun != null) {
            type = bun.getInt("Type");
        }

        request = new ListParams();
        request.setCallbacks(new NetCallback[] { this });
        request.setEmptyType(EmptyType.NO_FIND);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        // Only the adapter that matches type is created, so the other one stays null for this
        // fragment's life.
        if (type == 0) {
            request.setUrl(ApiClient.getInstance().olderApi("app_video_list"));
            request.setDataKeys("data");
            videoAdapter = new VideoAdapter(getActivity(), 1);
        } else {
            request.setUrl(ApiClient.getInstance().olderApi("popularity_goods"));
            request.setDataKeys("data");
            goodsAdapter = new GoodsAdapter(getActivity());
        }
    }

    /**
     * Reuses the single ListParams and clears the adapter before binding, so each new keyword
     * starts again from the first page.
     */
    public void search() {
        request.setTag(className);
        request.setPageKey("page");
        request.setEnableLoadMore(true);
        if (type == 0) {
            videoAdapter.setKeyWord(keyWord);
            videoAdapter.reset();
            request.setParams(ApiClient.getInstance()
                .buildVideoParams(className, keyWord, "video"));
            listView.bindAdapterWithLayout(request, videoAdapter, layoutManager);
        } else {
            goodsAdapter.setKeyWord(keyWord);
            goodsAdapter.reset();
            request.setParams(ApiClient.getInstance().buildPopularGoodsParams(className, keyWord));
            listView.bindAdapterWithLayout(request, goodsAdapter, layoutManager);
        }
    }

    @Override public void onNetEntity(NetEntity entity) {
        super.onNetEntity(entity);
        // Only entities tagged by FindBaseActivity carry a keyword; any other entity is passed to
        // the superclass only.
        if (FindBaseActivity.TAG.equals(entity.getTaskId())) {
            keyWord = (String) entity.getResultMap().get("keyWord");
            search();
        }
    }

    /**
     * Only the first page reports to FindBaseActivity; later pages are ignored.
     */
    @Override public void onNetResult(NetEntity entity) {
        ApiClient.getInstance().handleResult(entity, result -> {
            if (result == ResultCode.SUCCESS) {
                // On success the size of the "data" list is reported, or 0 when the list is null;
                // on failure the count is 0.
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
