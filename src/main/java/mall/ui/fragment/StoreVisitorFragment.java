/*
 * One page of a store's visitor or follower list. The type and store id from the arguments choose
 * the endpoint: "get_visitor" for type 0 and "get_follow" for any other value. A pull-to-refresh
 * list then pages with the "page" key and reads rows under "data". Tapping a row opens a personal
 * home page, looked up by class name, with that row's "uid".
 */
package mall.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;

import com.welnetra.common.api.ApiClient;
import commonbase.ui.fragment.BaseFragment;
import com.welnetra.common.widget.EmptyLayout.EmptyType;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.Map;

import mall.R;
import mall.data.StoreVisitorAdapter;

public class StoreVisitorFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = StoreVisitorFragment.class.getName();

    private UniversalRVWithPullToRefresh visitorList;
    private StoreVisitorAdapter adapter;
    private Map<String, Object> selectedItem;

    private int type;
    private String storeId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_visitor;
    }

    @Override
    protected void initView() {
        visitorList = (UniversalRVWithPullToRefresh) viewUtils.getView(R.id.follow_list);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // Without arguments, type stays 0 and storeId stays null, so the visitor endpoint is used.
        if (bundle != null) {
            type = bundle.getInt("type");
            storeId = bundle.getString("intent_string");
            LogUtils.debug("storeId:    " + storeId);
            LogUtils.debug("type:" + type);
        }

        ListParams params = new ListParams();
        params.setEmptyType(EmptyType.NO_LIST_DATA);

        // The endpoint and the adapter mode are chosen together, so the list and its rows always
        // agree on visitor versus follower.
        if (type == 0) {
            params.setUrl(ApiClient.getInstance().olderApi("get_visitor"));
            params.setParams(ApiClient.getInstance().getStoreUserParams(storeId));
            params.setDataKeys(new CharSequence[]{"data"});
            adapter = new StoreVisitorAdapter(getActivity(), TAG, 0);
        } else {
            params.setUrl(ApiClient.getInstance().olderApi("get_follow"));
            params.setParams(ApiClient.getInstance().getStoreUserParams(storeId));
            params.setDataKeys(new CharSequence[]{"data"});
            adapter = new StoreVisitorAdapter(getActivity(), TAG, 1);
        }
        params.setTag(TAG);
        // Loading more is on: each further page sends the next value under "page".
        params.setLoadMore(true);
        params.setPageKey("page");
        visitorList.bindAdapter(params, adapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row map can be null; in that case nothing opens.
        selectedItem = adapter.getItemData(position);

        if (selectedItem != null) {
            try {
                // The target activity is looked up by class name at run time. If it is not
                // present, the exception is printed and the tap does nothing.
                Intent intent = new Intent(getActivity(), Class.forName("mine.ui.activity.PersonalHomePageActivity"));
                intent.putExtra("intent_string", MapUtils.getString(selectedItem, "uid"));
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code 1 calls initData again, which builds new list params and a
        // new adapter and rebinds them.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            initData();
        }
    }


}
