/*
 * Searches users by keyword and shows the matches in a pull-to-refresh list using AnchorAdapter,
 * with this activity as its follow listener. initView finds the views and wires the keyboard
 * search action. initData then builds the ListParams with an empty keyword and binds it through
 * bindAdapterFlagged(..., false). Each search replaces the extras in that same ListParams and
 * passes it back through setParams.
 */
package com.selvomex.live.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.EditTextWithDel;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.selvomex.live.R;
import com.selvomex.live.adapter.AnchorAdapter;

public class SearchUserActivity extends BaseActivity implements AnchorAdapter.AnchorFollowListener {

    private static final String TAG = SearchUserActivity.class.getName();

    private EditTextWithDel searchEdit;
    protected UniversalRVWithPullToRefresh recycleView;

    private AnchorAdapter searchAdapter;
    private ListParams listConfig;

    @Override
    protected void initData() {
        searchAdapter = new AnchorAdapter(this);
        searchAdapter.setFollowListener(this);

        listConfig = new ListParams();
        listConfig.setMessage(ApiClient.getInstance().searchUserUrl);
        // Starts with buildAccountParams(""), the same builder the search action later fills with
        // the typed keyword.
        listConfig.setExtras(ApiClient.getInstance().buildAccountParams(""));
        listConfig.setTexts("data");
        listConfig.setTitle(TAG);
        // The footer is shown and "page" is given to setHint, whereas the product lists hide their
        // footer.
        listConfig.setShowFooter(true);
        listConfig.setHint("page");
        listConfig.setOptions(netEntity -> {
            // The loading dialog is dismissed before the result code is checked.
            DialogHelper.getInstance().dismissDialog();
            ApiClient.getInstance().deliverResult(netEntity, resultCode -> {
                switch (resultCode) {
                    case SUCCESS:
                        // A successful response with an empty data list shows a not-found toast;
                        // filling the list is left to the widget.
                        if (MapUtils.getList(netEntity.getResultMap(), "data").size() == 0) {
                            showToast("查询不到该用户信息！");
                        }
                        break;
                    default:
                        showToast(resultCode.getMessage());
                        break;
                }
            });
        });
        recycleView.bindAdapterFlagged(listConfig, searchAdapter, false);
    }

    @Override
    protected void initView() {
        ViewFinder.setOnClickListener(R.id.tv_cancel, this);
        recycleView = (UniversalRVWithPullToRefresh) ViewFinder.getView(R.id.recycle_list);
        searchEdit = (EditTextWithDel) ViewFinder.getView(R.id.search);
        // Focus goes to the search field as soon as the view is set up.
        searchEdit.requestFocus();
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            // Only IME_ACTION_SEARCH is handled; other actions return false, so the default
            // handling goes on.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String searchText = v.getText().toString().trim();
                // Input that is empty after trimming shows input_keyword_tips and returns false,
                // leaving the previous results in place.
                if (TextUtils.isEmpty(searchText)) {
                    showToast(getString(R.string.input_keyword_tips));
                    return false;
                }
                // Putting the new extras into the shared listConfig and handing it to setParams
                // reruns the request with the keyword; returning true marks the action as
                // consumed.
                listConfig.setExtras(ApiClient.getInstance().buildAccountParams(searchText));
                recycleView.setParams(listConfig);
                return true;
            }
            return false;
        });

    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_anchor;
    }

    @Override
    protected void setWindowStyle() {
        super.setWindowStyle();
        setStatusBarColor(com.welnetra.common.R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        // tv_cancel is the only view registered for clicks, and it closes the screen.
        if (v.getId() == R.id.tv_cancel) {
            finish();
        }
    }
}
