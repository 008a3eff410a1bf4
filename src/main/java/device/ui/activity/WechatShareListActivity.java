package device.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.ResultCode;
import com.norbenia.projectframe.util.MapUtil;

import commonbase.manager.ApiClient;
import commonbase.ui.activity.BaseActivity;
import commonbase.util.DialogButton;
import commonbase.util.LoadingDialog;
import commonbase.widget.CommonNavBar;
import commonbase.widget.NavBarAction;
import commonbase.widget.NavBarType;
import commonbase.widget.universallist.model.ListParams;
import commonbase.widget.universallist.view.UniversalRVWithPullToRefresh;

import device.R;
import device.adapter.InvitingListAdapter;
import device.adapter.ItemClickListener;

import java.util.List;
import java.util.Map;

/**
 * 分享记录
 */


public class WechatShareListActivity extends BaseActivity implements ItemClickListener {
    /**
     * Request tag for the list. Cancel requests use this tag with "Cancle" appended.
     */
    public static final String TAG = WechatShareListActivity.class.getName();
    /**
     * 布局控件
     */
    protected UniversalRVWithPullToRefresh recyclerView;
    private String macId;
    private InvitingListAdapter adapter;

    @Override
    protected int setContentById() {
        return R.layout.activity_wechat_share_list;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = viewUtils.getView(R.id.NavBar);
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setTitle(getString(R.string.WechatShareActivity_text_01));
        navBar.setOnNavBarClick(navBarAction -> {
            if (navBarAction == NavBarAction.LEFT_FIRST) {
                finish();
            }
        });

        recyclerView = viewUtils.getView(R.id.recycleView);
    }


    @Override
    protected void initData() {
        macId = getIntent().getStringExtra("intent_string");
        if (TextUtils.isEmpty(macId)) {
            finish();
        }
        // Passing this as the ItemClickListener routes item taps to onClick(Map).
        adapter = new InvitingListAdapter(this, this);
        ListParams params = new ListParams();
        params.setUrl("https://app3.example/index.php/video/camera/inviting_list");
        params.setParams(ApiClient.getInstance().getInvitingListParams(macId));
        params.setTag(TAG);
        // Pages are requested with a "page" parameter, and rows are read from "data". Caching is
        // off, so every open fetches fresh rows.
        params.setPageKey("page");
        params.setCacheEnabled(false);
        params.setDataKeys("data");
        showLoding();
        // Closes the loading dialog. Hides the list when "data" is empty and shows the number of
        // rows returned in this response.
        params.setCallbacks(entity -> {
            closeLoding();
            List list = MapUtil.getList(entity.getResultMap(), "data");
            viewUtils.setVisible(R.id.list_view, list.size() > 0);
            viewUtils.setText(R.id.numTv, String.format(getString(R.string
                    .WechatShareListActivity_text_03), list.size()));
        });
        recyclerView.setup(params, adapter);

    }


    @Override
    public void onClick(View v) {
        // Passes the device id under the same extra key that WechatShareActivity reads.
        if (v.getId() == R.id.shareBtn) {
            //邀请好友
            startActivity(new Intent(this, WechatShareActivity.class).putExtra("intent_string", macId));
        }

    }

    /**
     * Item taps ask for confirmation. Only the right button cancels the invite.
     */
    @Override
    public void onClick(Map<String, Object> map) {
        LoadingDialog.getInstance().showConfirmDialog(this, getString(R.string.WechatShareListActivity_text_04),
                getString(R.string.WechatShareListActivity_text_05)
                , getString(R.string.cancel), getString(R.string.WechatShareListActivity_text_04), type ->
                {
                    if (type == DialogButton.RIGHT) {
                        cancelInvite(map);

                    }
                });
    }

    /**
     * 取消邀请
     */
    private void cancelInvite(Map<String, Object> map) {

        // Cancels by the row's invite_id. The third argument is sent empty.
        ApiClient.getInstance().cancelInvite(TAG + "Cancle", MapUtil.getString(map, "invite_id"), "", entity -> {
            ApiClient.getInstance().handleResult(entity, resultCode -> {
                if (resultCode == ResultCode.SUCCESS) {
                    // On success the row is removed locally. Visibility and count are recomputed
                    // from the adapter instead of refetching.
                    adapter.removeItem(map);
                    viewUtils.setVisible(R.id.list_view, adapter.getData().size() > 0);
                    viewUtils.setText(R.id.numTv, String.format(getString(R.string
                    .WechatShareListActivity_text_03), adapter.getData().size()));

                } else {
                    toast(resultCode.getMessage());
                }

            });
        });
    }
}
