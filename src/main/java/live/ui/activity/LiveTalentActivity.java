/*
 * Lists videos in one of two paged modes, chosen by the int extra "intent_string", and opens the
 * player for a tapped row. Mode 1 is the default when the extra is absent and loads the
 * "expert_video" endpoint. Mode 2 loads "popular_video" and changes the title.
 */
package live.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.PhoneUtils;

import com.welnetra.common.api.ApiClient;
import commonbase.ui.activity.CommonListActivity;
import commonbase.widget.NavBarType;
import com.welnetra.common.widget.universallist.config.ListParams;

import java.util.Map;

import live.R;
import live.adapter.TalentListAdapter;

public class LiveTalentActivity extends CommonListActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = LiveTalentActivity.class.getName();
    private TalentListAdapter adapter;
    private int talentType;

    @Override
    protected void initView() {
        navBar.setTitle(getString(R.string.Live_talent));
        navBar.setType(NavBarType.DEFAULTWHITE);    //导航条
        navBar.setOnNavBarClick(null);

    }

    @Override
    protected void initData() {
        // Any value other than 1 or 2 leaves adapter null and leaves the request without URL,
        // params or data keys before listView.setup runs.
        talentType = this.getIntent().getIntExtra("intent_string", 1);
        ListParams request = new ListParams();
        request.setTag(TAG);
        request.setPageKey("page");
        request.setPagingEnabled(true);

        if (talentType == 1) {
            request.setParams(ApiClient.getInstance().getTalentListParams());
            request.setUrl(ApiClient.getInstance().olderApi("expert_video"));
            // The two endpoints put their rows under different keys, "list" here and "video_list"
            // below, so the data keys must match the chosen URL.
            request.setDataKeys(new String[]{"list"});
            adapter = new TalentListAdapter(this, 1);
        } else if (talentType == 2) {
            request.setParams(ApiClient.getInstance().getPopularListParams("10"));
            request.setUrl(ApiClient.getInstance().olderApi("popular_video"));
            request.setDataKeys(new String[]{"video_list"});
            navBar.setTitle(getString(R.string.More_and_more_popular));
            adapter = new TalentListAdapter(this);
        }

        listView.setup(request, adapter);
        listView.getListView().setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // Each row is read as a Map. A row whose "id" is empty is ignored; otherwise that id is
        // passed to VideoPlayerActivity under "intent_string".
        if (PhoneUtils.isEmpty(MapUtils.getString((Map) adapter.getItem(position),"id"))) {
            return;
        }
        startActivity(new Intent(this, VideoPlayerActivity.class)
                .putExtra("intent_string", MapUtils.getString((Map) adapter.getItem(position),"id")));

    }
}
