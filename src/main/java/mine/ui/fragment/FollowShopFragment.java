/*
 * Lists shops for a user in a paged list, built like FollowManFragment: same layout and
 * "my_fans_follow" endpoint, but with "2" as the last request argument, rows read from
 * "seller_list", and the adapter in mode 2. The user id comes from the "intent_string" argument
 * or, when that is missing or empty, from the logged-in account. Tapping a row opens its
 * "seller_url" in the in-app browser. onActivityResult reruns initData, rebuilding the request and
 * adapter, when request code 1 returns RESULT_OK.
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
import com.welnetra.common.ui.activity.BrowserActivity;
import commonbase.ui.fragment.BaseFragment;
import com.welnetra.common.widget.universallist.config.ListParams;
import commonbase.widget.universallist.UniversalListView;

import java.util.Map;

import mine.R;
import mine.adapter.FansAdapter;

public class FollowShopFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = FollowManFragment.class.getName();
    private UniversalListView listView;
    private FansAdapter adapter;

    private Map<String, Object> clickedItem;
    private String userId;

    @Override
    protected int getLayoutId() {
        // Reuses the follow-user layout, so the list view is again found as follow_list.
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

        // The account's id is turned into text by concatenation; once userId is set, later
        // initData calls keep it.
        if (TextUtils.isEmpty(userId)) {

            userId = AccountManager.getInstance().getUserId() + "";
        }

        ListParams request = new ListParams();
        request.setUrl(ApiClient.getInstance().olderApi("my_fans_follow"));
        request.setParams(ApiClient.getInstance().getFansFollowParams(userId, "1", "2"));
        request.setTag(TAG);
        request.setPaging(true);
        request.setPageKey("page");
        request.setDataKeys(new String[]{"seller_list"});

        // Mode 2 together with the "seller_list" key matches how FollowManFragment uses mode 1
        // with "follow_list".
        adapter = new FansAdapter(getContext(), TAG, 2);

        listView.setup(request, adapter);
        listView.getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        clickedItem = adapter.getItem(position);

        // Positions without a row map are skipped; otherwise the row's "seller_url" is passed to
        // the browser as its "intent_string" extra.
        if (clickedItem != null) {

            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", MapUtils.getString(clickedItem, "seller_url"));
            // Started without a request code, so closing the browser does not trigger
            // onActivityResult here.
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only for request code 1 with RESULT_OK; any other result leaves the list
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {

            initData();
        }
    }

}
