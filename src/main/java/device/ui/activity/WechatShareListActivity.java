/*
 * Lists the users invited to a device and lets the owner revoke them. initData reads the device id
 * from the intent and configures the pull-to-refresh list to page through "device_user_list" using
 * the "page" key and the "data" array, with caching off. Each load callback updates the
 * empty-state visibility and the count text. Row clicks arrive from the adapter through
 * onClick(Map), are confirmed in a dialog, and then cancelInvite removes the row locally and
 * recounts. The share button opens WechatShareActivity for the same device.
 */
package device.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.util.MapUtils;

import com.welnetra.common.api.ApiClient;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.util.DialogHelper.ButtonType;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import device.R;
import device.adapter.InvitingListAdapter;
import device.adapter.ItemClickListener;

import java.util.List;
import java.util.Map;
import commonbase.widget.NavBarType;

/**
 * 分享记录
 */


public class WechatShareListActivity extends BaseActivity implements ItemClickListener {
    /**
     * Used as the list request tag and as the prefix of the cancel request tag.
     */
    public static final String TAG = WechatShareListActivity.class.getName();
    /**
     * 布局控件
     */
    protected UniversalRVWithPullToRefresh recyclerView;
    /**
     * Device id from the "intent_string" extra; it is used for the list query and is passed on to
     * the invite screen.
     */
    private String macId;
    private InvitingListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wechat_share_list;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = viewHolder.getView(R.id.NavBar);
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setTitle(getString(R.string.WechatShareActivity_text_01));
        navBar.setOnNavBarClick(navBarAction -> {
            if (navBarAction == NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });

        recyclerView = viewHolder.getView(R.id.recycleView);
    }


    @Override
    protected void initData() {
        macId = getIntent().getStringExtra("intent_string");
        // Without a device id the screen closes, because there is nothing to list.
        if (TextUtils.isEmpty(macId)) {
            finish();
        }
        adapter = new InvitingListAdapter(this, this);
        ListParams params = new ListParams();
        params.setUrl(ApiClient.getInstance().olderApi("device_user_list"));
        params.setParams(ApiClient.getInstance().getInvitingListParams(macId));
        params.setTag(TAG);
        params.setPageKey("page");
        params.setCacheEnabled(false);
        params.setDataKeys("data");
        showLoading();
        // Runs for each loaded result: it hides loading and sizes the count from that result's
        // "data" list.
        params.setCallbacks(entity -> {
            dismissLoading();
            List list = MapUtils.getList(entity.getResultMap(), "data");
            // The list area is shown only when the loaded data has at least one row.
            viewHolder.setVisible(R.id.list_view, list.size() > 0);
            viewHolder.setText(R.id.numTv, String.format(getString(R.string
                    .WechatShareListActivity_text_03), list.size()));
        });
        recyclerView.bindAdapter(params, adapter);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shareBtn) {
            //邀请好友
            startActivity(new Intent(this, WechatShareActivity.class).putExtra("intent_string", macId));
        }

    }

    /**
     * Row callback from InvitingListAdapter with the row's data map; revoking needs a confirmation
     * first.
     */
    @Override
    public void onClick(Map<String, Object> map) {
        DialogHelper.getInstance().showConfirmDialog(this, getString(R.string.WechatShareListActivity_text_04),
                getString(R.string.WechatShareListActivity_text_05)
                , getString(R.string.cancel), getString(R.string.WechatShareListActivity_text_04), false, type ->
                {
                    // RIGHT is the button labelled with text_04, the same label as the dialog
                    // title.
                    if (type == ButtonType.RIGHT) {
                        cancelInvite(map);

                    }
                });
    }

    /**
     * 取消邀请
     */
    private void cancelInvite(Map<String, Object> map) {

        // Sends the row's "id" with an empty second argument; the request tag is TAG plus
        // "Cancle".
        ApiClient.getInstance().cancelInvite(TAG + "Cancle", MapUtils.getString(map, "id"), "", entity -> {
            ApiClient.getInstance().handleResult(entity, resultCode -> {
                if (resultCode == ResultCode.SUCCESS) {
                    // Removes the row locally instead of reloading, then recomputes visibility and
                    // count from the adapter's remaining data.
                    adapter.removeItem(map);
                    viewHolder.setVisible(R.id.list_view, adapter.getData().size() > 0);
                    viewHolder.setText(R.id.numTv, String.format(getString(R.string
                    .WechatShareListActivity_text_03), adapter.getData().size()));

                } else {
                    showToast(resultCode.getMessage());
                }

            });
        });
    }
}
