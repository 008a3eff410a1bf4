/*
 * Lets the user pick an address on a Baidu map and hands it back to the caller. The address comes
 * from one of three sources: the device's location fix, a tap on the map, or a POI from a
 * city-scoped keyword search with live suggestions. Each source ends in a reverse geocode. The
 * shared listener fills selectedAddress from the result. Two flags, mapClickPending and
 * showLocationInfo, are set before each request and decide whether the result replaces the POI
 * list or fills the current-position panel. Confirming returns selectedAddress as a StoreAddress
 * extra under "intent_string" with RESULT_OK.
 */
package mall.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.util.ToastUtils;

import com.welnetra.common.util.DialogHelper;
import commonbase.manager.LocationHelper;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;

import java.util.ArrayList;
import java.util.List;

import mall.R;
import mall.data.StoreAddress;
import mall.adapter.PoiListAdapter;

/**
 * Implements the POI and suggestion listener interfaces so that poiSearch and suggestionSearch,
 * registered in initView, deliver their results to onGetPoiResult and onGetSuggestionResult on
 * this activity.
 */
public class SearchMapActivity extends BaseActivity implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener {
    private MapView mapView;
    private CommonNavBar navBar;
    ListView listView;
    PoiListAdapter poiAdapter;
    BaiduMap baiduMap;
    private InfoWindow infoWindow;

    private PoiSearch poiSearch = null;
    SuggestionSearch suggestionSearch = null;
    AutoCompleteTextView searchInput = null;
    private ArrayAdapter<String> suggestionAdapter = null;
    /**
     * Nothing in this class changes this, so every searchInCity call asks for page 0.
     */
    private int pageNum = 0;

    private LatLng currentLatLng;//当前坐标
    private LatLng targetLatLng;//目的坐标

    GeoCoder geoCoder;
    BitmapDescriptor locationIcon;
    private MyLocationConfiguration.LocationMode locationMode;
    //点击地图事件
    boolean mapClickPending;
    /**
     * Created lazily by the first successful reverse geocode and set back to null when the search
     * box is emptied; while null, the confirm button only shows a prompt.
     */
    StoreAddress selectedAddress;

    private ObjectAnimator locatingAnimator;
    /**
     * Overwritten from the intent in initView and again by each successful reverse geocode that
     * reports a non-empty city; used as the city for suggestions and POI searches.
     */
    String city = "深圳";
    /**
     * Used only when locating fails: it is put into the search box and searched in the city.
     */
    private String initialAddress;
    //逆地理编码后是否展示当前位置信息
    boolean showLocationInfo;

    @Override
    protected int setContentById() {
        return R.layout.base_map;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.draftsNavBar);
        navBar.setIconTextAndTitle(R.drawable.select_common_return_black, getString(R.string.Common_Btn_Sure), getString(R.string.Select_location));
        navBar.setLeftRightTextColor(R.color.color_01);
        // The right text confirms and returns the selection; the left button closes without
        // setting a result, so the caller sees the default canceled result.
        navBar.setOnNavBarClick((name) -> {
            if (name == NavBarPosition.RIGHT_TEXT) {
                if (selectedAddress == null) {
                    ToastUtils.show(getString(R.string.Please_select_the_address));
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("intent_string", selectedAddress);
                setResult(RESULT_OK, intent);
                finish();
            } else if (name == NavBarPosition.LEFT_FIRST) {
                hideKeyboard();
                finish();
            }
        });
        city = getIntent().getStringExtra("intent_string");
        initialAddress = getIntent().getStringExtra("Address");
        mapView = new MapView(this, new BaiduMapOptions());
        baiduMap = mapView.getMap();
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        // geoCoder must exist before any map tap, list pick or location fix calls reverseGeoCode,
        // so it is created before those listeners and before startLocate.
        initGeoCoder();
        if (targetLatLng != null) {
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_map_poi);
            MarkerOptions option = new MarkerOptions().position(targetLatLng)
                    .icon(bitmap);
            baiduMap.addOverlay(option);
            baiduMap.setOnMarkerClickListener((marker) -> {
                return false;
            });
        }
        ((LinearLayout) viewUtils.getView(R.id.base_map_layout_mapView)).addView(mapView);
        //初始化
        listView = (ListView) viewUtils.getView(R.id.base_map_listview);
        // Called when a POI row is picked: re-centres the map, clears mapClickPending so the
        // geocode result won't overwrite the list, and reverse geocodes the point to refill
        // selectedAddress.
        poiAdapter = new PoiListAdapter(this, new ArrayList<>(), listView, (PoiInfo selectedPoi) -> {
            try {
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(selectedPoi.location);
                baiduMap.animateMapStatus(u);
                mapClickPending = false;
                viewUtils.setVisible(R.id.locationChooseIv, false);
                geoCoder.reverseGeoCode((new ReverseGeoCodeOption()).location(selectedPoi.location));
                // After 200 ms the info window shows the POI name and it is stored as the
                // description. The name is kept only if selectedAddress already exists at that
                // moment, because the reverse geocode creates it on its first success.
                new Handler().postDelayed(() -> {
                    showInfoWindow(selectedPoi);
                    if (selectedAddress != null) {
                        selectedAddress.description = selectedPoi.name;
                    }
                }, 200);
            } catch (Exception ignore) {
            }
            // Separate try so a failure above doesn't skip the detail search; onGetPoiDetailResult
            // only toasts on error.
            try {
                poiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUid(selectedPoi.uid));
            } catch (Exception ignore) {
            }
        });
        listView.setAdapter(poiAdapter);
        //设置定位图层

        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        // NORMAL is overwritten at once, so the layer starts in FOLLOWING; a successful location
        // fix switches it back to NORMAL so the map stops tracking the user.
        locationMode = MyLocationConfiguration.LocationMode.FOLLOWING;
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, locationIcon));
        //点击提示
        viewUtils.setText(R.id.base_map_status, getString(R.string.Is_located));
        //定位当前所在地点
        startLocate();
        // 初始化搜索模块，注册搜索事件监听
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        // 初始化建议搜索模块，注册建议搜索事件监听
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);

        searchInput = (AutoCompleteTextView) viewUtils.getView(R.id.base_map_et_key);
        suggestionAdapter = new ArrayAdapter<>(SearchMapActivity.this, android.R.layout.simple_dropdown_item_1line);
        searchInput.setAdapter(suggestionAdapter);

        // Picking a suggestion puts its text in the box; searchInCity then searches with that
        // text.
        searchInput.setOnItemClickListener((parent, view, position, id) -> {
            searchInCity();
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Emptying the box resets the whole selection: list, selectedAddress, overlays and
                // the location icon. The confirm button then prompts again.
                if (cs.length() <= 0) {
                    poiAdapter.clearList();
                    selectedAddress = null;
                    baiduMap.hideInfoWindow();
                    baiduMap.clear();
                    listView.setVisibility(View.GONE);
                    viewUtils.setVisible(R.id.locationChooseIv, false);

                    return;

                }
                try {
                    // Every non-empty change asks for suggestions in the current city, including
                    // text set by code, for example after a map tap.
                    suggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(cs.toString()).city(city));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // 点击edittext键盘的搜索按钮
        searchInput.setOnEditorActionListener((view, actionId, event) -> {
            // Checks the search IME action and the Enter and Search key codes. Returning false
            // leaves the default editor handling in place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == KeyEvent.KEYCODE_ENTER || actionId == KeyEvent.KEYCODE_SEARCH) {
                searchInput.clearListSelection();
                hideKeyboard();
                searchInCity();
            }
            return false;
        });
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }

            @Override
            public void onMapClick(LatLng point) {
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_map_poi);
                MarkerOptions option = new MarkerOptions().position(point)
                        .icon(bitmap);
                // Clears earlier overlays, such as search-result markers, so only the tapped
                // point's marker stays before it is reverse geocoded as the new selection.
                baiduMap.clear();
                baiduMap.addOverlay(option);
                mapClickPending = true;
                geoCoder.reverseGeoCode((new ReverseGeoCodeOption()).location(point));

            }
        });
        // Replaces the listener set above. onGetPoiResult later installs a PoiOverlay as the
        // marker click listener.
        baiduMap.setOnMarkerClickListener((marker -> false));
        hideKeyboard();


    }

    /**
     * Does nothing until searchInput is bound in initView.
     */
    protected void hideKeyboard() {
        if (searchInput != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    /**
     * Creates the single reverse geocoder whose listener serves location fixes, map taps, list
     * picks and the location panel.
     */
    public void initGeoCoder() {
        /****************************************逆地理编码（坐标->地理描述）***************************************/
        // 创建地理编码检索实例 (逆地理编码)
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {


                // Any error or a null result only toasts, and leaves selectedAddress and the list
                // as they were.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    if (selectedAddress == null) {
                        selectedAddress = new StoreAddress();
                    }
                    selectedAddress.address = result.getAddress();
                    selectedAddress.province = result.getAddressDetail().province;
                    selectedAddress.city = result.getAddressDetail().city;
                    // cityCode, lat and lon are stored as strings by concatenation. For example, a
                    // city code of 340 becomes "340".
                    selectedAddress.cityCode = result.getCityCode() + "";
                    selectedAddress.district = result.getAddressDetail().district;
                    selectedAddress.lat = result.getLocation().latitude + "";
                    selectedAddress.lon = result.getLocation().longitude + "";
                    // The local shadows the field. An empty city keeps the previous search city.
                    String city = result.getAddressDetail().city;
                    if (!TextUtils.isEmpty(city)) {
                        SearchMapActivity.this.city = city;
                    }

                    // Builds a PoiInfo from the geocode, using the semantic description as its
                    // name, so the list row and info window can show the point like a search
                    // result.
                    PoiInfo p = new PoiInfo();
                    p.location = result.getLocation();
                    p.address = result.getAddress();
                    p.city = result.getAddressDetail().city;
                    p.name = result.getSematicDescription();

                    if (mapClickPending) {
                        List<PoiInfo> pois = new ArrayList<>();
                        pois.add(p);
                        poiAdapter.setData(pois);
                        poiAdapter.setSelected(0);
                        // setText fires the TextWatcher and starts a suggestion request for the
                        // description. The selection call then puts the cursor at the end.
                        searchInput.setText(result.getSematicDescription());
                        if (!TextUtils.isEmpty(result.getSematicDescription())) {
                            searchInput.setSelection(result.getSematicDescription().length());
                        }
                    }

                    // Runs only for results requested by startLocate or by tapping the location
                    // panel.
                    if (showLocationInfo) {
                        viewUtils.setVisible(R.id.locationLayout, true);
                        viewUtils.setText(R.id.locationChooseTvC, getString(R.string.The_current_position) + result.getSematicDescription());

                        viewUtils.setText(R.id.locationChooseTvA, result.getAddress());
                        viewUtils.setVisible(R.id.locationChooseIv, true);
                        selectedAddress.description = p.name;
                        showInfoWindow(p);
                        showLocationInfo = false;
                    }

                } else {
                    toast(getString(R.string.Query_failed_please_select_again));

                }
            }
        });
    }

    /**
     * Spins the locate icon and asks LocationHelper for a fix. The callback returns early once the
     * activity is finishing. Otherwise it stops the spinner and resets the status text for both
     * success and failure.
     */
    public void startLocate() {
        startLocatingAnimation();
        LocationHelper.getInstance().requestLocation((code, aMapLocation) -> {
            if (isFinishing()) {
                return;
            }
            viewUtils.setText(R.id.base_map_status, getString(R.string.Click_to_reposition));
            stopLocatingAnimation();
            if (code == ResultCode.SUCCESS) {
                // mapView is null after onDestroy, so a fix arriving late skips the map updates.
                if (aMapLocation != null && mapView != null) {
                    poiAdapter.clearList();
                    baiduMap.hideInfoWindow();
                    listView.setVisibility(View.GONE);
                    // 当前即位置
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(aMapLocation.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                            .direction(100).latitude(aMapLocation.getLatitude())
                            .longitude(aMapLocation.getLongitude()).build();
                    baiduMap.setMyLocationData(locData);
                    currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentLatLng);
                    locationMode = MyLocationConfiguration.LocationMode.NORMAL;
                    baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, locationIcon));
                    // Zooms to level 18 at once, then animates the centre to the fix. The reverse
                    // geocode then runs with showLocationInfo set, so its result fills the
                    // current-position panel.
                    baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18.0f));
                    baiduMap.animateMapStatus(u);
                    mapClickPending = false;
                    geoCoder.reverseGeoCode((new ReverseGeoCodeOption()).location(currentLatLng));
                    showLocationInfo = true;
                }
            } else {
                // On failure the panel shows the failure text, and the search falls back to
                // initialAddress. searchInCity does nothing if that is empty.
                DialogHelper.getInstance().showMessageDialog(this, "未能获取到定位信息，请检查您的网络或开启定位服务\n", "确定", false, (v) -> {
                });
                viewUtils.setVisible(R.id.locationLayout, true);
                viewUtils.setText(R.id.locationChooseTvC, getString(R.string.To_locate_failure));
                viewUtils.setText(R.id.locationChooseTvA, "");
                searchInput.setText(initialAddress);
                if (!TextUtils.isEmpty(initialAddress)) {
                    searchInput.setSelection(initialAddress.length());
                }
                searchInCity();
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18.0f));
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_clear_input) {
            searchInput.setText("");
        } else if (view.getId() == R.id.base_map_status) {
            viewUtils.setText(R.id.base_map_status, getString(R.string.relocating));
            startLocate();
        } else if (view.getId() == R.id.locationLayout) {
            // Re-geocodes the last fix with showLocationInfo set so the panel and info window
            // reappear, and shows the list again. Without any fix so far it only toasts.
            if (currentLatLng != null) {
                showLocationInfo = true;
                geoCoder.reverseGeoCode((new ReverseGeoCodeOption()).location(currentLatLng));
                poiAdapter.showList();
            } else {
                toast(getString(R.string.To_locate_failure));
            }
        }
    }

    /**
     * 响应城市内搜索按钮点击事件
     */
    private void searchInCity() {
        // 让建议列表消失
        searchInput.dismissDropDown();
        String key = searchInput.getText().toString();
        hideKeyboard();
        if (!TextUtils.isEmpty(key)) {
            poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(key).pageNum(pageNum));
        }


    }

    @Override
    protected void onPause() {
        // Forwards lifecycle calls to the MapView as the map SDK expects.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Turns off the location layer before destroying the map. Nulling mapView is what the
        // location callback checks.
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * A null result or RESULT_NOT_FOUND toasts and stops. Error codes not handled below are
     * ignored silently.
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            toast(getString(R.string.Not_found));
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            if (result.getAllPoi() != null && result.getAllPoi().size() > 0) {
                baiduMap.clear();
                // Draws the results as a PoiOverlay that also handles marker clicks, zooms to fit
                // them, and fills and shows the list from the same POIs.
                PoiOverlay overlay = new PoiOverlay(this, baiduMap);
                baiduMap.setOnMarkerClickListener(overlay);
                overlay.setPoiResult(result);
                overlay.addToMap();
                overlay.zoomToSpan();

                poiAdapter.setData(result.getAllPoi());
                poiAdapter.showList();
            } else {
                toast(getString(R.string.Not_found));
            }
            return;
        }
        // Lists the cities that do have matches, each followed by a comma. For example, cities A
        // and B give "在A,B,找到结果".
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

            // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
            String strInfo = "在";
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            toast(strInfo);
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        // A successful detail result is not used here; only failures toast.
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            toast(getString(R.string.Not_found));
        }
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    /**
     * Replaces the drop-down's entries with the non-null suggestion keys. A null result or list
     * leaves the old entries.
     */
    @Override
    public void onGetSuggestionResult(SuggestionResult result) {
        if (result == null || result.getAllSuggestions() == null) {
            return;
        }
        suggestionAdapter.clear();
        for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions()) {
            if (info.key != null) {
                suggestionAdapter.add(info.key);
            }
        }
        suggestionAdapter.notifyDataSetChanged();
    }

    /**
     * 创建信息窗口
     */
    final void showInfoWindow(PoiInfo info) {
        // 创建InfoWindow展示的view
        Button button = new Button(getApplicationContext());
        button.setBackgroundResource(R.drawable.icon_map_info);
        button.setTextColor(Color.parseColor("#494949"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = ScreenUtils.dp2px(this, 10);
        button.setPadding(padding, padding, padding, padding);
        button.setText(info.name);
        button.setOnClickListener((view) -> {
        });
        // 定义用于显示该InfoWindow的坐标点
        LatLng pt = info.location;
        // 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
        infoWindow = new InfoWindow(button, pt, -25);
        // 显示InfoWindow
        baiduMap.showInfoWindow(infoWindow);
    }

    /**
     * Swaps the static icon for the spinning one. The spin is one turn per second, repeated
     * Integer.MAX_VALUE times with a linear speed. A new animator is made on each call.
     */
    private void startLocatingAnimation() {
        viewUtils.setVisible(R.id.location_IV, false);
        viewUtils.setVisible(R.id.locationing_IV, true);
        locatingAnimator = ObjectAnimator.ofFloat(viewUtils.getView(R.id.locationing_IV), "rotation", 0, 360);
        locatingAnimator.setDuration(1000);
        locatingAnimator.setRepeatCount(Integer.MAX_VALUE);
        locatingAnimator.setRepeatMode(ValueAnimator.RESTART);
        locatingAnimator.setInterpolator(new LinearInterpolator());
        locatingAnimator.start();
    }

    /**
     * Restores the icons only if the animator is still running. A second call after cancel does
     * nothing.
     */
    private void stopLocatingAnimation() {
        if (locatingAnimator != null && locatingAnimator.isRunning()) {
            viewUtils.setVisible(R.id.location_IV, true);
            viewUtils.setVisible(R.id.locationing_IV, false);
            locatingAnimator.cancel();
        }
    }
}
