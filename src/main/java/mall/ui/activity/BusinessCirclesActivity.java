/*
 * Shows the business area name passed in by intent, or a placeholder when there is none, next to
 * the city from a device location fix. The fix is requested when the page opens and again each
 * time the relocate button is tapped. Each success overwrites the stored city and updates its
 * label on the UI thread.
 */
package mall.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.util.LogUtils;

import commonbase.manager.LocationHelper;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import commonbase.widget.NavBarType;

import mall.R;

/**
 * Description : 商圈选择，显示当前定位城市
 */
public class BusinessCirclesActivity extends BaseActivity {

    private CommonNavBar navBar;
    private String extraString;
    private String businessName;
    private String city;

    @Override
    protected int setContentById() {
        return R.layout.activity_business_circle;
    }

    @Override
    protected void initView() {

        navBar = (CommonNavBar) viewUtils.getView(R.id.draftsNavBar);
        navBar.setTitle("商圈选择");
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);
    }

    @Override
    protected void initData() {
        extraString = getIntent().getStringExtra("intent_string");
        businessName = getIntent().getStringExtra("Business");
        // A missing or empty business name shows the placeholder text instead.
        if (TextUtils.isEmpty(businessName)) {
            viewUtils.setText(R.id.currentCityName, "无");
        } else {
            viewUtils.setText(R.id.currentCityName, businessName);
        }
        //获取定位信息
        locateUser();
    }

    /**
     * 获取当前定位
     */
    private void locateUser() {
        // 获取具体的经纬度
        LocationHelper.getInstance().startLocation((result, t) -> {
            // On success the city is stored and its label is set through runOnUiThread; the
            // district goes to onDistrictReceived, which does nothing here.
            if (result == ResultCode.SUCCESS) {
                city = t.getCity();
                final double latitude = t.getLatitude();
                onDistrictReceived(t.getDistrict());
                LogUtils.log("定位地址" + t.getDistrict() + "    " +t.getLongitude());
                runOnUiThread(() -> viewUtils.setText(R.id.locationCityName, city));
            } else {
                toast(result.getMessage());
            }
        });
    }

    public void onDistrictReceived(String district) {

    }

    @Override
    public void onClick(View v) {
        // 重新获取
        if (v.getId() == R.id.againLocation) {
            // Runs the same location request again; a new success replaces the city shown.
            locateUser();
        }
    }
}
