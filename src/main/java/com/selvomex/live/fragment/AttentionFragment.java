/*
 * Shows the live streams of anchors the current user follows, in a two-column pull-to-refresh grid
 * that reloads on every resume. A separate request fetches the user's followed list into userList.
 * When the first page of followed streams comes back empty, the fragment shows the no-attention
 * panel with a message that depends on userList. It then loads a recommended-stream grid in place
 * of the followed grid. The "change batch" button reloads that recommended grid. A single adapter,
 * created in initViews, backs both grids.
 */
package com.selvomex.live.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.base.ItemClickListener;
import com.welnetra.common.ui.fragment.BaseFragment;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;
import com.selvomex.live.R;
import com.selvomex.live.adapter.LiveItemAdapter;

import java.util.List;
import java.util.Map;

public class AttentionFragment extends BaseFragment implements ItemClickListener, View.OnClickListener {
    private static final String TAG = AttentionFragment.class.getName();

    private ListParams listRequest;
    private UniversalRVWithPullToRefresh refreshList;
    private LiveItemAdapter adapter;
    private UniversalRecycleView recommendList;
    private LinearLayout noAttentionLayout;
    private TextView focusText;
    /**
     * Holds whatever the last successful favour request returned; it stays null until one succeeds
     * and is only read to choose the empty-state message.
     */
    private List<Map> userList;

    /**
     * Reads user_id from the frame manager's stored strings and queries "favour" items for it. On
     * SUCCESS it replaces userList with the "data" list; any other result code leaves the previous
     * list in place.
     */
    private void loadFavour() {
        String curUser = ProjectContext.frameManager.getString("user_id");
        ApiClient.getInstance().queryUserItem("favour", curUser, netEntity -> ApiClient.getInstance().checkResult(netEntity, resultCode -> {
            switch (resultCode) {
                case SUCCESS:
                    userList = MapUtils.getList(netEntity.getResultMap(), "data");
                    break;
                default:
                    break;
            }
        }));
    }

    private void loadRecommend() {
        // Hides the followed grid, which loadAttention had made visible, so only the recommended
        // grid and the no-attention panel remain on screen.
        refreshList.setVisibility(View.GONE);
        ListParams request = new ListParams();
        request.setMessage(ApiClient.getInstance().liveListUrl);
        // Uses the flag pair ("1", "") where loadAttention uses ("", "1"), so the same liveListUrl
        // returns a different set of streams.
        request.setExtras(ApiClient.getInstance().buildRecommendParams("1", ""));
        request.setTexts("data");
        request.setTitle(TAG);
        request.setShowFooter(false);
        request.setHint("page");
        // Registers this fragment with the shared adapter through setSortOrder; the fragment is
        // passed as the ItemClickListener it implements.
        adapter.setSortOrder(this);
        request.setOptions(netEntity -> {
            dismissLoading();
            ApiClient.getInstance().checkResult(netEntity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    List list = MapUtils.getList(netEntity.getResultMap(), "data");
                    // A batch of 1 to 9 items resets the grid to page 1, so the next change-batch
                    // refresh starts over; a batch of 7 sets page 1, and a batch of 10 leaves the
                    // page as it is.
                    if (list.size() > 0 && list.size() < 10) {
                        recommendList.setPage(1);
                    }
                    // An empty reply on a later page returns early, keeping the streams already
                    // shown and leaving the no-data view untouched.
                    if (list.size() == 0 && recommendList.getPage() > 1) {
                        return;
                    }
                    viewHolder.setVisible(R.id.ll_no_data, list.size() == 0);
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
        recommendList.bindAdapter(request, adapter, new GridLayoutManager(getActivity(), 2), true);
    }

    private void loadAttention() {
        recommendList.setVisibility(View.GONE);
        refreshList.setVisibility(View.VISIBLE);
        // A new request object is built on each resume and kept in a field, because the callback
        // below changes the footer setting on this same object.
        listRequest = new ListParams();
        listRequest.setMessage(ApiClient.getInstance().liveListUrl);
        listRequest.setExtras(ApiClient.getInstance().buildRecommendParams("", "1"));
        listRequest.setTexts("data");
        listRequest.setTitle(TAG);
        listRequest.setShowFooter(true);
        listRequest.setHint("page");
        adapter.setSortOrder(this);
        refreshList.recyclerView.setISFirstDeal(false);
        listRequest.setOptions(netEntity -> ApiClient.getInstance().checkResult(netEntity, resultCode -> {
            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                List list = MapUtils.getList(netEntity.getResultMap(), "data");
                // The footer is hidden only for a short page of 1 to 9 items and shown otherwise:
                // 6 items hide it, while 0 or 12 items show it.
                if (list.size() > 0 && list.size() < 10) {
                    listRequest.setShowFooter(false);
                } else {
                    listRequest.setShowFooter(true);
                }
                if (list.size() > 0) {
                    noAttentionLayout.setVisibility(View.GONE);
                } else {
                    // An empty later page means paging has reached the end; returning keeps the
                    // loaded followed streams and skips the fallback.
                    if (refreshList.getPage() > 1) {
                        return;
                    }
                    // No followed anchor is live: show the recommendation list instead
                    recommendList.setVisibility(View.VISIBLE);
                    noAttentionLayout.setVisibility(View.VISIBLE);
                    // The text depends on userList: one message when the user follows someone who
                    // isn't live, the other when the list is null or empty.
                    if (userList != null && userList.size() > 0) {
                        focusText.setText("关注主播没有开直播~");
                    } else {
                        focusText.setText("你还没有关注任何人");
                    }
                    loadRecommend();
                }
            } else {
                showToast(resultCode.getMessage());
            }
        }));
        refreshList.bindAdapterWithLayout(listRequest, adapter, new GridLayoutManager(getActivity(), 2));
    }

    @Override
    protected void initViews() {
        refreshList = viewHolder.getView(R.id.recycle_list);
        recommendList = viewHolder.getView(R.id.recommend_list);
        noAttentionLayout = viewHolder.getView(R.id.ll_no_attention);
        focusText = viewHolder.getView(R.id.tv_focus_text);
        adapter = new LiveItemAdapter(getActivity());
        // The adapter is created once here and shared by both grids, so clearing it in onClick
        // also clears whatever the followed grid had bound.
        viewHolder.setOnClickListener(R.id.tv_change_batch,this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attention;
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_change_batch){
            // Empties the shared adapter and redraws before refresh, so the old batch disappears
            // while the new one loads.
            adapter.clear();
            adapter.notifyDataSetChanged();
            recommendList.refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadFavour runs even when the fragment isn't added; loadAttention waits for isAdded
        // because it builds its layout manager from getActivity(), which is null when detached.
        loadFavour();
        if(isAdded()) {
            loadAttention();
        }
    }
}
