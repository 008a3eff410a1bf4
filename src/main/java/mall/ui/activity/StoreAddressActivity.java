/*
 * Edits a store's address, starting from a StoreAddress passed in under "intent_string". It shows
 * the area, the searched address and the detail line, and fills the area from the device location
 * when fromAddress is empty. Tapping the search field opens SearchMapActivity with request code
 * 200. The StoreAddress it returns replaces the held one, and its fromAddress is rebuilt from city
 * plus district. The right nav-bar text returns the object as RESULT_OK with the typed detail
 * line, but only when fromAddress, address, lat and lon are all non-empty. The left icon closes
 * without a result.
 */
package mall.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.util.AndroidUtils;

import commonbase.manager.LocationHelper;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;

import mall.R;
import mall.data.StoreAddress;

public class StoreAddressActivity extends BaseActivity {

    private EditText addressEdit;
    /**
     * Working object that is read, filled and returned; a map search result replaces it as a
     * whole, not field by field.
     */
    private StoreAddress storeAddress;
    private CommonNavBar navBar;

    @Override
    protected int setContentById() {
        return R.layout.activity_store_address;
    }

    @Override
    protected void initView() {
        addressEdit = (EditText) viewUtils.getView(R.id.EtAddress);
        navBar = (CommonNavBar) viewUtils.getView(R.id.draftsNavBar);
        // Left side is a return icon, right side is the confirm text, and the middle is the screen
        // title.
        navBar.setIconTextAndTitle(
                R.drawable.select_common_return_black,
                getString(R.string.Common_Btn_Sure),
                getString(R.string.Physical_store_address));
        navBar.setLeftRightTextColor(R.color.color_01);
        navBar.setOnNavBarClick(action -> {
            if (action == NavBarPosition.RIGHT_TEXT) {
                // addressLL is not part of this check, so an empty detail line still passes.
                if (TextUtils.isEmpty(storeAddress.fromAddress) || TextUtils.isEmpty(storeAddress.address)
                        || TextUtils.isEmpty(storeAddress.lat) ||
                        TextUtils.isEmpty(storeAddress.lon)) {
                    toast(getString(R.string.Please_select_the_physical_store_address));
                } else {
                    AndroidUtils.hideKeyboard(this);
                    Intent intent = new Intent();
                    // The typed detail line is copied into the object only here, so leaving with
                    // the left icon discards edits to it.
                    storeAddress.addressLL = addressEdit.getText().toString();
                    intent.putExtra("intent_string", storeAddress);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            } else if (action == NavBarPosition.LEFT_FIRST) {
                AndroidUtils.hideKeyboard(this);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Every later step reads this object, including the nav-bar handler and onClick.
        storeAddress = (StoreAddress) getIntent().getSerializableExtra("intent_string");
        // A cityCode that is empty or holds the literal text "null" blanks the area label, even
        // when fromAddress has a value.
        if (TextUtils.isEmpty(storeAddress.cityCode) || "null".equals(storeAddress.cityCode)) {
            viewUtils.setText(R.id.tv_store_address_area, (CharSequence) "");
        } else {
            viewUtils.setText(R.id.tv_store_address_area, (CharSequence) storeAddress.fromAddress);
        }
        viewUtils.setText(R.id.search_addressTv, (CharSequence) storeAddress.address);
        viewUtils.setText(R.id.EtAddress, (CharSequence) storeAddress.addressLL);
        // The location lookup runs only when no area came in with the object.
        if (TextUtils.isEmpty(storeAddress.fromAddress)) {
            loadCurrentLocation();
        }
    }

    private void loadCurrentLocation() {
        LocationHelper.getInstance().startLocation((code, location) -> {
            if (code == ResultCode.SUCCESS) {
                // Both the label and the fields are updated inside runOnUiThread. Only city and
                // district are set here, not fromAddress, so the confirm check still fails until a
                // map search fills the address.
                runOnUiThread(() -> {
                    viewUtils.setText(R.id.tv_store_address_area,
                            (CharSequence) (location.getCity() + location.getDistrict()));
                    storeAddress.city = location.getCity();
                    storeAddress.district = location.getDistrict();
                });
            } else {
                toast(code.getMessage());
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_addressTv) {
            Intent intent = new Intent(this, SearchMapActivity.class);
            if (storeAddress != null) {
                // Passes the area with the province part removed by simplifyAddress, for example
                // "浙江省杭州市" becomes "杭州".
                intent.putExtra("intent_string", simplifyAddress(storeAddress.fromAddress));
            }
            intent.putExtra("Address", storeAddress.description);
            startActivityForResult(intent, 200);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 200) {
                // The returned object replaces the old one, so city and district set by the
                // location lookup are kept only if the search result carries them.
                storeAddress = (StoreAddress) data.getSerializableExtra("intent_string");
                viewUtils.setText(R.id.search_addressTv, (CharSequence) storeAddress.address);
                // Area text is plain concatenation: city "汕头市" and district "金平区" give "汕头市金平区".
                storeAddress.fromAddress = storeAddress.city + storeAddress.district;
                viewUtils.setText(R.id.tv_store_address_area, (CharSequence) storeAddress.fromAddress);
            }
        }
    }

    /**
     * 去除地址省市区
     */
    public String simplifyAddress(String fromAddress) {
        // Null or empty input returns an empty string, so callers never get null back.
        if (TextUtils.isEmpty(fromAddress)) {
            return "";
        }
        //（1）省+市+区('广东省汕头市金平区') 去掉省及其前面的字符，再截取前（市字位置-3）个字符
        // （2）省+市('广西壮族自治区北海市') 去掉省和省前边的所有字符，然后将市字去掉
        //（3）市+区('沈阳市和平区') 只保留市字之前的字符
        String newAddress = "";
        // Example "广东省汕头市金平区": the prefix "广东省" is removed, leaving "汕头市金平区". The index of 市 is
        // taken from the full string (5), so 5 - 3 = 2 characters are kept, giving "汕头".
        if (fromAddress.contains("省") && fromAddress.contains("市") && fromAddress.contains("区")) {
            newAddress = fromAddress.replace(fromAddress.substring(0, fromAddress.indexOf("省") + 1), "").substring(0, fromAddress.indexOf("市") - 3);

        } else if (fromAddress.contains("省") && fromAddress.contains("市")) {
            // Example "浙江省杭州市": removing "浙江省" leaves "杭州市", then every 市 is removed, giving "杭州".
            newAddress = fromAddress.replace(fromAddress.substring(0, fromAddress.indexOf("省") + 1), "").replace("市", "");

        } else if (fromAddress.contains("市") && fromAddress.contains("区")) {
            // Example "沈阳市和平区": 市 is at index 2, so "沈阳" is returned.
            newAddress = fromAddress.substring(0, fromAddress.indexOf("市"));

        } else {
            // Any other shape, such as a string with none of the three markers, is returned
            // unchanged.
            newAddress = fromAddress;
        }

        return newAddress;
    }

}
