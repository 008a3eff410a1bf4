/*
 * Lists the user's draft videos in CommonListActivity's paged list. initData builds a ListParams
 * for the "video_byuser" API, filtered by status and paged by "page", and hands it to the list
 * view with a VideoListAdapter. initView sets up the nav bar and sends item clicks to this
 * activity. A tapped draft's map is reshaped into the keys the publish screen reads and passed to
 * PublishActivity.
 */
package mine.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.widget.universallist.config.ListParams;

import java.util.HashMap;
import java.util.Map;

import commonbase.ui.activity.CommonListActivity;
import commonbase.widget.NavBarType;
import live.ui.activity.PublishActivity;
import mine.R;
import mine.adapter.VideoListAdapter;

/**
 * The user's short-video drafts (what the publish screen keeps through VideoPublisher, status "0");
 * one tapped opens the publish screen on it (SAVE_LOCAL: it is changed or sent, not added again).
 */
public class DraftsActivity extends CommonListActivity implements AdapterView.OnItemClickListener {

    /**
     * The class's full name, used as the request's tag.
     */
    public static final String TAG = DraftsActivity.class.getName();
    private VideoListAdapter adapter;

    @Override
    protected void initView() {
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setTitle(getString(R.string.Drafts));
        navBar.setOnNavBarClick(position -> finish());
        listView.getListView().setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        ListParams request = new ListParams();
        request.setUrl(ApiClient.getInstance().olderApi("video_byuser"));
        request.setParams(ApiClient.getInstance().getVideoListParams("2", true));
        request.getRequestMap().put("status", "0");
        request.setTag(TAG);
        request.setPageKey("page");
        // Rows are read from the answer's "data" key.
        request.setDataKeys("data");
        // false makes a non-live list, so each row's action button stays hidden.
        adapter = new VideoListAdapter(this, false);
        listView.setup(request, adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> draft = adapter.getItem(position);
        // Renames the fields for the publish screen: "id" becomes "_id", "url" becomes
        // "localVideoPath", "cover" becomes "localCoverPath", and "title" keeps its name. A
        // HashMap is used because putExtra needs a Serializable value.
        HashMap<String, Object> video = new HashMap<>();
        video.put("_id", MapUtils.getString(draft, "id"));
        video.put("title", MapUtils.getString(draft, "title"));
        video.put("localVideoPath", MapUtils.getString(draft, "url"));
        video.put("localCoverPath", MapUtils.getString(draft, "cover"));
        startActivity(new Intent(this, PublishActivity.class).putExtra("intent_string", video).putExtra("SAVE_LOCAL", true));
    }
}
