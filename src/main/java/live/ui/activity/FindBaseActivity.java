/*
 * Search screen with three modes (live, store, shop), chosen from an int intent extra. On open,
 * initView wires the input box and a history/hot-keyword list, and initData loads that list; its
 * result reaches onNetResult, which shows or hides the history header and fills the hot tags.
 * Typing, history rows and hot tags all end in performSearch. The first search builds the tab
 * pager and fragments once through setupTabs, which ends by calling search; later searches call
 * search directly, which publishes the keyword in a NetEntity tagged with TAG. The search button
 * doubles as cancel: exitOnClick is cleared by afterTextChanged on non-empty text and set again by
 * search. Fragments report back through updateTabPosition, which can switch the visible tab.
 */
package live.ui.activity;

import com.norbenia.projectframe.util.AndroidUtils;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.base.ProjectContext;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.widget.flowlayout.FlowLayout;
import com.norbenia.projectframe.widget.flowlayout.TagAdapter;
import com.norbenia.projectframe.widget.flowlayout.TagFlowLayout;

import com.welnetra.common.adapter.MainPagerAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper;
import commonbase.ui.activity.BaseActivity;
import commonbase.ui.fragment.BaseFragment;
import commonbase.widget.universallist.UniversalListView;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.norbenia.projectframe.util.NetRequest.NetCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import live.R;
import live.adapter.SearchHistoryAdapter;
import live.constant.SearchType;
import live.ui.fragment.SeachLive_ShopFragment;
import live.ui.fragment.SearchLiveUserFragment;
import live.ui.fragment.SearchSpecialFragment;

/**
 * 综合搜索页面，针对于直播、选购、品店
 */
public class FindBaseActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TextWatcher, RadioGroup.OnCheckedChangeListener, NetCallback {
    /**
     * Used as the task id for the history request, the clear-history request and the keyword
     * broadcast, and results are filtered by it.
     */
    public static final String TAG = FindBaseActivity.class.getName();
    public String[] tabTitles;

    /**
     * Visible while results are shown; performSearch and afterTextChanged toggle it opposite to
     * the history list.
     */
    private View resultContainer;
    private ImageView clearButton;

    //历史文字记录
    private EditText searchInput;
    private TextView searchButton;
    private LinearLayout historyLayout;
    TagFlowLayout hotTagLayout;
    protected UniversalListView listView;
    private SearchHistoryAdapter historyAdapter;
    protected ViewPager viewPager;
    protected RadioButton leftTab, rightTab, centreTab;
    protected RadioGroup tabGroup;
    /**
     * Pager index 0 to 2, kept in step with the checked radio button by onCheckedChanged.
     */
    protected int currentTab = 0;
    private SearchType searchType = SearchType.LIVE;
    /**
     * Tabs and fragments are built lazily on the first non-empty search only; later searches reuse
     * them.
     */
    private boolean firstSearch = true;
    /**
     * True means the search button shows cancel and closes the activity; afterTextChanged sets it
     * false while the input has text.
     */
    private boolean exitOnClick = true;

    /**
     * The three fields hold what the first, second and third tab reported, not the fragment
     * classes named; -1 means nothing reported since the last search.
     */
    private int shopTabPosition = -1;//选品店
    private int specialTabPosition = -1;//选专场
    private int userTabPosition = -1;//选主播

    private String keyword;
    /**
     * Raw intent extra, kept so setupTabs can pass it unchanged to the fragments as the "Type"
     * argument.
     */
    private int type;

    @Override
    protected int setContentById() {
        return R.layout.activity_find;
    }

    @Override
    protected void initView() {
        // A missing extra defaults to 0, so the screen opens in LIVE mode; for example, 1 gives
        // STORE and 7 gives SHOP.
        type = getIntent().getIntExtra("intent_string", 0);//0--直播 1--店铺 其他--选购
        switch (type) {
            case 0:
                setSearchType(SearchType.LIVE);
                break;
            case 1:
                setSearchType(SearchType.STORE);
                break;
            default:
                setSearchType(SearchType.SHOP);
                break;
        }

        resultContainer = viewUtils.getView(R.id.findView);
        clearButton = viewUtils.getView(R.id.iv_clear_input);
        searchButton = viewUtils.getView(R.id.tv_search);
        searchInput = viewUtils.getView(R.id.et_keyword);
        // Hint depends on the mode; SHOP falls into the last branch and gets nav_bar_search_store.
        if (searchType == SearchType.LIVE) {
            searchInput.setHint(getString(R.string.nav_bar_search_live));
        } else if (searchType == SearchType.STORE) {
            searchInput.setHint(getString(R.string.nav_bar_search_goods));
        } else {
            searchInput.setHint(getString(R.string.nav_bar_search_store));
        }
        searchInput.addTextChangedListener(this);
        //监听回车搜索键
        searchInput.setOnKeyListener((v, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        performSearch();
                        // Returning true consumes the Enter key, so the EditText does not receive
                        // it.
                        return true;
                    }
                    return false;
                }
        );
        // Inflated without a parent because it is attached as a list header, which places it at
        // list position 0.
        View head_history = LayoutInflater.from(this).inflate(R.layout.layout_search_history_hot_head, null);
        historyLayout = head_history.findViewById(R.id.ll_search_history);
        hotTagLayout = head_history.findViewById(R.id.flow_search_hot);

        listView = viewUtils.getView(R.id.historylist);
        listView.getListView().addHeaderView(head_history);
        listView.getListView().setOnItemClickListener((parent, view, position, id) -> {
            // Position 0 is the header, so history items start at 1; tapping the first history row
            // gives position 1 and adapter item 0.
            if (position < 1) return;//这里减去之前头的个数
            searchInput.setText(MapUtils.getString(historyAdapter.getItem(position - 1), "keyword"));
            // setText with a non-empty keyword runs afterTextChanged, which clears exitOnClick, so
            // the click runs performSearch instead of finishing.
            searchButton.performClick();
        });
        viewUtils.setOnClickListener(R.id.tv_search, this);
        viewUtils.setOnClickListener(R.id.tv_clear_history, this);
        viewUtils.setOnClickListener(R.id.iv_clear_input, this);
    }

    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }

    @Override
    protected void initData() {
        // The dialog is dismissed in onNetResult or onDateReturn.
        DialogHelper.getInstance().showLoading(this);
        ListParams listRequest = new ListParams();
        // Mode code sent to the server: LIVE "1", SHOP "2", STORE "3"; clearHistory uses the same
        // mapping.
        listRequest.setParams(ApiClient.getInstance().getSearchKeywordParams(searchType.equals(SearchType.LIVE) ? "1" : searchType.equals(SearchType.SHOP) ? "2" : "3"));
        listRequest.setUrl(ApiClient.getInstance().olderApi("search_keyword"));
        listRequest.setTaskId(TAG);
        listRequest.setPageParamName("page");
        listRequest.setLoadMoreEnabled(false);
        // One page only, with the history rows read from the "use_keyword" key of the response.
        listRequest.setListKeys(new CharSequence[]{"use_keyword"});
        historyAdapter = new SearchHistoryAdapter(this);
        listView.setup(listRequest, historyAdapter);
        // Registers this activity as the result callback; the response carries both "use_keyword"
        // and "hot_keyword", used in onNetResult.
        listView.setDataResult(this);
    }

    @Override
    public void onDateReturn(NetEntity libEntity) {
        super.onDateReturn(libEntity);
        ApiClient.getInstance().handleResult(libEntity, resultCode -> {
                    DialogHelper.getInstance().dismiss();
                    switch (resultCode) {
                        case SUCCESS:
                            // Only a success for this screen's TAG empties the history view;
                            // failures for any task show their message.
                            if (Objects.equals(libEntity.getTaskId(), TAG)) {
                                refreshHistoryView();
                            }
                            break;
                        case FAIL:
                            toast(resultCode.getMessage());
                            break;
                    }
                }
        );
    }

    /**
     * 清除历史记录
     */
    public void clearHistory() {
        DialogHelper.getInstance().showLoading(this);
        ApiClient.getInstance().clearSearchHistory(TAG, searchType.equals(SearchType.LIVE) ? "1" : searchType.equals(SearchType.SHOP) ? "2" : "3", FindBaseActivity.this);
    }

    /**
     * 清除记录后刷新
     */
    public void refreshHistoryView() {
        // Clears only the local list and hides the header; no reload is requested.
        historyAdapter.clearData();
        historyAdapter.notifyDataSetChanged();
        historyLayout.setVisibility(View.GONE);
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The same button either closes the screen or searches, depending on exitOnClick.
        if (i == R.id.tv_search) {
            if (exitOnClick) {
                finish();
            } else {
                performSearch();
            }
        } else if (i == R.id.tv_clear_history) {
            clearHistory();
        } else if (i == R.id.iv_clear_input) {
            searchInput.setText("");
        }
    }

    /**
     * 执行搜索
     */
    private void performSearch() {
        // Reset before validation so positions reported for an earlier keyword cannot trigger tab
        // jumps for this one.
        resetTabPositions();
        keyword = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            toast(getString(R.string.Please_enter_a_search_keyword));
            return;
        }
        // Swaps the history list for the result area before any request goes out.
        listView.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
        if (firstSearch) {
            this.firstSearch = false;
            // setupTabs calls search itself, so each path sends exactly one keyword broadcast.
            setupTabs();
        } else {
            search();
        }
    }

    /**
     * 真正执行搜索请求
     */
    public void search() {
        // Switches the button back to cancel; the next tap finishes the activity unless the text
        // is edited first.
        exitOnClick = true;
        searchButton.setText(getString(R.string.cancel));
        // Delivery goes through ProjectContext, not a direct call to the fragments; they are
        // expected to match the TAG task id.
        AndroidUtils.hideKeyboard(this);
        NetEntity entity = new NetEntity();
        entity.setTaskId(TAG);
        Map<String, Object> m = new HashMap<>();
        m.put("keyWord", keyword);
        entity.setResultMap(m);
        ProjectContext.instance.sendNetEntity(entity);
    }

    /**
     * create tab and choose first one
     */
    public void setupTabs() {
        // 初始化各控件
        viewPager = viewUtils.getView(R.id.CommonTab_VP);
        tabGroup = viewUtils.getView(R.id.CommonTab_RG);
        leftTab = viewUtils.getView(R.id.CommonTab_Left);
        rightTab = viewUtils.getView(R.id.CommonTab_Right);
        centreTab = viewUtils.getView(R.id.CommonTab_centre);
        tabGroup.setOnCheckedChangeListener(this);

        // Returns without building the pager when the mode has no titles, which leaves viewPager
        // without an adapter.
        tabTitles = searchType.getTabText();
        if (searchType == null || tabTitles.length < 1) {
            return;
        }
        // STORE shows one page with the radio group hidden; the other modes read titles 0 to 2, so
        // they need at least three.
        if (searchType == SearchType.STORE) {
            tabGroup.setVisibility(View.GONE);
            leftTab.setText(tabTitles[0]);
            centreTab.setVisibility(View.GONE);
            rightTab.setVisibility(View.GONE);
        } else {
            tabGroup.setVisibility(View.VISIBLE);
            leftTab.setText(tabTitles[0]);
            centreTab.setText(tabTitles[1]);
            rightTab.setText(tabTitles[2]);
        }
        // create all fragments
        ArrayList<BaseFragment> infoList = createTabFragments();
        if (infoList == null || infoList.size() < 1) return;
        //传递type类型
        ArrayList<BaseFragment> fragments = infoList;
        // STORE keeps only the first fragment and limits offscreen pages to 1.
        if (searchType == SearchType.STORE && infoList.size() >= 1) {
            fragments = new ArrayList<>();
            Bundle bundle = new Bundle();
            bundle.putInt("Type",type);
            infoList.get(0).setArguments(bundle);
            fragments.add(infoList.get(0));
            viewPager.setOffscreenPageLimit(1);
        } else if (infoList.size() >= 3) {
            fragments = new ArrayList<>();
            Bundle bundle = new Bundle();
            bundle.putInt("Type",type);
            infoList.get(0).setArguments(bundle);
            infoList.get(1).setArguments(bundle);
            infoList.get(2).setArguments(bundle);
            fragments.add(infoList.get(0));
            fragments.add(infoList.get(1));
            fragments.add(infoList.get(2));
            viewPager.setOffscreenPageLimit(3);
        }
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(this);
        // currentTab is still 0 here because tabs are built only once.
        viewPager.setCurrentItem(currentTab);
        // 默认选择第一个并搜索
        leftTab.setChecked(true);
        search();
    }

    public ArrayList<BaseFragment> createTabFragments() {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        // Fragment order fixes tab order: LIVE uses shop, special, user and SHOP uses user, shop,
        // special, matching the slot mapping in updateTabPosition.
        if (searchType == SearchType.LIVE) {
            fragments.add(new SeachLive_ShopFragment());
            fragments.add(new SearchSpecialFragment());
            fragments.add(new SearchLiveUserFragment());
        } else if (searchType == SearchType.STORE) {
            fragments.add(new SearchLiveUserFragment());
        } else {
            fragments.add(new SearchLiveUserFragment());
            fragments.add(new SeachLive_ShopFragment());
            fragments.add(new SearchSpecialFragment());
        }
        return fragments;
    }

    /**
     * 热门词汇
     */
    @Override
    public void onNetResult(NetEntity entity) {
        DialogHelper.getInstance().dismiss();
        if (TAG.equals(entity.getTaskId())) {
            // The history header is shown only when "use_keyword" has at least one row.
            if (MapUtils.getList(entity.getResultMap(), "use_keyword").size() <= 0) {
                historyLayout.setVisibility(View.GONE);
            } else {
                historyLayout.setVisibility(View.VISIBLE);
            }
            showHotTags(entity);
        }
    }

    public void showHotTags(NetEntity entity) {
        // Each entry of "hot_keyword" is a map whose "keyword" value becomes the text of one
        // inflated tag view.
        TagAdapter mAdapter = new TagAdapter<HashMap<String, Object>>(MapUtils.getList(entity.getResultMap(), "hot_keyword")) {
            @Override
            public View getView(FlowLayout parent, int position, HashMap<String, Object> hashMap) {
                TextView tagView = (TextView) LayoutInflater.from(FindBaseActivity.this).inflate(R.layout.item_search_hot, hotTagLayout, false);
                tagView.setText(MapUtils.getString(hashMap, "keyword"));
                return tagView;
            }
        };
        hotTagLayout.setAdapter(mAdapter);
        hotTagLayout.setOnTagClickListener((view, position, parent) -> {
            // Reads the same list the adapter was built from, so the tag position indexes the same
            // entry.
            List data = MapUtils.getList(entity.getResultMap(), "hot_keyword");
            searchInput.setText(MapUtils.getString((Map) data.get(position), "keyword"));
            searchButton.performClick();
            return true;
        });
    }

    /**
     * 监听输入框变化
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only input counts as empty and brings back the history list.
        String txt = searchInput.getText().toString().trim();

        if (TextUtils.isEmpty(txt)) {
            // The pager and tabs exist only after the first search, so this reset is skipped
            // before it.
            if (viewPager != null && leftTab != null) {
                viewPager.setCurrentItem(0);
                leftTab.setChecked(true);
            }
            listView.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
            resultContainer.setVisibility(View.GONE);

        } else {
            searchButton.setText(getString(R.string.search));
            exitOnClick = false;
            clearButton.setVisibility(View.VISIBLE);
            // Cursor goes to the trimmed length; for "abc " (length 4) it lands at 3, before the
            // trailing space.
            searchInput.setSelection(txt.length());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // STORE has a single page, so any check leaves the pager on page 0.
        if (searchType.equals(SearchType.STORE)) {//店铺
            viewPager.setCurrentItem(0);
        } else {
            // Any id other than left or centre, including the right button, maps to page 2.
            if (checkedId == R.id.CommonTab_Left) {
                currentTab = 0;
            } else if (checkedId == R.id.CommonTab_centre) {
                currentTab = 1;
            } else {
                currentTab = 2;
            }
            viewPager.setCurrentItem(currentTab);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the radio buttons in step with swipes; the resulting onCheckedChanged moves the
        // pager to the page it is already on.
        if (searchType.equals(SearchType.STORE)) {//店铺
            leftTab.setChecked(position == 0);
        } else {
            leftTab.setChecked(position == 0);
            centreTab.setChecked(position == 1);
            rightTab.setChecked(position == 2);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The incoming name is matched against the three fragment class names and stored by tab slot,
     * not by fragment kind.
     */
    public void updateTabPosition(String TAG, int position) {
        if (searchType == SearchType.STORE) {
            return;
        }
        if (searchType == SearchType.LIVE) {
            //选品店 选专场 选主播
            if (TAG.equals(SeachLive_ShopFragment.className)) {
                shopTabPosition = position;
            }
            if (TAG.equals(SearchSpecialFragment.className)) {
                specialTabPosition = position;
            }
            if (TAG.equals(SearchLiveUserFragment.className)) {
                userTabPosition = position;
            }
        } else {
            //选主播 选品店 选专场
            if (TAG.equals(SearchLiveUserFragment.className)) {
                shopTabPosition = position;
            }
            if (TAG.equals(SeachLive_ShopFragment.className)) {
                specialTabPosition = position;
            }
            if (TAG.equals(SearchSpecialFragment.className)) {
                userTabPosition = position;
            }
        }
        // Runs after every report: once the first tab has reported 0, a positive second slot
        // switches to the centre tab, otherwise a positive third slot switches to the right tab.
        // For example, in LIVE mode a 0 from SeachLive_ShopFragment and a 5 from
        // SearchSpecialFragment click centreTab and set currentTab to 1.
        if (shopTabPosition == 0) {
            if (specialTabPosition > 0) {
                centreTab.performClick();
            } else if (userTabPosition > 0) {
                rightTab.performClick();
            }
        }
    }

    /**
     * -1 keeps the check in updateTabPosition false until the first tab reports again.
     */
    private void resetTabPositions() {
        shopTabPosition = -1;
        specialTabPosition = -1;
        userTabPosition = -1;
    }
}
