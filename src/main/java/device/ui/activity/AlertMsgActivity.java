/*
 * Shows the signed-in user's alert messages as a paged list that can be filtered by camera from a
 * drop-down popup, with an edit mode for bulk delete and mark-as-read. requestAlerts sets the page
 * number and asks ApiClient for one page. onNetResult then replaces the adapter's data on page 1
 * or appends to it on later pages, fills the camera popup when the camera list was requested, and
 * records the unread and total counts. macId, pageIndex and needMacList are shared by the popup,
 * the refresh and load-more callbacks, and the result handler. Tapping a row outside edit mode
 * opens its detail screen and marks it read on the server.
 */
package device.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.DeviceNotifier;
import com.norbenia.projectframe.util.ToastUtils;

import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.DialogHelper.ButtonType;
import android.widget.AdapterView.OnItemClickListener;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.NativeListView.LoadListener;
import com.welnetra.common.widget.universallist.view.NativeListView;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;
import com.welnetra.common.widget.EmptyLayout.EmptyType;

import device.R;
import device.adapter.AlertMsgAdapter;
import device.adapter.MacListAdapter;
import device.adapter.OnSelectChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import commonbase.widget.NavBarType;

/**
 * 告警消息列表
 */
public class AlertMsgActivity extends BaseActivity {

    /**
     * 适配器,用于绑定数据
     */
    protected AlertMsgAdapter adapter;

    protected CommonNavBar navBar;
    protected NativeListView listView;
    View bottomLayout;
    /**
     * 当前选中数量
     */
    int selectedCount;
    TextView markReadTv, deleteTv;

    /**
     * Mirrors the adapter's readAll flag from onReadStateChanged; here it only picks the colour of
     * the mark-read button.
     */
    boolean allSelected = true;

    /**
     * 1-based page number sent with each request: reset to 1 on refresh, raised by load-more, and
     * stepped back when a load-more fails.
     */
    private int pageIndex = 1;
    private TextView selectAllTv;
    private TextView dropTv;
    private PopupWindow popupWindow;
    private MacListAdapter macAdapter;
    /**
     * Holds only the items of the latest response, not the whole list; an empty last page makes
     * the next load-more end without sending a request.
     */
    private ArrayList<Map<String, Object>> alertList;
    private int totalCount;/*总消息数*/
    /**
     * Camera filter sent with each request; empty for the all-cameras entry. Only picking a
     * different camera in the popup changes it.
     */
    private String macId = "";
    private Map<String, Object> allMacItem;/*”所有摄像头“*/
    /**
     * Whether the next response should rebuild the camera drop-down. Every requestAlerts call sets
     * it, and both refresh and onNetResult read it.
     */
    boolean needMacList;
    private int unreadCount;
    public static final String CLASS_NAME = AlertMsgActivity.class.getName();
    private EmptyLayout emptyLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alert_msg;
    }

    @Override
    protected void initView() {
        listView = (NativeListView) viewHolder.getView(R.id.Common_LV);
        listView.setNoMoreData(true);

        adapter = new AlertMsgAdapter(this);
        emptyLayout = (EmptyLayout) viewHolder.getView(R.id.emptyLayout);
        // Tapping the empty view retries page 1 and reloads the camera list too.
        emptyLayout.setOnClickLinsener(() -> requestAlerts(false, true));
        navBar = (CommonNavBar) viewHolder.getView(R.id.Device_NavBar);
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setTitle(getString(R.string.AlertDetailActivity_text_03));
        navBar.setRightText(getString(R.string.tips_edit));
        navBar.getViewHolder().setVisible(R.id.NavBar_RightText, true);
        navBar.setLeftRightTextColor(R.color.color_07);

        // The right text toggles edit mode only when isEditable allows it. Entering edit mode
        // shows the bottom bar, puts the adapter into selection mode and turns off pull-to-refresh
        // so the list cannot reload under a selection; Cancel reverses all three.
        navBar.setOnNavBarClick(action -> {
            if (action == NavBarPosition.RIGHT_TEXT && isEditable()) {
                // 编辑
                if (bottomLayout.getVisibility() == View.GONE) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    navBar.setRightText(getString(R.string.tips_cancel));
                    adapter.setEditMode(true);
                    listView.setPullToRefresh(false);

                } else {// 取消
                    bottomLayout.setVisibility(View.GONE);
                    navBar.setRightText(getString(R.string.tips_edit));
                    adapter.setEditMode(false);
                    listView.setPullToRefresh(true);
                }


            } else if (action == NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });

        initPopup();

        // Assigned after the nav bar listener is registered; the listener reads it only on a
        // click, after initView has finished.
        bottomLayout = viewHolder.getView(R.id.BottomBtnLayout);

        selectAllTv = (TextView) viewHolder.getView(R.id.mSelectAll);
        deleteTv = (TextView) viewHolder.getView(R.id.mDelete);
        markReadTv = (TextView) viewHolder.getView(R.id.mMarkRead);

        selectAllTv.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
        markReadTv.setOnClickListener(this);


        // The adapter reports selection changes here. With count 3 the delete button shows the
        // delete label followed by （3) in the selected colour; with 0 it shows the bare label in
        // the unselected colour. onClick checks selectedCount before deleting or marking read.
        adapter.setOnSelectChangeListener(new OnSelectChangeListener() {
            @Override
            public void onSelectedCountChanged(int count) {
                AlertMsgActivity.this.selectedCount = count;
                int color = selectedCount == 0 ? R.color.alert_bottom_unselected_txt : R.color.alert_bottom_selected_txt;
                String txt = count == 0 ? getString(R.string.Common_Btn_Delete) : getString(R.string.Common_Btn_Delete) + "（" + count + ")";
                deleteTv.setTextColor(getResources().getColor(color));
                deleteTv.setText(txt);
            }

            @Override
            public void onReadStateChanged(boolean readAll) {
                allSelected = readAll;
                int color = !allSelected ? R.color.alert_bottom_unselected_txt : R.color.alert_bottom_selected_txt;
                markReadTv.setTextColor(getResources().getColor(color));
            }
        });

    }

    /**
     * 当列表视图adapt数量为空,返回false,不能编辑
     * 当点击选择摄像头的展开列表时,返回false,不能编辑
     */
    private boolean isEditable() {
        return !popupWindow.isShowing() && adapter.getDataList().size() > 0;
    }

    /**
     * Builds the camera drop-down once; onNetResult fills its list later. Picking a row updates
     * the drop-down label and reloads page 1 only when the chosen mac_id differs from the current
     * macId, and that reload does not fetch the camera list again.
     */
    private void initPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.mListView);
        // Tapping the popup's background area closes it.
        view.findViewById(R.id.mBackground).setOnClickListener(v -> popupWindow.dismiss());
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so the popup can be dismissed by touches outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        macAdapter = new MacListAdapter(this);
        listView.setAdapter(macAdapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            macAdapter.setSelectedPosition(position);
            Map tempMap = (Map) macAdapter.getItem(position);
            dropTv.setText(tempMap.get("mac_name").toString());
            popupWindow.dismiss();
            String tempMacId = tempMap.get("mac_id").toString();
            if (!macId.equals(tempMacId)) {
                macId = tempMacId;
                needMacList = false;
                requestAlerts(false, needMacList);
            }
        });
        // However the popup closes, the arrow icon goes back to the down arrow.
        popupWindow.setOnDismissListener(() -> dropTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.warn_icon_arrows, 0));

        dropTv = (TextView) viewHolder.getView(R.id.mDropTv);
        // Taps on the drop-down are ignored in edit mode, and isEditable refuses edit mode while
        // the popup is open, which keeps the two apart.
        dropTv.setOnClickListener(v -> {
            if (!adapter.isEditMode()) {
                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(dropTv);
                } else {
                    popupWindow.dismiss();
                }
                // Evaluated after the show or dismiss call, so the arrow matches the new state: up
                // while open, down while closed.
                dropTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, popupWindow.isShowing() ? R.drawable.warn_icon_arrows_up : R.drawable.warn_icon_arrows, 0);
            }
        });
    }

    @Override
    protected void initData() {
        // The first load asks for page 1 together with the camera list.
        requestAlerts(false, true);
        listView.setup(adapter, new LoadListener() {
            @Override
            public void refresh() {
                // Pull-to-refresh reloads page 1 and reuses the current needMacList, so it fetches
                // cameras again only if the last request did.
                requestAlerts(false, needMacList);
            }

            @Override
            public void loadMore() {
                // Load-more asks for the next page and does not rebuild the camera list.
                requestAlerts(true, false);
            }
        });
        listView.getListView().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap only toggles the row's selection; otherwise it opens the
                // detail page.
                if (adapter.isEditMode()) adapter.toggle(position);
                if (!adapter.isEditMode()) {
                    // Remembered so onActivityResult can recolour this row when the detail page
                    // returns result code 8.
                    pendingPos = position;
                    final HashMap<String, Object> map = (HashMap<String, Object>) adapter.getItem(position);
                    final String alertId = map.get("id").toString();
                    AlertMsgActivity.this.openDetail(map, alertId);
                    // The read mark goes to the server while the detail page opens. On success the
                    // row is marked read locally and the bottom bar is hidden; on failure the
                    // server message is shown.
                    ApiClient.getInstance().markAlertRead("markReadPos", alertId, netEntity -> ApiClient.getInstance().handleResult(netEntity, resultCode -> {
                        if (resultCode == ResultCode.SUCCESS) {
                            adapter.markItemRead(position);
                            bottomLayout.setVisibility(View.GONE);
                        } else {
                            ToastUtils.show(resultCode.getMessage());
                        }
                    }));
                }
            }
        });
        listView.getListView().setDivider(getResources().getDrawable(R.drawable.list_divider));
        listView.getListView().setDividerHeight(1);
        listView.setNoMoreData(true);
        // Extra first entry of the camera list; choosing it sets macId to empty, which clears the
        // filter.
        allMacItem = new HashMap<>();
        allMacItem.put("mac_id", "");
        allMacItem.put("mac_name", "所有摄像头");
    }

    /**
     * @param getNextPage  是否下一页数据
     * @param requiredList 返回的数据是否要包含摄像头链表
     */
    private void requestAlerts(boolean getNextPage, boolean requiredList) {
        if (AccountManager.getInstance().isLogin()) {
            this.needMacList = requiredList;
            // A load-more after an empty page, or before any response, only stops the spinner. No
            // request is sent and pageIndex stays the same.
            if (getNextPage && (alertList == null || alertList.size() <= 0)) {
                listView.onLoadMoreComplete();
            } else {
                // Example: on page 2, load-more requests page 3, while any refresh goes back to
                // page 1.
                pageIndex = !getNextPage ? 1 : pageIndex + 1;
                // The response arrives in onNetResult, which reads pageIndex to decide whether to
                // replace the rows or append to them.
                ApiClient.getInstance().getAlertMsgList(CLASS_NAME, String.valueOf(pageIndex), macId, this::onNetResult);
            }
        } else {
            // When logged out, no request is made and the empty view invites a tap, which calls
            // requestAlerts again.
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setType(EmptyType.NO_ALERT_INFO_CLICK); emptyLayout.setText(getString(R.string.AlertDetailActivity_text_04));
        }
    }

    @Override
    public void onNetResult(NetEntity entity) {
        ApiClient.getInstance().handleResult(entity, resultCode -> {
            if (resultCode == ResultCode.SUCCESS) {
                // 获取数据
                alertList = MapUtils.getList(entity.getResultMap(), "videos");
                // Provisional: an empty page means no more data. This is replaced below when the
                // response supplies a total.
                listView.setNoMoreData(alertList.size() <= 0);
                // 如果没消息显示空
                if (pageIndex == 1) {
                    // Page 1 replaces the list, so old rows and any selection are cleared before
                    // the new rows are added.
                    adapter.clearData();
                    adapter.clearSelection();
                    if (alertList.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setType(EmptyType.NO_ALERT_INFO_CLICK); emptyLayout.setText(getString(R.string.AlertDetailActivity_text_04));

                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }

                }
                adapter.addData(alertList);
                //如果是第一次要摄像头链表，则从返回结果中加载摄像头list到下拉列表
                ArrayList<Map<String, Object>> macItemList = MapUtils.getList(entity.getResultMap(), "mac_list");
                if (needMacList) {
                    // The all-cameras entry is inserted at position 0 so it heads the drop-down.
                    macItemList.add(0, allMacItem);
                    macAdapter.setData(macItemList);
                }
                String noReadString = MapUtils.getString(entity.getResultMap(), "unread");
                String totalString = MapUtils.getString(entity.getResultMap(), "total");


                // When a total is present, no-more-data is set only when the total equals the
                // adapter count minus one. For example, total 20 with count 21 stops load-more,
                // while count 11 keeps it.
                if (!TextUtils.isEmpty(totalString)) {
                    totalCount = Integer.valueOf(totalString);
                    this.listView.setNoMoreData(totalCount == (adapter.getCount() - 1));
                }
                // An empty unread value keeps the previous count, which onPause saves.
                if (!TextUtils.isEmpty(noReadString)) {
                    unreadCount = Integer.valueOf(noReadString);
                }
                // A first-page response ends the refresh spinner; a later page ends the load-more
                // spinner.
                if (pageIndex == 1) {
                    listView.onRefreshComplete();
                } else {
                    listView.onLoadMoreComplete();
                }
            } else {

                ToastUtils.show(resultCode.getMessage());

                // On failure the refresh indicator is ended; a failed load-more also ends its
                // spinner and steps the page number back.
                listView.onRefreshComplete();
                // Example: a failed request for page 3 sets pageIndex back to 2, so the next
                // load-more asks for page 3 again.
                if (pageIndex > 1) {
                    pageIndex--;
                    listView.onLoadMoreComplete();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mSelectAll) {
            // Switches between selecting every row and none, based on the adapter's current state.
            adapter.setAllSelected(!adapter.isAllSelected());
        } else if (v.getId() == R.id.mDelete) {
            if (selectedCount == 0) {
                // do nothing

            } else {
                // Delete goes through a confirmation dialog first; mark-as-read below does not.
                confirmDelete();
            }
        } else if (v.getId() == R.id.mMarkRead) {
            // 标记已读
            if (selectedCount == 0) {
                // do nothing

            } else {
                markAsRead();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the last unread count received, under the key "unread", each time the screen
        // pauses.
        DeviceNotifier.getInstance(this).putInt("unread", unreadCount);
    }

    /**
     * 标记为已读
     */
    private void markAsRead() {
        showLoading();
        // The ids come from the adapter's current selection as one string; when it is empty,
        // nothing is sent.
        final String ids = adapter.getSelectedIds();
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        ApiClient.getInstance().markAlertRead("markRead", ids, libEntity -> ApiClient.getInstance().handleResult(libEntity, resultCode -> {
            dismissLoading();
            if (resultCode == ResultCode.SUCCESS) {
                // On success the selection is marked read locally and edit mode is fully exited,
                // the same way as the Cancel branch of the nav bar.
                adapter.markSelectedRead();
                adapter.setEditMode(false);
                listView.setPullToRefresh(true);

                ToastUtils.show(getString(R.string.AlertDetailActivity_text_05));
                bottomLayout.setVisibility(View.GONE);
                navBar.setRightText(getString(R.string.tips_edit));
            } else {
                ToastUtils.show(resultCode.getMessage());
            }
        }));

    }

    private void confirmDelete() {

        // 确认删除
        DialogHelper.getInstance().showConfirm(this, String.format(getString(R.string.AlertDetailActivity_text_06), selectedCount), getString(R.string.tips_cancel), getString(R.string.Common_Btn_Delete), false, btn -> {
            if (btn == ButtonType.RIGHT) {
                // 删除
                deleteAlerts();
            }
        });

    }

    /**
     * 删除告警消息
     */
    private void deleteAlerts() {
        showLoading();
        final String ids = adapter.getSelectedIds();

        if (TextUtils.isEmpty(ids)) {
            return;
        }
        ApiClient.getInstance().deleteAlertMsg("delAlertMsg", ids, libEntity -> ApiClient.getInstance().handleResult(libEntity, resultCode -> {
            dismissLoading();
            if (resultCode == ResultCode.SUCCESS) {
                // Rows are removed locally only after the server confirms; on failure the
                // selection and edit mode stay as they are.
                adapter.deleteSelected();
                adapter.setEditMode(false);
                listView.setPullToRefresh(true);
                navBar.setRightText(getString(R.string.tips_edit));
                bottomLayout.setVisibility(View.GONE);

            } else {
                ToastUtils.show(resultCode.getMessage());
            }
        }));

    }

    /**
     * Position of the row whose detail page is open, or -1 when there is none.
     */
    int pendingPos = -1;

    private void openDetail(HashMap<String, Object> map, String id) {
        Intent intent = new Intent(this, AlertDetailActivity.class);
        intent.putExtra("intent_string", map);
        // The item's map goes to the detail screen under "intent_string"; its answer comes back in
        // onActivityResult.
        startActivityForResult(intent, 998);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 8) {//如果返回值为8，则已读数据，将该条数据变色
            // Any request code is accepted. The row is recoloured once and pendingPos is reset, so
            // a later result cannot change it again.
            if (pendingPos != -1) {
                adapter.setItemRead(pendingPos);
                pendingPos = -1;
            }
        }
    }
}
