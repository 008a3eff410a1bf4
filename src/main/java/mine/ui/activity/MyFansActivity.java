/*
 * Shows a paged list of fans for the user id passed in the intent, or for the logged-in user when
 * none is given. The list is a UniversalListView driven by a ListParams request. Tapping a row
 * opens that fan's personal page, and a RESULT_OK return reloads the list by running initData
 * again.
 */
package mine.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.norbenia.projectframe.util.MapUtils;

import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import commonbase.widget.NavBarType;
import commonbase.widget.universallist.UniversalListView;
import com.welnetra.common.widget.universallist.config.ListParams;

import java.util.Map;

import mine.R;
import mine.adapter.FansAdapter;

/**
 * 我的粉丝
 */

public class MyFansActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String TAG = MyFansActivity.class.getName();

    private CommonNavBar navBar;
    private UniversalListView listView;
    private FansAdapter adapter;
    /**
     * Row map of the last tapped item.
     */
    private Map<String, Object> selectedItem;
    /**
     * Whose fans are listed; set in initData from the intent extra or from AccountManager.
     */
    private String userId ;
    @Override
    protected int setContentById() {
        return R.layout.activity_my_fans;
    }

    @Override
    protected void initView() {

        navBar = (CommonNavBar) viewUtils.getView(R.id.fansNavBar);
        navBar.setTitle(getString(R.string.my_fans));
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);
        listView = (UniversalListView) viewUtils.getView(R.id.live_other_list);
    }

    @Override
    protected void initData() {


        userId = getIntent().getStringExtra("intent_string");

        // A missing or empty extra falls back to the logged-in user's id and the "my fans" title;
        // any other id gets the generic fans title.
        if (TextUtils.isEmpty(userId)) {
            userId = "" + AccountManager.getInstance().getUserId();
            navBar.setTitle(getString(R.string.my_fans));
        } else {
            navBar.setTitle(getString(R.string.fans));
        }

        ListParams request = new ListParams();
        request.setUrl(ApiClient.getInstance().olderApi("my_fans_follow"));//url
        // Follow-list params for this user with the fixed arguments "2" and "1". Rows are read
        // from the "fans_lis" key, and pages are requested as GET through the "page" parameter.
        request.setParams(ApiClient.getInstance().getFollowListParams(userId,"2","1"));//请求参数
        request.setTag(TAG);//tag之一
        request.setGetRequest(true);
        request.setPageKey("page");//分页关键字
        request.setDataKeys(new CharSequence[]{"fans_lis"});//listView数据返回的key

        // The adapter gets the same TAG as the request.
        adapter = new FansAdapter(this, TAG);//tag之二

        // setup hands the request and adapter to the list view, which loads and pages the data.
        listView.setup(request, adapter);
        listView.getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position with no item does nothing; otherwise the row's "user_id" goes to the personal
        // page.
        selectedItem = adapter.getItem(position);
        if (null != selectedItem) {
            Intent intent = new Intent(this, PersonalHomePageActivity.class);
            intent.putExtra("intent_string", MapUtils.getString(adapter.getItem(position), "user_id"));
            startActivityForResult(intent, 0x01);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // initData reads the extra again and builds a new request and adapter, so the list reloads
        // from the start.
        if (resultCode == RESULT_OK && requestCode == 0x01) {
            initData();
        }
    }


    @Override
    public void onClick(View v) {

    }
}
