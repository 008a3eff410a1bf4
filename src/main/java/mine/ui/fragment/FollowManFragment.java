/*
 * Fills a paged list with rows read from the "follow_list" key of the "my_fans_follow" endpoint,
 * for the user id passed in the arguments or, failing that, the logged-in account. Tapping a row
 * opens that row's personal home page with request code 1. When that page returns RESULT_OK,
 * initData runs again: it builds a new request and adapter and sets up the list again.
 */
package mine.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.norbenia.projectframe.util.MapUtils;

import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import commonbase.ui.fragment.BaseFragment;
import com.welnetra.common.widget.universallist.config.ListParams;
import commonbase.widget.universallist.UniversalListView;

import java.util.Map;

import mine.R;
import mine.adapter.FansAdapter;
import mine.ui.activity.PersonalHomePageActivity;

public class FollowManFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = FollowManFragment.class.getName();
    private UniversalListView listView;
    private FansAdapter adapter;

    /**
     * Row map of the most recent tap; kept in a field but only read inside onItemClick.
     */
    private Map<String ,Object> clickedItem;

    private String userId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_follow_man;
    }

    @Override
    protected void initView() {

        listView = (UniversalListView) viewUtils.getView(R.id.follow_list);
    }

    @Override
    protected void initData() {

        Bundle bundle = getArguments();
        if (bundle != null) {

            userId = bundle.getString("intent_string");
        }

        // The account fallback runs when the argument is missing or empty. Concatenating with ""
        // turns the id into text, e.g. 42 becomes "42". Because userId is a field, a later
        // initData call keeps the value already set.
        if (TextUtils.isEmpty(userId)) {

            userId = AccountManager.getInstance().getUserId() + "";
        }

        ListParams request = new ListParams();
        request.setUrl(ApiClient.getInstance().olderApi("my_fans_follow"));
        // Same endpoint as FollowShopFragment but with "1" as the last argument; that fragment
        // passes "2" and reads "seller_list" instead.
        request.setParams(ApiClient.getInstance().getFansFollowParams(userId, "1", "1"));
        request.setTag(TAG);
        request.setPaging(true);
        request.setPageKey("page");
        request.setDataKeys(new CharSequence[]{"follow_list"});

        adapter = new FansAdapter(getContext(), TAG, 1);

        listView.setup(request, adapter);
        listView.getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // A position with no row map gives null, and the tap is ignored.
        clickedItem = adapter.getItem(position);

        if (clickedItem != null) {

            Intent intent = new Intent(getActivity(), PersonalHomePageActivity.class);
            intent.putExtra("intent_string", MapUtils.getString(clickedItem, "user_id"));
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 1) {

            // Rebuilding replaces the adapter and listener, so the list shows fresh server data
            // after the home page reports a change.
            initData();
        }
    }

}
