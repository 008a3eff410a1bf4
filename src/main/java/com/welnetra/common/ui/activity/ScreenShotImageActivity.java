/*
 * Shows a camera's screenshots in a two-column, paged grid with pull-to-refresh, a select mode for
 * bulk deletion, and a tap-through to a full-screen preview. initData sets up the list request
 * with the device id and a page parameter. Each response rebuilds screenShots, the list that is
 * handed to the preview. The nav bar's right text switches edit mode on and off. In onClick, the
 * select-all and delete controls drive the adapter's selection, and deletion goes through a
 * confirm dialog to deleteSelected, which on success leaves edit mode and refreshes. When the
 * preview returns RESULT_OK for request 200, the grid also refreshes.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.ScreenShotAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScreenShotImageActivity extends BaseActivity implements ScreenShotAdapter.OnScreenShotListener {

    public final static String TAG = ScreenShotImageActivity.class.getName();
    private CommonNavBar navBar;
    private UniversalRVWithPullToRefresh refreshList;
    private ScreenShotAdapter adapter;
    /**
     * Read from "intent_string". It is sent with the list request and the delete call, and is
     * forwarded to the preview.
     */
    private String deviceId = "";
    /**
     * Every loaded row across pages, kept as the ArrayList created here. onItemClick passes it
     * whole to the preview, together with a tapped position.
     */
    private List<Map<String, Object>> screenShots = new ArrayList<Map<String, Object>>();
    /**
     * isEditMode follows the right-text toggle; isAllSelected follows the select-all control and
     * is reset by exitEditMode and onSelectionChanged.
     */
    private boolean isEditMode;
    private boolean isAllSelected;

    @Override
    protected void initData() {
        deviceId = getIntent().getStringExtra("intent_string");
        ListParams mListParam = new ListParams();
        mListParam.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        mListParam.setMessage(ApiClient.getInstance().getCameraShotUrl);
        // The second argument is passed as an empty string; the device id alone scopes the
        // request.
        mListParam.setExtras(ApiClient.getInstance().buildMacVideoParams(deviceId, ""));
        // Rows are read from the "lists" key of the response; the options callback below reads the
        // same key.
        mListParam.setTexts("lists");
        adapter = new ScreenShotAdapter(this, this);
        mListParam.setTitle(TAG);
        mListParam.setShowFooter(true);
        mListParam.setHint("page");
        // Page 1 replaces the copy with the new rows. Later pages rebuild it from the adapter's
        // current items plus the new rows: 10 shown plus a page of 10 gives 20. stopPlayback
        // matches the registerMediaListener calls made before loading or refreshing.
        mListParam.setOptions((NetEntity entity) -> {
            stopPlayback();
            screenShots.clear();
            if (refreshList.recyclerView.getPage() == 1) {
                screenShots.addAll(MapUtils.getList(entity.getResultMap(), "lists"));
            } else {
                screenShots.addAll(adapter.getItems());
                screenShots.addAll(MapUtils.getList(entity.getResultMap(), "lists"));
            }
            // After 100 ms the right text becomes "choose" only if there are shots; with none it
            // is blank, so edit mode cannot be entered on an empty grid.
            new Handler().postDelayed(() -> {
                if (screenShots.size() <= 0) {
                    navBar.setRightText("");
                } else {
                    navBar.setRightText(getString(R.string.choose));
                }
            }, 100);
        });
        // Two columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        registerMediaListener();
        refreshList.bindAdapterWithLayout(mListParam, adapter, gridLayoutManager);
    }

    /**
     * Puts everything back to browse mode: both flags off, right text back to "choose", select-all
     * label reset, delete bar hidden, adapter selection cleared and the grid redrawn. It is called
     * both when the toggle turns off and after a successful delete.
     */
    private void exitEditMode() {
    isAllSelected = false;
    isEditMode = false;
    navBar.setRightText(getString(R.string.choose));
        viewFinder.setTextRes(R.id.all_tv, R.string.choose_all);
    viewFinder.setVisible(R.id.del_lay, false);
    adapter.setEditMode(false);
    adapter.setAllSelected(false);
    adapter.clearSelection();
    adapter.notifyDataSetChanged();
}
    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.screen_title));
        navBar.setOnNavBarClick((CommonNavBar.NavBarPosition position) -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                // Entering edit mode clears any earlier selection, so a new round always starts
                // with nothing ticked.
                isEditMode = !isEditMode;
                if (isEditMode) {
                    navBar.setRightText(getString(R.string.choose_cancel));
                    viewFinder.setVisible(R.id.del_lay, true);
                    adapter.setEditMode(true);
                    adapter.clearSelection();
                    adapter.setAllSelected(false);
                    adapter.notifyDataSetChanged();
                } else {
                    exitEditMode();
                }
            }
        });
        // initData relies on refreshList, so initView must run first.
        refreshList = (UniversalRVWithPullToRefresh) viewFinder.getView(R.id.recycleView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_screen_shot_image;
    }

    @Override
    protected void initWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void showDeleteConfirm() {
    // The selected count fills the confirm message. Only the RIGHT (confirm) button goes on to
    // delete.
    int count = adapter.getSelectedItems().size();
    DialogHelper.getInstance().showConfirmMessage(this, getString(R.string.del_screen_shot, count),
            getString(R.string.setting_sign_out_cancel),
            getString(R.string.setting_sign_out_sure), Boolean.FALSE, new DialogHelper.OnDialogButtonClickListener() {
                @Override
                public void onClick(DialogHelper.ButtonType type) {
                    if (type==DialogHelper.ButtonType.RIGHT) {
                    deleteSelected();
                }
    }
});
}
    /** Deletes the selected shots on the server; on success select mode ends and the grid loads again. */
    private void deleteSelected() {
        // On success, edit mode is exited and startRefresh reloads page 1, which replaces
        // screenShots through the options callback. On failure, edit mode and the selection stay,
        // so the delete can be tried again, and the server message is shown.
        registerMediaListener();
        ApiClient.getInstance().deleteCameraShots(TAG, deviceId, adapter.getSelectedIds(), entity ->
                ApiClient.getInstance().deliverResult(entity, code -> {
                    if (code == ApiResult.ResultCode.SUCCESS) {
                        exitEditMode();
                        refreshList.startRefresh();
                    } else {
                        stopPlayback();
                        ToastUtils.show(code.getMessage());
                    }
                }));
    }

    @Override
    public void onSelectionChanged() {
        // Keeps the delete label's count current. If the adapter is not in all-selected state and
        // fewer items are ticked than exist, the select-all label and flag go back to "choose
        // all". For example, with 5 items and 4 ticked, 5 > 4 triggers the reset.
        int size = adapter.getSelectedItems().size();
        viewFinder.setText(R.id.del_tv, getString(R.string.choose_del, size));
        if (!adapter.isAllSelected() && adapter.getItems().size() > size) {
            viewFinder.setTextRes(R.id.all_tv, R.string.choose_all);
            isAllSelected = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the request code used by onItemClick. RESULT_OK comes back from the preview only
        // after it deleted something.
        if (resultCode == RESULT_OK && requestCode == 200) {
            registerMediaListener();
            refreshList.startRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.all_tv) {
            // The first tap selects every item and switches the label to "cancel". The next tap
            // clears the selection and restores the label.
            isAllSelected = !isAllSelected;
        if (isAllSelected) {
            adapter.setAllSelected(true);
            adapter.notifyDataSetChanged();
            viewFinder.setTextRes(R.id.all_tv, R.string.choose_all_cancel);
        } else {
            viewFinder.setTextRes(R.id.all_tv, R.string.choose_all);
            adapter.setAllSelected(false);
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    } else if (v.getId()==R.id.del_tv) {
            // The selected ids come back as a string; an empty string means nothing is ticked, so
            // a hint is shown instead of the dialog.
            if (adapter.getSelectedIds().length() == 0) {
                ToastUtils.show(getString(R.string.del_image));
        } else {
            showDeleteConfirm();
        }
    }
    }

    @Override
    public void onItemClick(Map<String, Object> item, int position) {
        LogUtils.info(TAG, "posotion=" +position);
        Intent intent = new Intent(this, ScreenShotPreviewActivity.class);
        intent.putExtra("intent_int", position);
        // The cast holds because the field always refers to the ArrayList created at its
        // declaration. The position is an index into this same list.
        intent.putExtra("intent_bean", (Serializable) screenShots);
        intent.putExtra("intent_string", deviceId);
        startActivityForResult(intent, 200);
    }
}
