/*
 * Collects a shop application: a logo picked from the gallery or the camera, cropped and uploaded
 * to cloud storage, then a name, a description and an address that is prefilled from the device
 * location. The entries are posted through ApiClient, and the reply arrives in onDateReturn. The
 * activity is itself the TextWatcher for both edit fields and the address view, so the confirm
 * button is enabled only while all three hold non-blank text. logoUrl stays empty until uploadLogo
 * succeeds, and the confirm handler refuses to submit while it is empty. Back press and the nav
 * bar's left button both go through confirmGiveUp, so both of these exits ask before closing.
 */
package mine.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.callback.ValueCallback;
import com.norbenia.projectframe.ApiResult.ResultCode;

import com.welnetra.common.app.BaseContext;
import com.welnetra.common.api.ApiClient;
import commonbase.manager.LocationHelper;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.DialogHelper.ButtonType;
import com.welnetra.common.util.ImageLoader;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.widget.CommonNavBar;
import commonbase.widget.NavBarType;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;

import mine.R;

public class OpenStoreActivity extends BaseActivity implements TextWatcher {

    public static final String CLASS_TAG = OpenStoreActivity.class.getName();

    private CommonNavBar navBar;
    private EditText storeNameEdit;
    private EditText storeDescEdit;
    private TextView addressView;
    private TextView locationView;
    private TextView storeProtocolView;
    private TextView confirmView;
    private ImageView logoView;

    /**
     * Starts as an empty string and changes only on a successful upload, so the TextUtils.isEmpty
     * check in the confirm handler catches both "never picked" and "upload failed".
     */
    private String logoUrl = "";
    /**
     * The first three are written only by the confirm handler, just before submitStore reads them.
     * storeLocation is set by the location callback and stays null until that callback succeeds.
     */
    private String storeName, storeDesc, storeAddress, storeLocation;

    @Override
    protected int setContentById() {
        return R.layout.activity_open_store;
    }

    @Override
    protected void initView() {
        navBar = viewUtils.getView(R.id.NavBar);
        navBar.setTitle(getString(R.string.To_apply_for_open_a_shop));
        navBar.setType(NavBarType.DEFAULTWHITE);
        // Only the left-first button is handled; any other nav bar action is ignored.
        navBar.setOnNavBarClick(action -> {
            if (action.equals(NavBarPosition.LEFT_FIRST)) {
                confirmGiveUp();
            }
        });

        logoView = viewUtils.getView(R.id.civ_store_logo);
        // The activity is the click listener, and onClick dispatches on the view id.
        logoView.setOnClickListener(this);
        storeNameEdit = viewUtils.getView(R.id.et_store_name);
        storeDescEdit = viewUtils.getView(R.id.et_store_desc);
        addressView = viewUtils.getView(R.id.tv_store_address);
        locationView = viewUtils.getView(R.id.tv_store_location);
        confirmView = viewUtils.getView(R.id.tv_sure);
        storeProtocolView = viewUtils.getView(R.id.tv_store_protocol);
        //加载富文本
        storeProtocolView.setText(Html.fromHtml("点击“确定开店”，即表示您同意<font color='#ff0000'>示例应用规范及协议<font>"));

        //请求定位
        requestLocation();
        //初始化文本监听
        storeNameEdit.addTextChangedListener(this);
        storeDescEdit.addTextChangedListener(this);
        // The address view is watched too, so that filling it from the location callback or the
        // location tap re-runs the button check in afterTextChanged.
        addressView.addTextChangedListener(this);

    }


    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.civ_store_logo) {
            //选择照片
            String[] items = new String[]{getResources().getStringArray(R.array.ImageSelect)[0], getResources().getStringArray(R.array.ImageSelect)[1]};
            // The list shows the first two entries of the ImageSelect array. Index 0 opens the
            // gallery and index 1 the camera, and the camera callback's message is shown as a
            // toast. The chosen picture comes back through onActivityResult.
            DialogHelper.getInstance().showListDialog(this, items, (ValueCallback<Integer>) index -> {
                if (index == 0) {
                    systemPhoto();
                } else if (index == 1) {
                    cameraPhoto(result -> {
                        toast(result.getMessage());
                    });
                }
            });
        } else if (id == R.id.ll_store_address) {
            //地址
        } else if (id == R.id.tv_sure) {
            // The checks run in a fixed order (logo, name, name length, description, description
            // length, address) and stop at the first failure, so at most one message is shown per
            // tap.
            if (TextUtils.isEmpty(logoUrl)) {
                toast(getString(R.string.Shop_need_a_LOGO));
                return;
            }

            storeName = storeNameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(storeName)) {
                toast(getString(R.string.Please_enter_the_store_name));
                return;
            }

            // The length is counted in Java chars after trimming, so a 20-char name passes and a
            // 21-char name is rejected.
            if (storeName.length() > 20) {
                toast(getString(R.string.Shop_name_cannot_be_more_than_words));
                return;
            }

            storeDesc = storeDescEdit.getText().toString().trim();
            if (TextUtils.isEmpty(storeDesc)) {
                return;
            }

            // Same rule with a limit of 50 chars after trimming.
            if (storeDesc.length() > 50) {
                toast(getString(R.string.Store_description_cannot_be_more_than_words));
                return;
            }

            storeAddress = addressView.getText().toString().trim();
            if (TextUtils.isEmpty(storeAddress)) {
                toast(getString(R.string.Please_select_a_store_address));
                return;
            } else {
                submitStore();
            }

        } else if (id == R.id.tv_store_protocol) {
            //店铺协议
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", "https://app.example/index.php/help/help/detail/id/19/sid/1.html");
            startActivity(intent);
        } else if (id == R.id.tv_store_location) {
            // If location has not arrived yet, storeLocation is null and the address shows empty
            // text, which then disables the confirm button through afterTextChanged.
            addressView.setText(storeLocation);
        }
    }

    private void submitStore() {
        showLoding();
        // Passing this as the callback sends the reply to onDateReturn, which closes the loading
        // dialog opened here.
        ApiClient.getInstance().applyOpenStore(CLASS_TAG, logoUrl, storeName, storeDesc, storeAddress, this);
    }

    @Override
    public void onDateReturn(NetEntity result) {
        super.onDateReturn(result);
        closeLoding();
        ApiClient.getInstance().handleResult(result, resultCode -> {

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the current logo stays as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 65282:
                    //拍照后处理
                    cropImageUri(photoUri, 1, 1, 300, 300, 65283);
                    break;
                case 65281:
                    //相册后处理
                    if (data.getData() == null) {
                        toast(getString(R.string.Picture_select_failure));
                        return;
                    }
                    // The gallery URI was checked just above, so only a non-null URI reaches the
                    // crop step.
                    cropImageUri(data.getData(), 1, 1, 300, 300, 65283);
                    break;
                case 65283:
                    uploadLogo();
                    break;
                default:
                    break;
            }
        }
    }

    private void uploadLogo() {
        // cropPath is the inherited crop output file. On success the result message is used as the
        // image URL: it is stored under "ico" in preferences, loaded into logoView and kept as
        // logoUrl.
        QCloudController.getInstance().upload(cropPath, result -> {
            if (result == ResultCode.SUCCESS) {
                //成功
                BaseContext.preferences.put("ico", result.getMessage());
                ImageLoader.loadImage(this, result.getMessage(), logoView);
                logoUrl = result.getMessage();
                toast(getString(R.string.Store_image_upload_successfully));
            } else {
                //失败
                toast(getString(R.string.Picture_upload_failure));
            }
        });
    }

    /**
     * 请求定位
     */
    private void requestLocation() {
        LocationHelper.getInstance().requestLocation((value, bdLocation) -> {
            if (value == ResultCode.SUCCESS) {
                // Province and city are joined with no separator. The view updates are posted with
                // runOnUiThread, while the error branch toasts directly.
                storeLocation = bdLocation.getProvince() + bdLocation.getCity();
                runOnUiThread(() -> {
                    locationView.setText(storeLocation);
                    addressView.setText(storeLocation);
                });
            } else {
                toast(value.getMessage());
            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //当文本改变前执行
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //当文本改变时执行

    }

    @Override
    public void afterTextChanged(Editable s) {
        //文本改变后执行
        String storeName = storeNameEdit.getText().toString().trim();
        String storeDesc = storeDescEdit.getText().toString().trim();
        String storeAddress = addressView.getText().toString().trim();
        // For example, with a name and a description but an empty address, the button stays
        // disabled.
        if (!TextUtils.isEmpty(storeName) && !TextUtils.isEmpty(storeDesc) && !TextUtils.isEmpty(storeAddress)) {
            confirmView.setEnabled(true);
        } else {
            confirmView.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        confirmGiveUp();
    }

    /**
     * 再次确认放弃开店
     */
    public void confirmGiveUp() {
        // Only the right button finishes the activity; cancelling keeps the form and everything
        // entered in it.
        DialogHelper.getInstance().showConfirm(this, getString(R.string.Are_you_sure_give_up_set_up_shop), getString(R.string.Common_Btn_Cancel), getString(R.string.To_give_up), false, dialogButton -> {
            if (dialogButton.equals(ButtonType.RIGHT)) {
                finish();
            }

        });
    }
}
