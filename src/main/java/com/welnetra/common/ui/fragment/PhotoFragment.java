/*
 * Shows one camera's photos in a four-column grid grouped under date headers, and fetches them
 * page by page through a pull-to-refresh list. initViews reads the CameraBean from the host
 * activity's intent and sets up the list view. initData calls setupList, which builds the adapter,
 * the grid layout and the ListParams and binds them to the list. lazyLoad then starts a refresh,
 * so it relies on setupList having run first. Each page's response becomes a flat list of header
 * maps and photo maps, told apart by the "mIsHead" value "1" or "2". Tapping a photo opens
 * PhotosActivity.
 */
package com.welnetra.common.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.holder.recycler.MultiItemTypeSupport;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.PhotoTimelineAdapter;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.ui.activity.PhotosActivity;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoFragment extends BaseFragment {

    private PhotoTimelineAdapter photoAdapter;
    private UniversalRVWithPullToRefresh recyclerView;
    private GridLayoutManager gridLayoutManager;
    private ListParams listLoader;    //列表加载器

    /**
     * Camera passed in by the host activity under "intent_bean". Its camera id scopes the photo
     * query, and the bean is forwarded to PhotosActivity on a tap.
     */
    private CameraBean intentBean;    //意图对象

    @Override
    protected void initViews() {

        // Must be read here, before setupList, because setupList uses its camera id to build the
        // query.
        intentBean = (CameraBean) getActivity().getIntent().getSerializableExtra("intent_bean");

        recyclerView = (UniversalRVWithPullToRefresh) viewHolder.getView(R.id.recycle_view);
        recyclerView.setISFirstDeal(false);
        recyclerView.setLoadEnabled(true);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Starts the first fetch through the ListParams and adapter that setupList bound.
        recyclerView.startRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.photo_fragment;
    }

    /**
     * 初始化多布局时间轴
     */
    private void setupList() {
        photoAdapter = new PhotoTimelineAdapter(getActivity(), new MultiItemTypeSupport<Map<String, Object>>() {
            @Override
            public int getLayoutId(int i) {
                // View type 1 uses the header layout, and every other type uses the content
                // layout.
                return 1 == i ? R.layout.rv_header_layout : R.layout.rv_content_layout;
            }

            @Override
            public int getItemType(int i, Map<String, Object> map) {
                // The type is parsed from the "mIsHead" string that the result handler writes into
                // every map: "1" for headers and "2" for photos.
                return Integer.valueOf((String) map.get("mIsHead"));
            }
        });

        gridLayoutManager = new GridLayoutManager(getActivity(), 4);// 一排四个item , 多布局时头为整排
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // A header spans all four columns, so each date starts a new row. A photo takes a
                // single column.
                return 1 == photoAdapter.getItemViewType(i) ? 4 : 1;   // 此处仅需一个返回值，例如时header返回4（充满）， item返回1（平分）
            }
        });

        listLoader = new ListParams();
        listLoader.setEmptyStyle(EmptyLayout.EmptyType.NO_RECORD);
        listLoader.setMessage(ApiClient.getInstance().mediaUrl);
        listLoader.setExtras(ApiClient.getInstance().buildSensorQuery(intentBean.getCameraId(), null));
        listLoader.setTexts("data");
        listLoader.setTitle("PhotoFragment");
        listLoader.setHint("page");

        // Runs for each page response. Only a SUCCESS result changes the adapter, and a missing or
        // empty "data" list leaves it as it is.
        listLoader.setOptions(entity -> ApiClient.getInstance().deliverResult(entity, resultCode -> {
            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                List<Map<String, Object>> list = MapUtils.getList(entity.getResultMap(), "data");
                if (null == list || list.isEmpty()) return;
                List<Map<String, Object>> ll = new ArrayList<>();

                // Builds ll by putting a header map before a photo whenever that photo's
                // create_time, formatted as yyyy-MM-dd, differs from the previous item's. Example:
                // page 1 holding two photos from day A and one from day B gives [header A, p1, p2,
                // header B, p3].
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> map = list.get(i);
                    // Each server map is marked as a photo in place, before it is added after any
                    // header.
                    map.put("mIsHead", "2");
                    // On page 1, the first item clears the adapter, so a refresh replaces the old
                    // rows instead of appending to them. That item always gets a header.
                    if (1 == recyclerView.getPage() && 0 == i) {
                        photoAdapter.clear();
                        Map<String, Object> mapHead = new HashMap<>();
                        mapHead.put("create_time", list.get(i).get("create_time"));
                        mapHead.put("mIsHead", "1");
                        ll.add(mapHead);
                    } else {
                        if (0 == i) {
                            // On later pages, the first item is compared with the adapter's last
                            // row. That row is a photo, because each header in ll is followed by
                            // its photo. A day that continues across a page boundary therefore
                            // gets no second header.
                            Map<String, Object> pp = photoAdapter.getItems().get(photoAdapter.getItems().size() - 1);
                            if (!DateUtils.formatDate(((String) map.get("create_time")), "yyyy-MM-dd")
                                    .equals(DateUtils.formatDate(((String) pp.get("create_time")), "yyyy-MM-dd"))) {
                                Map<String, Object> mapHead = new HashMap<>();
                                mapHead.put("create_time", list.get(i).get("create_time"));
                                mapHead.put("mIsHead", "1");
                                ll.add(mapHead);
                            }
                        } else {
                            // Every item after the first is compared with the item just before it
                            // on the same page.
                            Map<String, Object> p = list.get(i - 1);
                            if (!DateUtils.formatDate(((String) map.get("create_time")), "yyyy-MM-dd")
                                    .equals(DateUtils.formatDate(((String) p.get("create_time")), "yyyy-MM-dd"))) {
                                Map<String, Object> mapHead = new HashMap<>();
                                mapHead.put("create_time", list.get(i).get("create_time"));
                                mapHead.put("mIsHead", "1");
                                ll.add(mapHead);
                            }
                        }
                    }

                    ll.add(map);
                }
                // The whole page is added in one call, after the loop.
                photoAdapter.addAll(ll);
            }

        }));

        recyclerView.bindAdapterWithLayout(listLoader, photoAdapter, gridLayoutManager);
        // Quick repeat taps are dropped by isFastClick. The tapped map is cast to Serializable so
        // that it can travel as the "ITEM_DATA" extra.
        photoAdapter.setPhotoClickListener(( int position, Map<String, Object> map) -> {
            if (AndroidUtils.isFastClick()) return;
            Intent intent1 = new Intent(getActivity(), PhotosActivity.class);
            intent1.putExtra("intent_bean", intentBean);
            intent1.putExtra("ITEM_DATA", (Serializable) map);
            startActivity(intent1);
        });
    }

    @Override
    protected void initData() {
        setupList();
    }
}
