/*
 * Shows a store discovery page with a city label, a banner carousel and a tab pager of
 * FindItemTabFragment pages. initData restores the chosen city from preferences, fetches banners,
 * and builds tabs from the store bar held on BaseContext, or asks BaseContext to load it with
 * onNetResult as the callback. The city can change in two ways: picking one in CityActivity, or
 * confirming the dialog that offers the stored located city. Both paths update the same fields and
 * preference keys that loadCurrentCity reads. Pull-to-refresh calls refresh, which reloads the
 * banners and the visible tab page.
 */
package live.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.pulltorefresh.PtrClassicFrameLayout;
import com.pulltorefresh.PtrDefaultHandler;
import com.pulltorefresh.PtrFrameLayout;

import com.welnetra.common.adapter.MainPagerAdapter;
import com.welnetra.common.app.BaseContext;
import commonbase.bean.CityInfo;
import commonbase.bean.TabItem;
import com.welnetra.common.api.ApiClient;
import commonbase.data.CityUtil;
import com.welnetra.common.util.DialogHelper;
import commonbase.ui.fragment.BaseFragment;
import commonbase.widget.CommonBannerLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import live.R;
import live.ui.activity.CityActivity;
import live.ui.activity.FindBaseActivity;
import live.widget.StickyNavLayout;

import org.json.JSONException;

public class FindStoreFragment extends BaseFragment implements View.OnClickListener, NetCallback {

    /**
     * Used as the prefix of bannerKey and handed to every tab page under FindItemTabFragment.TAG.
     */
    public static final String className = FindStoreFragment.class.getName();
    private static final String bannerKey = className + ".BANNER";
    public List<TabItem> tabItems = new ArrayList<>();
    private TabLayout tabLayout;
    private MainPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    StickyNavLayout stickyNavLayout;
    private CommonBannerLayout bannerLayout;
    /**
     * The same value starts CityActivity in onClick and is matched in onActivityResult, so both
     * must keep using this field.
     */
    private int requestCode = 100;
    private String currentCity = "全国";
    private String currentCityCode = "";
    private String currentCityName = "";
    /**
     * Created in loadCurrentCity and put into each tab's arguments in buildTabs; its name, code
     * and coordinates are rewritten whenever the city changes.
     */
    private CityInfo selectedCity;
    /**
     * Read from the stored city JSON; they stay 0.0 until that JSON holds both "lat" and "lon".
     */
    private double latitude;
    private double longitude;
    private PtrClassicFrameLayout refreshLayout;

    @Override protected int getLayoutId() {
        return R.layout.fragment_find_store;
    }

    @Override protected void initViews() {
        viewUtils.setOnClickListener(R.id.FindLiveSearch, this);
        stickyNavLayout = viewUtils.getView(R.id.StickyNavLayout);
        tabLayout = viewUtils.getView(R.id.id_StickyNavLayout_Indicator);
        viewPager = viewUtils.getView(R.id.id_StickyNavLayout_ViewPager);
        bannerLayout = viewUtils.getView(R.id.FindBanner);
        viewUtils.setOnClickListener(R.id.FindStore_Address, this);
        refreshLayout = viewUtils.getView(R.id.PullToRefresh);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            // A refresh may start only while the sticky layout reports it is at its top; otherwise
            // the drag is left to the content.
            @Override public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return stickyNavLayout.isAtTop;
            }

            @Override public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        });
    }

    @Override protected void initData() {
        // loadCurrentCity runs first so that selectedCity exists before buildTabs, which runs
        // synchronously inside loadStoreList when the store bar is already cached.
        loadCurrentCity();
        loadBanners();
        loadStoreList();
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.FindLiveSearch) {
            openSearchPage();
        } else if (id == R.id.FindStore_Address) {
            Intent cityIntent = new Intent(getActivity(), CityActivity.class);
            startActivityForResult(cityIntent, requestCode);
        }
    }


    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent, as when CityActivity returns without a pick, ends here before any
        // code is checked.
        if (data == null) {
            return;
        }
        if (requestCode == this.requestCode) {

            if (resultCode == Activity.RESULT_OK) {
                CityInfo city = (CityInfo) data.getSerializableExtra("picked_city");
                if (city != null) {
                    // 手动选择城市
                    viewUtils.setText(R.id.FindStore_Address, city.getName());
                    currentCity = city.getName();
                    selectedCity.setName(currentCity);
                    // The code comes from looking up the picked name in CityUtil, not from the
                    // picked CityInfo.
                    currentCityCode =
                        CityUtil.getInstance(getActivity()).findByName(currentCity).getCode();
                    selectedCity.setCode(currentCityCode);
                    selectedCity.setLat(latitude);
                    selectedCity.setLon(longitude);
                    // Lat and lon are written as quoted strings, e.g.
                    // {"city":"X","code":"C","lat":"30.5","lon":"120.1"}, which loadCurrentCity
                    // later turns back into numbers with Double.parseDouble.
                    String buildJson =
                        "{" + "\"city\":" + "\"" + city.getName() + "\"" + "," + "\"code\":"
                            + "\"" + city.getCode() + "\"" + ","
                            + "\"lat\":" + "\"" + latitude + "\"" + ","
                            + "\"lon\":" + "\"" + longitude + "\"" + "}";

                    NetEntity temp = new NetEntity();
                    temp.setTaskId("city_json");
                    temp.setResultJsonString(buildJson);
                    // These three keys are the ones loadCurrentCity reads, so the pick survives a
                    // restart.
                    BaseContext.preferences.putString("Location_city_lib", temp.getResultJsonString());
                    BaseContext.preferences.putString("current_city", currentCity);
                    BaseContext.preferences.putString("current_city_code", currentCityCode);
                }
            }
        }
    }

    /**
     * Rebuilds currentCity, currentCityCode and selectedCity from preferences, then compares them
     * with the stored city JSON to decide whether to offer a switch.
     */
    private void loadCurrentCity() {
        currentCity = BaseContext.preferences.getString("current_city", "全国");
        viewUtils.setText(R.id.FindStore_Address, currentCity);
        currentCityCode = BaseContext.preferences.getString("current_city_code", "");
        String cityJson = BaseContext.preferences.getString("Location_city_lib");
        NetEntity city = new NetEntity();
        city.setResultJsonString(cityJson);
        try {
            // If parsing fails, the stack trace is printed and the result map is left as it was.
            city.setResultMap(JsonUtil.parseMap(city.getResultJsonString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every 市 character is removed, so a stored city "X市" gives currentCityName "X"; this
        // shorter form is used in the dialog text and as the new label.
        currentCityName = MapUtils.getString(city.getResultMap(), "city").replace("市", "");

        selectedCity = new CityInfo();
        selectedCity.setCode(currentCityCode);
        selectedCity.setName(currentCity);

        // Both coordinates must be present before either is parsed; otherwise the fields keep
        // their earlier values.
        if (!TextUtils.isEmpty(MapUtils.getString(city.getResultMap(), "lat"))
            && !TextUtils.isEmpty(MapUtils.getString(city.getResultMap(), "lon"))) {
            latitude = Double.parseDouble(MapUtils.getString(city.getResultMap(), "lat"));
            longitude = Double.parseDouble(MapUtils.getString(city.getResultMap(), "lon"));
        }
        selectedCity.setLat(latitude);
        selectedCity.setLon(longitude);

        // The dialog appears only when the stored JSON has a nonempty code, that code differs from
        // currentCityCode, and its raw "city" differs from currentCity; e.g. code "C2" and city
        // "Y市" against "C1" and "X" triggers it.
        if (!TextUtils.isEmpty(MapUtils.getString(city.getResultMap(), "code"))
            && !currentCityCode.equals(MapUtils.getString(city.getResultMap(), "code"))
            && !currentCity.equals(MapUtils.getString(city.getResultMap(), "city"))
        ) {
            getActivity().runOnUiThread(() -> DialogHelper.getInstance()
                .showConfirm(getActivity(),
                    String.format(BaseContext.appContext.getString(R.string.FindStore_Dialog_Text),
                        currentCityName, currentCityName),
                    BaseContext.appContext.getString(R.string.Common_Btn_Cancel),
                    BaseContext.appContext.getString(R.string.Common_Btn_Sure), false, button -> {
                        switch (button) {
                            // Only the RIGHT button changes anything; any other button leaves the
                            // current city as it is.
                            case RIGHT:
                                // The label, prefs, currentCity, currentCityCode and selectedCity
                                // are all updated to the located city here.
                                viewUtils.setText(R.id.FindStore_Address, currentCityName);
                                currentCity = currentCityName;
                                currentCityCode = MapUtils.getString(city.getResultMap(), "code");
                                selectedCity.setName(currentCity);
                                selectedCity.setCode(currentCityCode);

                                BaseContext.preferences.putString("current_city", currentCityName);

                                BaseContext.preferences.putString("current_city_code",
                                    MapUtils.getString(city.getResultMap(), "code"));

                                // The located code is also saved under a separate "Location_city_"
                                // key.
                                BaseContext.preferences.putString("Location_city_",
                                    MapUtils.getString(city.getResultMap(), "code"));

                                // Writes back the same JSON read at the start, so
                                // "Location_city_lib" keeps the located city.
                                NetEntity temp = new NetEntity();
                                temp.setTaskId("city_json");
                                temp.setResultJsonString(cityJson);
                                BaseContext.preferences.putString("Location_city_lib", temp.getResultJsonString());
                                break;
                        }
                    }));
        }
    }

    private void openSearchPage() {
        // Opens the search screen with 1 under "intent_string".
        Intent intent =
            new Intent(getActivity(), FindBaseActivity.class).putExtra("intent_string", 1);
        startActivity(intent);
    }

    /**
     * Banners are always refetched. The store bar is refetched only when BaseContext holds none.
     * The visible page is refreshed, and both the banner callback and that page's completion
     * listener call refreshLayout.refreshComplete().
     */
    final void refresh() {
        loadBanners();
        if (BaseContext.instance.getStoreBar() == null) {
            loadStoreList();
        }
        // pagerAdapter stays null until setupTabs has run with at least one tab.
        if (pagerAdapter != null && pagerAdapter.getItem(viewPager.getCurrentItem()) != null) {
            // The cast holds because buildTabs only ever creates FindItemTabFragment pages.
            FindItemTabFragment currentPage =
                (FindItemTabFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            // The listener is reset on every refresh so the visible page ends the pull animation
            // when its reload finishes.
            currentPage.setRefreshCompleteListener(
                integer -> refreshLayout.refreshComplete());
            currentPage.refreshList();
        }
    }

    /*加载头部轮播*/
    private void loadBanners() {
        // The callback runs for every result code. The banner is hidden on failure or an empty
        // "data" list, and refreshLayout.refreshComplete() is called in all cases.
        ApiClient.getInstance().request(bannerKey, 5, entity -> ApiClient.getInstance()
            .handleResult(entity, result -> {
                if (result == ResultCode.SUCCESS) {
                    List<Map<String, Object>> info = MapUtils.getList(entity.getResultMap(), "data");
                    if (info.isEmpty()) {
                        bannerLayout.setVisibility(View.GONE);
                    } else {
                        bannerLayout.setVisibility(View.VISIBLE);
                        bannerLayout.setData(info);
                    }
                } else {
                    bannerLayout.setVisibility(View.GONE);
                }
                refreshLayout.refreshComplete();
            }));
    }

    /*加载导航栏*/
    private void loadStoreList() {
        // The store bar is cached on BaseContext; when it is missing, loadStoreBar reports back
        // through onNetResult, which closes the loading dialog.
        NetEntity entity = BaseContext.instance.getStoreBar();
        if (entity == null) {
            DialogHelper.getInstance().showLoading(getActivity());
            BaseContext.instance.loadStoreBar(this);
        } else {
            buildTabs(entity);
        }
    }

    //生成Tab
    private void buildTabs(NetEntity entity) {
        // Cleared first so that a second build replaces the tabs instead of adding to them.
        tabItems.clear();
        List<Map<String, String>> data = MapUtils.getList(entity.getResultMap(), "data");
        for (Map<String, String> tab : data) {
            TabItem item = new TabItem();
            item.setTitle(MapUtils.getString(tab, "name"));
            String tabID = MapUtils.getString(tab, "id");
            Bundle d = new Bundle();
            // Each page gets its tab id, this class's name and the current selectedCity as
            // arguments.
            d.putString("intent_string", tabID);
            d.putString(FindItemTabFragment.TAG, className);
            d.putSerializable(FindItemTabFragment.CITY_KEY, selectedCity);
            FindItemTabFragment fragment = new FindItemTabFragment();
            fragment.setArguments(d);
            item.setBaseFragment(fragment);
            tabItems.add(item);
        }
        setupTabs(getChildFragmentManager(), tabItems);
    }

    public void setupTabs(FragmentManager fragmentManager, final List<TabItem> tabs) {
        // With no tabs the method returns, and any earlier adapter and pager stay as they were.
        if (tabs.isEmpty()) {
            return;
        }
        ArrayList<BaseFragment> pages = new ArrayList<>();
        for (TabItem tab : tabs) pages.add(tab.getBaseFragment());
        pagerAdapter = new MainPagerAdapter(fragmentManager, pages);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Titles are set after setupWithViewPager because that call recreates the tabs from the
        // adapter.
        for (int i = 0; i < tabs.size(); i++) tabLayout.getTabAt(i).setText(tabs.get(i).getTitle());
        // Keeps up to four pages on each side of the visible one alive while swiping.
        viewPager.setOffscreenPageLimit(4);
    }

    @Override public void onNetResult(NetEntity entity) {
        ApiClient.getInstance().handleResult(entity, result -> {
            // The loading dialog from loadStoreList is dismissed before the outcome is checked.
            DialogHelper.getInstance().dismiss();
            switch (result) {
                case SUCCESS:
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    buildTabs(entity);
                    break;
                case FAIL:
                    tabLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    ToastUtils.show(result.getMessage());
                    break;
                // A failed request that still returned cached data builds the tabs from that cache
                // and also shows the failure message.
                case FAIL_HAS_CACHE:
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    buildTabs(entity);
                    ToastUtils.show(result.getMessage());
                    break;
            }
        });
    }
}
