/*
 * Shows a store's profile from the serialized NetEntity passed in the intent under "intent_string"
 * and lets the user edit each field. initData copies the entity's map values into string fields,
 * renders them, and runs checkStoreInfo to show which fields are still missing. Clicks launch edit
 * pages with one request code per field; onActivityResult writes the returned value into the
 * matching field and view. The logo follows album or camera, then crop, then cloud upload. The
 * right nav text re-checks completeness and only then sends the string fields to the save request.
 */
package mall.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.callback.ValueCallback;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.ApiResult.ResultCode;
import com.welnetra.common.widget.CircleImageView;

import com.welnetra.common.app.BaseContext;
import com.selvomex.live.bean.GoodBean;
import com.welnetra.common.api.ApiClient;
import commonbase.dialog.CategoryDialog;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.util.DialogHelper.ButtonType;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.DialogHelper;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;
import com.welnetra.common.widget.CommonNavBar.OnNavBarClickListener;

import java.util.List;

import mall.R;
import mall.data.StoreAddress;
import mall.bean.ImageItem;

/**
 * 商家管理——门店管理——门店信息
 *
 */
public class MyStoreInfoActivity extends BaseActivity implements OnNavBarClickListener {

    /**
     * Display views for the store fields; noImageView is the placeholder shown instead of
     * publicityImageView whenever coverUrl is empty.
     */
    private TextView nameView, descView, phoneView, addressView, openTimeView, noImageView;
    private CircleImageView logoView;
    private ImageView publicityImageView;
    private CommonNavBar navBar;
    /**
     * Raw store record from the intent; its result map gives the initial field values and the
     * seller_id passed to every edit page and to the save request.
     */
    private NetEntity storeEntity;
    /**
     * Set to false in initData and not assigned anywhere else in this class, so every edit page
     * receives false as its "type" extra.
     */
    private boolean editFlag; // 传给编辑页的编辑标记
    /**
     * Working copy of the store's values: edit results overwrite these, checkStoreInfo tests them,
     * and saveStoreInfo sends most of them.
     */
    private String labelId, logoUrl, storeName, storeDesc, mobile, fromAddress, cityCode, lng, lat, address, bannerUrl,
            coverUrl, addressDetail;
    /**
     * Starts as an empty GoodBean so the type dialog always receives a non-null current choice.
     */
    private GoodBean storeType = new GoodBean();
    /**
     * Created on the first address click and refilled from the current fields on every click, so
     * the address page always starts from the latest edited values.
     */
    private StoreAddress addressInfo;

    @Override
    protected int setContentById() {
        // Layout that holds every view id looked up in initView, initData and the click handlers.
        return R.layout.activity_my_store_info;
    }

    @Override
    protected void initView() {
        // Only looks up views; initData reads and fills these, so it must run after this method.
        logoView = (CircleImageView) viewUtils.getView(R.id.civ_store_logo);
        nameView = (TextView) viewUtils.getView(R.id.tv_store_name);
        descView = (TextView) viewUtils.getView(R.id.tv_store_desc);
        phoneView = (TextView) viewUtils.getView(R.id.tv_store_phone);
        addressView = (TextView) viewUtils.getView(R.id.tv_store_address);
        openTimeView = (TextView) viewUtils.getView(R.id.tv_store_open_time);
        publicityImageView = (ImageView) viewUtils.getView(R.id.iv_store_publicity_image);
        noImageView = (TextView) viewUtils.getView(R.id.tv_store_no_image);
    }

    @Override
    protected void initData() {
        // With no extra, an empty NetEntity is used so that the map lookups below still have an
        // entity to read.
        storeEntity = (NetEntity) getIntent().getSerializableExtra("intent_string");
        if (null == storeEntity)
            storeEntity = new NetEntity();
        navBar = (CommonNavBar) viewUtils.getView(R.id.draftsNavBar);
        navBar.setIconTextAndTitle(R.drawable.select_common_return_black, "完成", "门店信息");
        navBar.setLeftRightTextColor(R.color.color_01);
        navBar.setOnNavBarClick(this);
        editFlag = false;
        // Note the key mapping: the map's "address" feeds addressDetail, while "locate_address"
        // feeds address, the value shown in the address row.
        labelId = MapUtils.getString(storeEntity.getResultMap(), "seller_label_id");
        logoUrl = MapUtils.getString(storeEntity.getResultMap(), "logo");
        storeName = MapUtils.getString(storeEntity.getResultMap(), "seller_name");
        storeDesc = MapUtils.getString(storeEntity.getResultMap(), "introl");
        mobile = MapUtils.getString(storeEntity.getResultMap(), "mobile");
        fromAddress = MapUtils.getString(storeEntity.getResultMap(), "from_address");
        addressDetail = MapUtils.getString(storeEntity.getResultMap(), "address");
        lng = MapUtils.getString(storeEntity.getResultMap(), "lng");
        lat = MapUtils.getString(storeEntity.getResultMap(), "lat");
        address = MapUtils.getString(storeEntity.getResultMap(), "locate_address");
        cityCode = MapUtils.getString(storeEntity.getResultMap(), "city_code");
        bannerUrl = MapUtils.getString(storeEntity.getResultMap(), "banner");
        coverUrl = MapUtils.getString(storeEntity.getResultMap(), "seller_cover");
        // The logo is loaded even when logoUrl is empty; only the text rows below are guarded.
        ImageLoader.loadCircleImage(this, logoUrl, logoView);
        // Each text row is filled and turned color_15 only when the value is non-empty, so missing
        // values keep the layout's own text and colour; edited values later switch to color_07.
        if (!TextUtils.isEmpty(storeName)) {
            nameView.setText(storeName);
            viewUtils.setTextColor(R.id.tv_store_name, getResources().getColor(R.color.color_15));
        }
        if (!TextUtils.isEmpty(storeDesc)) {
            descView.setText(storeDesc);
            viewUtils.setTextColor(R.id.tv_store_desc, getResources().getColor(R.color.color_15));
        }
        if (!TextUtils.isEmpty(mobile)) {
            phoneView.setText(mobile);
            viewUtils.setTextColor(R.id.tv_store_phone, getResources().getColor(R.color.color_15));
        }
        if (!TextUtils.isEmpty(address)) {
            addressView.setText(address);
            viewUtils.setTextColor(R.id.tv_store_address, getResources().getColor(R.color.color_15));
        }
        // create_time is read twice and formatted as yyyy-MM-dd for the open-time row.
        if (!TextUtils.isEmpty(MapUtils.getString(storeEntity.getResultMap(), "create_time"))) {
            openTimeView.setText(DateUtils.formatTime(MapUtils.getString(storeEntity.getResultMap(), "create_time"), "yyyy-MM-dd"));
        }
        // Exactly one of the placeholder and the cover image is visible, chosen by whether
        // coverUrl is empty.
        if (TextUtils.isEmpty(coverUrl)) {
            noImageView.setVisibility(View.VISIBLE);
            publicityImageView.setVisibility(View.GONE);
        } else {
            noImageView.setVisibility(View.GONE);
            publicityImageView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(this, coverUrl, publicityImageView);
        }
        // The type name is shown as stored, even when labelId is empty.
        viewUtils.setText(R.id.tv_store_type_name, MapUtils.getString(storeEntity.getResultMap(), "seller_label_name"));
        // Seeds storeType so the type dialog preselects the saved type. If labelId is not an
        // integer, parsing throws before setId, storeType stays empty, and labelId itself stays
        // non-empty, so checkStoreInfo still counts the type as filled.
        if (!TextUtils.isEmpty(labelId)) {
            try {
                storeType.setId(Integer.parseInt(labelId));
                storeType.setName(MapUtils.getString(storeEntity.getResultMap(), "seller_label_name"));
            } catch (Exception e) {
            }
            viewUtils.setTextColor(R.id.tv_store_type_name, getResources().getColor(R.color.color_15));
        }
        // Passing false only updates the hint row and shows no toast while the page opens.
        checkStoreInfo(false);
    }


    @Override
    public void onClick(View v) {
        // Offers the first two entries of the ImageSelect array: index 0 opens the album and index
        // 1 the camera. Their returns arrive in onActivityResult as codes 65281 and 65282.
        if (v.getId() == R.id.rl_store_logo) { // 门店logo上传图片
            String[] items = new String[]{getResources().getStringArray(R.array.ImageSelect)[0], getResources().getStringArray(R.array.ImageSelect)[1]};
            DialogHelper.getInstance().showSelectDialog(this, items, (ValueCallback<Integer>) index -> {
                if (index == 0) { //打开系统相册
                    systemPhoto();
                } else if (index == 1) { //相机
                    cameraPhoto(exception -> toast(exception.getMessage()));
                }
            });
        } else if (v.getId() == R.id.rl_store_publicity_image) { // 门店宣传图
            // Sends seller_id and the current cover. Code 0x9531 brings back both a banner item
            // and a cover URL.
            Intent intent = new Intent(this, PublicityImageListActivity.class);
            intent.putExtra("intent_string", MapUtils.getString(storeEntity.getResultMap(), "seller_id"));
            intent.putExtra("Conver", coverUrl);
            startActivityForResult(intent, 0x9531);
        } else if (v.getId() == R.id.rl_store_publicity_video) { // 门店宣传视频
        } else if (v.getId() == R.id.rl_store_name) { // 门店名称
            // EditStoreActivity receives the map key of the field to edit as "intent_string", plus
            // the current content. The request code differs per field (0x9527 name, 0x9528 phone,
            // 0x9530 description) and is the only thing telling onActivityResult which field the
            // returned "content" belongs to.
            Intent intent = new Intent(this, EditStoreActivity.class);
            intent.putExtra("seller_id", MapUtils.getString(storeEntity.getResultMap(), "seller_id"));
            intent.putExtra("intent_string", "seller_name");
            intent.putExtra("Content", storeName);
            intent.putExtra("type", editFlag);
            startActivityForResult(intent, 0x9527);
        } else if (v.getId() == R.id.rl_store_phone) { // 门店电话
            Intent intent = new Intent(this, EditStoreActivity.class);
            intent.putExtra("seller_id", MapUtils.getString(storeEntity.getResultMap(), "seller_id"));
            intent.putExtra("intent_string", "mobile");
            intent.putExtra("Content", mobile);
            intent.putExtra("type", editFlag);
            startActivityForResult(intent, 0x9528);
        } else if (v.getId() == R.id.rl_store_address) { // 门店地址
            Intent intent = new Intent(this, StoreAddressActivity.class);
            // All six address values are copied in, so the address page edits the current state
            // rather than the original entity.
            if (addressInfo == null) {
                addressInfo = new StoreAddress();
            }
            addressInfo.addressLL = addressDetail;
            addressInfo.address = address;
            addressInfo.cityCode = cityCode;
            addressInfo.lon = lng;
            addressInfo.lat = lat;
            addressInfo.fromAddress = fromAddress;
            intent.putExtra("intent_string", addressInfo);
            startActivityForResult(intent, 0x9529);
        } else if (v.getId() == R.id.rl_store_desc) { // 门店描述
            Intent intent = new Intent(this, EditStoreActivity.class);
            intent.putExtra("seller_id", MapUtils.getString(storeEntity.getResultMap(), "seller_id"));
            intent.putExtra("intent_string", "introl");
            intent.putExtra("Content", storeDesc);
            intent.putExtra("type", editFlag);
            startActivityForResult(intent, 0x9530);
        } else if (v.getId() == R.id.rl_store_combo) {
            // This row only shows a not-yet-available toast.
            toast("暂未开放，敬请期待");
        } else if (v.getId() == R.id.rl_store_business_address) { //门店商圈
            Intent intent = new Intent(this, BusinessCirclesActivity.class);
            intent.putExtra("intent_string", fromAddress);
            intent.putExtra("Business", address);
            // Its own code, not the description's. The business-circle page sets no result, so no
            // case in onActivityResult handles it.
            startActivityForResult(intent, 0x9532);
        } else if (v.getId() == R.id.rl_store_type) { //门店类型
            // The store type is chosen in a dialog on this page, with no child activity or request
            // code.
            showStoreTypeDialog();
        }
    }


    /**
     * 门店类型
     */
    private void showStoreTypeDialog() {
        // The choices come from the app-wide store category list. An empty list shows a
        // load-failure toast instead of the dialog.
        List<GoodBean> alCategory = BaseContext.instance.getStoreNavItems();
        if (alCategory.size() > 0) {
            // The callback keeps three things in step: the shown name, storeType (so reopening the
            // dialog preselects the choice) and labelId (which checkStoreInfo tests and the save
            // sends).
            CategoryDialog dialog = new CategoryDialog(this, alCategory, storeType, category -> {
                viewUtils.setText(R.id.tv_store_type_name, category.getName());
                storeType = category;
                labelId = String.valueOf(category.getId());
                viewUtils.setTextColor(R.id.tv_store_type_name, getResources().getColor(R.color.color_07));
            });
            dialog.show();
        } else {
            toast(getString(R.string.Load_data_failed_please_try_again_later));
        }
    }

    /**
     * 保存门店信息
     *
     * @param label_id      门店类型
     * @param logo          门店Logo
     * @param name          门店名称
     * @param desc          门店描述
     * @param mobile        联系电话
     * @param fromAddress   门店商圈
     * @param cityCode      城市编码
     * @param lon           经度
     * @param lat           纬度
     * @param addressDetail 详细地址
     * @param address       门店地址
     */
    private void saveStoreInfo(String label_id, String logo, String name, String desc, String mobile,
                               String fromAddress, String cityCode, String lon, String lat, String addressDetail, String address) {
        // The loading view is shown before the request and closed first in the callback. The
        // arguments follow seller_id positionally, so the order here is what the request receives.
        showLoding();
        ApiClient.getInstance().request("SaveStoreInfo", MapUtils.getString(storeEntity.getResultMap(), "seller_id"), label_id, logo
                , name, desc, mobile, fromAddress, cityCode, lon, lat, addressDetail, address, new NetCallback[]{
                        entity -> {
                            // Closing before parsing clears the loading view on both success and
                            // failure.
                            closeLoding();
                            ApiClient.getInstance().parseResult(entity, result -> {
                                if (result == ResultCode.SUCCESS) {
                                    toast(result.getMessage());
                                    // Only when the response's show_tip is "1" does a success also
                                    // reload the app-wide store info and show a dialog with the
                                    // server's title and message. The right button opens the
                                    // flow-detail activity, looked up by class name.
                                    if ("1".equals(MapUtils.getString(entity.getResultMap(), "show_tip"))) {
                                        BaseContext.instance.loadStoreInfo();
                                        DialogHelper.getInstance().showConfirmDialog(MyStoreInfoActivity.this, MapUtils.getString(entity.getResultMap(), "title"),
                                                MapUtils.getString(entity.getResultMap(), "msg"), "取消", "流量详情", false, status -> {
                                                    if (status == ButtonType.RIGHT) { // 打开流量详情
                                                        startActivity(new Intent(MyStoreInfoActivity.this, getClass("mine.ui.activity.LiveFlowActivity")));
                                                    }
                                                });
                                    }
                                } else {
                                    toast(result.getMessage());
                                }
                            });
                        }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled page leaves every field and view as it
        // was.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0x9527: { // 门店名称结果
                    // Name result: the returned text replaces both the shown name and storeName,
                    // and the row turns color_07 to mark it as edited.
                    String content = data.getStringExtra("content");
                    nameView.setText(content);
                    storeName = content;
                    viewUtils.setTextColor(R.id.tv_store_name, getResources().getColor(R.color.color_07));
                    break;
                }
                case 0x9528: { // 门店电话
                    // Phone result, handled the same way as the name but stored in mobile.
                    String content = data.getStringExtra("content");
                    phoneView.setText(content);
                    mobile = content;
                    viewUtils.setTextColor(R.id.tv_store_phone, getResources().getColor(R.color.color_07));
                    break;
                }
                case 0x9529: { // 门店地址
                    // The address page returns a StoreAddress. All five address values and the
                    // city code are replaced together; lat and lon are turned into strings by
                    // concatenation with "".
                    StoreAddress info = (StoreAddress) data.getSerializableExtra("intent_string");
                    addressDetail = info.addressLL;
                    address = info.address;
                    addressView.setText(address);
                    lat = "" + info.lat;
                    lng = "" + info.lon;
                    fromAddress = info.fromAddress;
                    viewUtils.setTextColor(R.id.tv_store_address, getResources().getColor(R.color.color_07));
                    cityCode = info.cityCode;
                    break;
                }
                case 0x9530: { // 门店描述
                    // Description result, stored in storeDesc.
                    String content = data.getStringExtra("content");
                    descView.setText(content);
                    storeDesc = content;
                    viewUtils.setTextColor(R.id.tv_store_desc, getResources().getColor(R.color.color_07));
                    break;
                }
                case 0x9531: { // 门店宣传图
                    // The banner URL is taken only when the returned item and its URL are
                    // non-empty; otherwise it is reset to "", which makes checkStoreInfo list the
                    // publicity image as missing.
                    ImageItem banner = (ImageItem) data.getSerializableExtra("intent_string");
                    coverUrl = data.getStringExtra("Conver");

                    if (banner != null && !TextUtils.isEmpty(banner.getUrl()))
                        bannerUrl = banner.getUrl();
                    else
                        bannerUrl = "";
                    // An empty or absent cover is stored as "" and shows the placeholder;
                    // otherwise the new cover is loaded.
                    if (TextUtils.isEmpty(coverUrl)) {
                        coverUrl = "";
                        noImageView.setVisibility(View.VISIBLE);
                        publicityImageView.setVisibility(View.GONE);
                    } else {
                        noImageView.setVisibility(View.GONE);
                        publicityImageView.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(this, coverUrl, publicityImageView);
                    }
                    break;
                }
                case 65281: { // 调用系统相册返回
                    // Without a picked Uri, the method toasts and returns. Otherwise the image is
                    // cropped at a 1:1 ratio to 300x300, and the crop returns with code 65283.
                    if (data.getData() == null) {
                        toast(getString(R.string.Picture_select_failure));
                        return;
                    }
                    cropImageUri(data.getData(), 1, 1, 300, 300, 65283);
                    break;
                }
                case 65282: { // 调用相机返回
                    // Camera return: photoUri is not declared in this class. It is cropped with
                    // the same 1:1, 300x300 settings and the same 65283 return code as the album
                    // path.
                    cropImageUri(photoUri, 1, 1, 300, 300, 65283);
                    break;
                }
                case 65283: { // 剪裁图片返回门店logo
                    // Uploads the cropped file at cropPath, which is not declared in this class.
                    uploadLogo(cropPath);
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * 上传Logo图片
     *
     * @param path 剪裁后的图片路径
     */
    private void uploadLogo(String path) {
        // On success the result message carries the uploaded URL, which is stored in logoUrl
        // before the finishing check; only the image load is skipped if the page is closing. A
        // failure toasts, and any other result code only closes the loading view.
        showLoding();
        QCloudController.getInstance().upload(path, resultCode -> {
            closeLoding();
            if (resultCode == ResultCode.SUCCESS) {
                logoUrl = resultCode.getMessage();
                if (isFinishing()) {
                    return;
                }
                ImageLoader.loadCircleImage(MyStoreInfoActivity.this, logoUrl, logoView);
            } else if (resultCode == ResultCode.FAIL) {
                toast(getString(R.string.Picture_upload_failure));
                closeLoding();
            }
        });
    }

    @Override
    public void onNavBarClick(NavBarPosition action) {
        // Save runs only when checkStoreInfo(true) passes; otherwise that call has already updated
        // the hint and shown the incomplete toast.
        if (action == NavBarPosition.RIGHT_TEXT) { //保存门店信息
            if (checkStoreInfo(true))
                saveStoreInfo(labelId, logoUrl, storeName, storeDesc, mobile, fromAddress, cityCode, lng, lat, addressDetail, address);
        } else if (action == NavBarPosition.LEFT_FIRST) {
            // The left icon closes the page without saving; edits not yet saved are dropped.
            exitActivity();
        }
    }


    /**
     * 检查门店信息是否填完
     */
    public boolean checkStoreInfo(boolean toast) {
        // All eleven values must be non-empty for the success hint in color_18. Otherwise a hint
        // lists each missing field's label and turns color_01. For example, with only storeDesc
        // and mobile empty, the hint reads “门店描述” “门店电话” 信息还没有填写.
        if (!TextUtils.isEmpty(labelId)
                && !TextUtils.isEmpty(logoUrl)
                && !TextUtils.isEmpty(storeName)
                && !TextUtils.isEmpty(storeDesc)
                && !TextUtils.isEmpty(mobile)
                && !TextUtils.isEmpty(bannerUrl)
                && !TextUtils.isEmpty(fromAddress)
                && !TextUtils.isEmpty(address)
                && !TextUtils.isEmpty(lat)
                && !TextUtils.isEmpty(lng)
                && !TextUtils.isEmpty(coverUrl)
        ) {
            viewUtils.setText(R.id.hintTv, getString(R.string.Store_information_displayed_in_the_mall_store_home_page));
            viewUtils.setTextColor(R.id.hintTv, getResources().getColor(R.color.color_18));
            return true;
        } else { // 信息未完善
            StringBuilder sbHint = new StringBuilder();
            if (TextUtils.isEmpty(labelId))
                sbHint.append("“门店类型” ");
            if (TextUtils.isEmpty(logoUrl))
                sbHint.append("“门店Logo” ");
            if (TextUtils.isEmpty(storeName))
                sbHint.append("“门店名称” ");
            if (TextUtils.isEmpty(storeDesc))
                sbHint.append("“门店描述” ");
            if (TextUtils.isEmpty(mobile))
                sbHint.append("“门店电话” ");
            if (TextUtils.isEmpty(bannerUrl))
                sbHint.append("“门店宣传图” ");
            if (TextUtils.isEmpty(coverUrl)) {
                sbHint.append("“门店宣传图-封面” ");
            }
            // The address label is added once when any of fromAddress, cityCode, address, lat or
            // lng is empty.
            if (TextUtils.isEmpty(fromAddress) || TextUtils.isEmpty(cityCode)
                    || TextUtils.isEmpty(address) || TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng))
                sbHint.append("“门店地址” ");

            viewUtils.setText(R.id.hintTv, sbHint.toString() + "信息还没有填写");
            viewUtils.setTextColor(R.id.hintTv, getResources().getColor(R.color.color_01));
            // The toast is only wanted on a save attempt; the call from initData passes false.
            if (toast) {
                toast("门店信息未填写完整，不能提交");
            }
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through exitActivity, the same path as the left nav icon.
        exitActivity();
    }

    public void exitActivity() {
        // Finishes without setting a result for the caller.
        finish();
    }
}
