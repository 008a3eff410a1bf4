/*
 * Shows the videos to choose from in a two-column grid with pull-to-refresh. The shared list
 * widget loads them from the "video_list" endpoint with the current token. It pages with the
 * "page" key and reads items from "data".
 */
package mall.ui.activity;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.welnetra.common.api.ApiClient;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout.EmptyType;
import commonbase.widget.NavBarType;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import mall.R;
import mall.adapter.VideoListAdapter;

public class SelectVideoActivity extends BaseActivity {
    /**
     * Passed to the list as its request tag.
     */
    private static final String TAG=SelectVideoActivity.class.getName();
    private CommonNavBar navBar;
    private UniversalRVWithPullToRefresh recyclerView;
    @Override
    protected int setContentById() {
        return R.layout.activity_select_video;
    }

    @Override
    protected void initView() {
        navBar= (CommonNavBar) viewUtils.getView(R.id.draftsNavBar);
        navBar.setTitle(getString(R.string.Choose_the_video));
        navBar.setType(NavBarType.DEFAULTWHITE);
        recyclerView=(UniversalRVWithPullToRefresh)viewUtils.getView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        ListParams listParams=new ListParams();
        listParams.setEmptyType(EmptyType.NO_LIST_DATA);
        listParams.setToken(ApiClient.getInstance().getToken());
        // Uses olderApi to build the full endpoint URL from the "video_list" name.
        listParams.setUrl(ApiClient.getInstance().olderApi("video_list"));
        listParams.setDataKeys("data");
        VideoListAdapter adapter=new VideoListAdapter(this);
        listParams.setTag(TAG);
        listParams.setRefreshEnabled(true);
        listParams.setPageKey("page");
        // Binds the parameters, adapter and two-column layout at once. recyclerView must already
        // be bound by initView.
        recyclerView.bindAdapterWithLayout(listParams,adapter,new GridLayoutManager(this,2));
    }
    @Override
    public void onClick(View v) {

    }
}
