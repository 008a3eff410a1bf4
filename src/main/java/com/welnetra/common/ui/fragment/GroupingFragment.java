/*
 * Lists the user's groups in a pull-to-refresh view, seeding the adapter from the "data" list of
 * the cached session entity when one exists. A loading dialog is shown in initData and dismissed
 * in onGroupResult. The nav bar's left icon closes the main activity's side menu. Long-pressing a
 * group opens a delete confirmation for its group_id. The list is refreshed on every resume and on
 * every hidden-state change.
 */
package com.welnetra.common.ui.fragment;

import android.view.View;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.GroupingAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.base.ItemClickListener;
import com.welnetra.common.devicectrl.DeleteGroupDialog;
import com.welnetra.common.ui.activity.MainActivity;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.Map;

public class GroupingFragment extends BaseFragment implements CommonNavBar.OnNavBarClickListener, ItemClickListener, DeleteGroupDialog.Listener {
    public static final String TAG = GroupingFragment.class.getName();
    private UniversalRVWithPullToRefresh planList;
    private GroupingAdapter groupAdapter;

    /**
     * Created in initNavBar, so it exists only after initViews has run; onItemLongClick checks it
     * for null.
     */
    private DeleteGroupDialog presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_grouping;
    }

    @Override
    protected void initViews() {
        initNavBar();
        planList = viewHolder.getView(R.id.plan_list);
        groupAdapter = new GroupingAdapter(getActivity());
        groupAdapter.setItemListener(this);
    }

    @Override
    protected void initData() {
        // Shown before binding and dismissed in onGroupResult when the list response arrives.
        DialogHelper.getInstance().showLoadingDialog(getActivity());
        ListParams params = new ListParams();
        params.setEmptyStyle(EmptyLayout.EmptyType.NO_GROUP_DATA);
        params.setMessage(ApiClient.getInstance().groupListMessage);
        params.setExtras(ApiClient.getInstance().getUserParams());
        params.setTexts("data");
        params.setTitle(TAG);
        // The footer is turned off, and the params carry no paging hint.
        params.setShowFooter(false);
        params.setOptions(netEntity -> {
            GroupingFragment.this.onGroupResult(netEntity);
        });
        // With a cached session, its "data" rows are added to the adapter before binding, so
        // groups appear before the refresh returns.
        if (BaseContext.instance.getSessionEntity() != null) {
            ArrayList<Map<String, Object>> list = MapUtils.getList(BaseContext.instance.getSessionEntity().getResultMap(), "data");
            groupAdapter.addAll(list);
            planList.bindAdapter(params, groupAdapter);
        } else {
            planList.bindAdapter(params, groupAdapter);
        }

    }

    public void onGroupResult(NetEntity netEntity) {
        // The dialog is dismissed for every response, and again on success.
        DialogHelper.getInstance().dismissDialog();
        ApiClient.getInstance().handleResult(netEntity, resultCode -> {
            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                DialogHelper.getInstance().dismissDialog();
            }
        });
    }

    /**
     * 顶部导航栏相关
     */
    private void initNavBar() {
        CommonNavBar navBar = viewHolder.getView(R.id.navBar);
        navBar.setupTwoIconsAndTitle(R.drawable.home_title_left_btn,
                R.drawable.home_title_right_btn, getString(R.string.grouping));
        navBar.setOnNavBarClick(this);
        presenter = new DeleteGroupDialog(this);
    }

    @Override
    public void onNavBarClick(CommonNavBar.NavBarPosition position) {
        // The left icon assumes the host is MainActivity; the right icon has no action.
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            ((MainActivity) getActivity()).closeLeftMenu();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {

        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (presenter != null) {
            // Reads the row at the pressed position and passes its group_id, cast to String, to
            // the delete confirmation.
            Map<String, Object> map = groupAdapter.getItems().get(position);
            String groupId = (String) map.get("group_id");
            presenter.showDeleteConfirm(getActivity(), groupId);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes when the fragment is shown and also when it is hidden.
        planList.startRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        planList.startRefresh();
    }

}
