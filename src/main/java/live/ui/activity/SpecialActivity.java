/*
 * Lists promotions page by page and opens a video player for the tapped item. initData sets up the
 * inherited listView with the "promotion_list" endpoint, a "page" key and "special_list" as the
 * list key. setDataResult sends each network reply to onNetResult, which keeps the latest one. The
 * right nav button builds a share from the name, explanation, image and URL fields of that stored
 * reply.
 */
package live.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.PhoneUtils;

import com.welnetra.common.api.ApiClient;
import commonbase.manager.ShareManager;
import commonbase.ui.activity.CommonListActivity;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;
import com.welnetra.common.widget.CommonNavBar.OnNavBarClickListener;
import commonbase.widget.NavBarType;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.norbenia.projectframe.util.NetRequest.NetCallback;

import java.util.Map;

import live.R;
import live.adapter.SpecialAdapter;

/**
 * 专题
 */
@Deprecated
public class SpecialActivity extends CommonListActivity implements AdapterView.OnItemClickListener, OnNavBarClickListener, NetCallback {

    public static final String TAG = SpecialActivity.class.getName();


    private SpecialAdapter adapter;
    private NetEntity shareEntity;

    @Override
    protected void initView() {

        // navBar and listView come from CommonListActivity and are used here without being
        // created.
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setOnNavBarClick(this);

        navBar.setRightIconAndTitle(R.drawable.header_share_btn_n, getString(R.string.Project_activities));

    }

    @Override
    protected void initData() {

        ListParams con = new ListParams();
        con.setTag(TAG);
        con.setPageKey("page");
        con.setPaging(true);
        // Every page request starts from the common base parameters, with the page number sent
        // under "page".
        con.setParams(ApiClient.getInstance().getBaseParams());
        con.setUrl(ApiClient.getInstance().olderApi("promotion_list"));
        // Items are read from this key of each reply.
        con.setListKeys(new String[]{"special_list"});
        adapter = new SpecialAdapter(this);


        listView.setup(con, adapter);
        listView.getListView().setOnItemClickListener(this);
        // Routes each reply to onNetResult, which is what makes sharing possible.
        listView.setDataResult(this);

    }


    @Override

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Items without an id are ignored, so a tap on one opens nothing.
        if (PhoneUtils.isEmpty(MapUtils.getString((Map) adapter.getItem(position), "id"))) {
            return;
        }

        // The player receives only the item's id, under "intent_string".
        startActivity(new Intent(this, VideoPlayerActivity.class).putExtra("intent_string", MapUtils.getString((Map) adapter.getItem(position), "id")));

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onNavBarClick(NavBarPosition type) {
        switch (type) {

            case LEFT_FIRST:
                finish();
                break;
            case RIGHT_FIRST:
                // shareEntity is set only by onNetResult, so the share button does nothing until
                // a list reply has arrived.
                if (shareEntity != null && shareEntity.getResultMap() != null) {
                    ShareManager.getInstance().share(this,MapUtils.getString(shareEntity.getResultMap(), "share_name"),
                            MapUtils.getString(shareEntity.getResultMap(), "share_explain"),
                            MapUtils.getString(shareEntity.getResultMap(),"share_image"),
                            MapUtils.getString(shareEntity.getResultMap(),"share_url"));
                }

                break;

        }
    }

    @Override
    public void onNetResult(NetEntity entity) {
        // Each reply overwrites the previous one, so sharing uses the fields from the most recent
        // page loaded.
        shareEntity = entity;
    }

}
