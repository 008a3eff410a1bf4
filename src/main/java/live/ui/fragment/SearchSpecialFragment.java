/*
 * Lists special results for a keyword, with the "Type" argument choosing which isUsing value is
 * sent. initData configures a single ListParams and adapter; a NetEntity tagged with
 * FindBaseActivity.TAG supplies the keyword and triggers reloadData. Item clicks open
 * VideoPlayerActivity with the item's id, and the first page's result count is reported to
 * FindBaseActivity.
 */
package live.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.PhoneUtils;

import com.welnetra.common.api.ApiClient;
import commonbase.ui.fragment.BaseFragment;
import com.welnetra.common.widget.EmptyLayout.EmptyType;
import com.welnetra.common.widget.universallist.config.ListParams;
import commonbase.widget.universallist.UniversalListView;

import java.util.List;
import java.util.Map;

import live.R;
import live.adapter.SpecialAdapter;
import live.ui.activity.FindBaseActivity;
import live.ui.activity.VideoPlayerActivity;

public class SearchSpecialFragment extends BaseFragment
    implements AdapterView.OnItemClickListener, NetCallback {
    public static final String className = SearchSpecialFragment.class.getName();
    protected UniversalListView listView;

    public String keyWord;
    /**
     * Read from the "Type" argument and 0 when it is absent; it only changes the isUsing value
     * sent with the search.
     */
    private int type;

    private SpecialAdapter specialAdapter;
    private ListParams request;

    @Override protected int getLayoutId() {
        return R.layout.older_special_list;
    }

    @Override protected void initViews() {
        listView = viewUtils.getView(R.id.Common_LV);
    }

    /**
     * The endpoint, page key and adapter are set once here; each search only changes the
     * parameters.
     */
    @Override protected void initData() {
        Bundle bun = getArguments();
        if (bun != null) {
            type = bun.getInt("Type");
        }

        request = new ListParams();
        request.setCallbacks(new NetCallback[] { this });
        request.setTag(className);
        request.setPageKey("page");
        request.setEmptyType(EmptyType.NO_FIND);
        request.setEnableLoadMore(true);

        request.setUrl(ApiClient.getInstance().olderApi("special"));
        request.setDataKeys("data");
        specialAdapter = new SpecialAdapter(getActivity(), 1);
    }

    /**
     * Items without an "id" are ignored; otherwise the id is passed under "intent_string" to
     * VideoPlayerActivity.
     */
    @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (PhoneUtils.isEmpty(
            MapUtils.getString(specialAdapter.getItem(i), "id"))) {
            return;
        }
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class).putExtra(
            "intent_string",
            MapUtils.getString(specialAdapter.getItem(i), "id"));
        startActivity(intent);
    }

    private void reloadData() {
        // Type 0 sends "2" and every other type sends "1".
        String isUsing = "";
        if (type == 0) {
            isUsing = "2";
        } else {
            isUsing = "1";
        }
        request.setParams(ApiClient.getInstance().buildSpecialParams(isUsing, keyWord));
        specialAdapter.setKeyWord(keyWord);
        // The adapter is cleared before setup, so a new keyword replaces the earlier results
        // instead of adding to them.
        specialAdapter.reset();
        listView.setup(request, specialAdapter);
    }

    @Override public void onNetEntity(NetEntity entity) {
        super.onNetEntity(entity);
        // Only entities from FindBaseActivity carry a keyword; any other entity goes to the
        // superclass only.
        if (FindBaseActivity.TAG.equals(entity.getTaskId())) {
            keyWord = (String) entity.getResultMap().get("keyWord");
            reloadData();
        }
    }

    @Override public void onNetResult(NetEntity entity) {
        ApiClient.getInstance().handleResult(entity, result -> {
            if (result == ResultCode.SUCCESS) {
                // Counts are reported only for page 1: the "data" size on success (0 when null)
                // and 0 on failure.
                if (listView.page == 1) {
                    List<Map<String, String>> data =
                        MapUtils.getList(entity.getResultMap(), "data");
                    ((FindBaseActivity) getActivity()).updateTabPosition(className,
                        data != null ? data.size() : 0);
                }
            } else if (listView.page == 1) {
                ((FindBaseActivity) getActivity()).updateTabPosition(className, 0);
            }
        });
    }
}
