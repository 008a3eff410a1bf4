/*
 * Edits and saves the broadcast settings of a device live stream: title, category group, cover
 * image, privacy password, location text and bound goods. initView starts the location lookup,
 * builds the goods list, fills the fields from the LiveInfo passed in the intent, then renders the
 * tip text. Picking a cover goes through the image select dialog, a gallery or camera result, a
 * crop, and uploadCover, which stores the uploaded URL in coverUrl. coverUrl, password, address
 * and selectedGroup are shared fields that saveLive reads when it sends the request. hasBindGoods
 * is set by fillLiveInfo and decides the tip wording, which group list is offered and whether a
 * goods selection is required.
 */
package live.ui.activity;

import android.support.v7.widget.RecyclerView;

import android.widget.TextView;

import com.norbenia.projectframe.util.MapUtils;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.callback.ValueCallback;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.PhoneUtils;

import com.welnetra.common.app.BaseContext;
import commonbase.bean.GoodsEntity;
import com.selvomex.live.bean.GoodBean;
import commonbase.bean.LiveInfo;
import commonbase.dialog.CategoryDialog;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import commonbase.manager.LocationHelper;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import live.R;
import live.adapter.GoodsAdapter;
import live.adapter.GoodsAdapterStyle;
import live.dialog.CameraAddDialog;

public class DeviceLiveActivity extends BaseActivity
{
    private CommonNavBar commonNavBar;
    /**
     * Comes from the intent extra "intent_string"; saveLive reads its device id.
     */
    private LiveInfo liveInfo;
    private EditText titleEdit;
    private GoodsAdapter goodsAdapter;
    /**
     * Shown by the rl_camera_add row, which fillLiveInfo hides when editing an existing stream.
     */
    private CameraAddDialog categoryDialog;
    /**
     * Decides only which label tv_live_address shows; saveLive sends address whatever the flag is.
     */
    private boolean addressVisible = true;
    /**
     * Province plus city after a successful location lookup, or the unknown-location string on
     * failure; stays empty until the lookup returns.
     */
    private String address = "";
    /**
     * Holds the existing cover from LiveInfo until uploadCover replaces it with the newly uploaded
     * URL.
     */
    private String coverUrl;
    /**
     * Empty means public; a non-empty value is sent as the stream password.
     */
    private String password = "";
    /**
     * Starts empty, so updateTips shows no group suffix until fillLiveInfo or the category dialog
     * sets it.
     */
    private GoodBean selectedGroup = new GoodBean();

    /**
     * True only when the loaded LiveInfo carries a non-empty goods list; it then makes goods
     * selection mandatory in saveLive.
     */
    private boolean hasBindGoods;
    /**
     * Cache for getGroupList, filled on first use.
     */
    private List<GoodBean> groupList = null;

    @Override
    protected int setContentById()
    {
        return R.layout.activity_device_live;
    }

    @Override
    protected void initView()
    {
        // Started first so the lookup runs while the rest of the screen is set up; its callback
        // writes tv_live_address itself.
        locateAddress();

        titleEdit = (EditText) viewUtils.getView(R.id.et_video_title);
        commonNavBar = (CommonNavBar) viewUtils.getView(R.id.DeviceLive_NB);
        commonNavBar.setupStyleTwoTextOnly(getString(R.string.save), getString(R.string.Broadcast_information));
        commonNavBar.setLeftRightTextColor(R.color.color_01);
        commonNavBar.setOnNavBarClick(navBarAction ->
                                      {
                                          if (navBarAction == NavBarPosition.LEFT_FIRST)
                                          {
                                              finish();
                                          }

                                          if (navBarAction == NavBarPosition.RIGHT_TEXT)
                                          {
                                              saveLive();
                                          }
                                      });

        // Must run before fillLiveInfo, which loads bound goods only when goodsAdapter already
        // exists.
        initGoodsList();

        liveInfo = (LiveInfo) getIntent().getSerializableExtra("intent_string");

        // Without LiveInfo the screen keeps its default layout and hasBindGoods stays false.
        if (liveInfo != null)
        {
            fillLiveInfo();
        }

        // Runs after fillLiveInfo so the tip reflects the loaded group and hasBindGoods.
        updateTips();

        // The required/optional label matches the check in saveLive, which rejects an empty
        // selection only when goods are bound.
        if (hasBindGoods)
        {
            viewUtils.setText(R.id.commodity_text, Html.fromHtml(
                    "<font color=\"#666666\">绑定商品</font><font color=\"#f78886\">(必填)</font>"));
        }
        else
        {
            viewUtils.setText(R.id.commodity_text, Html.fromHtml(
                    "<font color=\"#666666\">绑定商品</font><font color=\"#f78886\">(选填)</font>"));
        }

        viewUtils.setOnClickListener(R.id.btn_set_next, this);
        viewUtils.setOnClickListener(R.id.tv_video_public, this);
        viewUtils.setOnClickListener(R.id.tv_video_private, this);
        viewUtils.setOnClickListener(R.id.tv_video_category, this);
        categoryDialog = new CameraAddDialog(this);
        viewUtils.setOnClickListener(R.id.rl_camera_add, this);
        viewUtils.setOnClickListener(R.id.tv_live_address, this);
        viewUtils.setOnClickListener(R.id.DeviceLive_Close, this);
        viewUtils.setOnClickListener(R.id.layout_icon_video_ready, this);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        // Both privacy labels open the same dialog, which decides which of the two stays visible.
        if (id == R.id.tv_video_public || id == R.id.tv_video_private)
        {
            showEncryptionDialog();
        }
        else if (id == R.id.tv_video_category)
        {
            showCategoryDialog();
        }
        else if (id == R.id.rl_camera_add)
        {
            if (categoryDialog != null && !categoryDialog.isShowing())
            {
                categoryDialog.show();
            }
        }
        else if (id == R.id.tv_live_address)
        {
            // The label is chosen from the flag's value before it is flipped on the next line.
            viewUtils.setText(R.id.tv_live_address, addressVisible ? address : getString(R.string.Locate_close));

            addressVisible = !addressVisible;
        }
        else if (id == R.id.DeviceLive_Close)
        {
            finish();
        }
        else if (id == R.id.layout_icon_video_ready)
        {
            showImageSelectDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
            // 拍照
            case 65282:
                // A camera photo is cropped to a 1:1 ratio at 800x800; the crop returns with
                // request 65283, which triggers the upload.
                cropImageUri(photoUri, 1, 1, 800, 800, 65283);
                break;
            // 从图库里面选择获得图片路径
            case 65281:
                // A gallery result without a URI cannot be cropped, so the user gets a failure
                // toast instead.
                if (data.getData() != null)
                {
                    cropImageUri(data.getData(), 1, 1, 800, 800, 65283);
                }
                else
                {
                    toast(getString(R.string.Picture_select_failure));
                }
                break;
            // 裁剪大图
            case 65283:
                // uploadCover reads the crop output from cropPath.
                uploadCover();
                break;
            // 选择商品
            case 273:
                // 得到新的data
                ArrayList<GoodsEntity> bannerList = (ArrayList<GoodsEntity>) data.getSerializableExtra("intent_string");
                // The returned list replaces the adapter's goods entirely.
                goodsAdapter.setGoodsList(bannerList);
                break;
            }
        }
    }

    private void showImageSelectDialog()
    {
        // Index 0 opens the gallery and index 1 the camera; any other index does nothing.
        DialogHelper.getInstance().showSelectDialog(this,
                                  resources.getStringArray(
                                      R.array.ImageSelect),
                                  (ValueCallback<Integer>) integer ->
                                      {
                                          if (integer == 0)
                                          {
                                              // 从相册选择
                                              systemPhoto();
                                          }
                                          else if (integer == 1)
                                          {
                                              // 用相机拍
                                              cameraPhoto(error -> toast(error.getMessage()));
                                          }
                                      });
    }

    /**
     * Switches the layout to edit mode: nav bar and info tip shown; camera row, creation tip, next
     * button and close button hidden.
     */
    private void fillLiveInfo()
    {
        viewUtils.setVisible(R.id.DeviceLive_NB, true);
        viewUtils.setVisible(R.id.DeviceInfo_Tips, true);

        viewUtils.setVisible(R.id.rl_camera_add, false);
        viewUtils.setVisible(R.id.DeviceLive_Tips, false);
        viewUtils.setVisible(R.id.btn_set_next, false);
        viewUtils.setVisible(R.id.DeviceLive_Close, false);

        selectedGroup = new GoodBean();
        // Integer.parseInt throws NumberFormatException if the stored group id is not numeric.
        selectedGroup.setId(Integer.parseInt(liveInfo.getGroupId()));
        selectedGroup.setName(liveInfo.getGroupName());
        selectedGroup.setSelected(true);

        // An empty stored title falls back to the user's "username" value followed by "的直播".
        viewUtils.setText(R.id.et_video_title, !PhoneUtils.isEmpty(liveInfo.getLiveTitle()) ? liveInfo.getLiveTitle() : (
            MapUtils.getString(BaseContext.instance.getUserEntity().getResultMap(), "username") + "的直播"));
        viewUtils.setText(R.id.tv_video_category, liveInfo.getGroupName());
        coverUrl = liveInfo.getCoverURL();
        loadCover(coverUrl);

        // A stored password switches the display to private and is kept in password, so saving
        // without reopening the dialog keeps it.
        if (!PhoneUtils.isEmpty(liveInfo.getVideoPwd()))
        {
            viewUtils.setVisible(R.id.tv_video_public, false);
            viewUtils.setVisible(R.id.tv_video_private, true);

            viewUtils.setText(R.id.tv_video_private, getString(R.string.older_live_password) + liveInfo.getVideoPwd());
            password = liveInfo.getVideoPwd();
        }

        List<GoodsEntity> bindGoodsList = liveInfo.getBindGoodsList();
        // Goods are bound only when the list is non-empty and the adapter exists; otherwise
        // hasBindGoods is forced false.
        if (bindGoodsList != null && !bindGoodsList.isEmpty() && goodsAdapter != null)
        {
            goodsAdapter.setGoodsList(bindGoodsList);
            hasBindGoods = true;
        }
        else
        {
            hasBindGoods = false;
        }
    }

    private void initGoodsList()
    {
        viewUtils.getView(R.id.DeviceLive_GoodsLayout).setVisibility(View.VISIBLE);
        // The adapter callback re-renders the tips whenever its goods change.
        goodsAdapter = new GoodsAdapter(DeviceLiveActivity.this, GoodsAdapterStyle.GRAY,
                                                               ignored -> updateTips());
        ((RecyclerView) viewUtils.getView(R.id.DeviceLive_GoodsList)).setAdapter(goodsAdapter);
    }

    private void updateTips()
    {
        // A named group is wrapped in dashes, so a group "Food" yields "-Food-" and the
        // highlighted path ends in "...-Food-"; no name yields no suffix.
        String groupName = TextUtils.isEmpty(selectedGroup.getName()) ? "" : ("-" + selectedGroup.getName() + "-");

        // Without bound goods the tip points to the live section and the goods layout is hidden;
        // with goods it points to the shopping section.
        if (!hasBindGoods)
        {
            String deviceLive = "<font >发布的直播将显示在</font><font color=\"#ce9e30\">##</font>页面".replace("##",
                                                                                                      "发现-" +
                                                                                                      getString(R.string.FindTopTitle_Live) +
                                                                                                      groupName);

            viewUtils.setVisible(R.id.DeviceLive_GoodsLayout, false);
            viewUtils.setText(R.id.DeviceLive_Tips, Html.fromHtml(deviceLive));
            // Both tip views get the same text because fillLiveInfo decides which one is visible.
            viewUtils.setText(R.id.DeviceInfo_Tips, Html.fromHtml(deviceLive));
        }
        else
        {
            String deviceLive = "<font >发布的直播将显示在</font><font color=\"#ce9e30\">##</font>页面".replace("##",
                                                                                                      "发现-" +
                                                                                                      getString(R.string.FindTopTitle_Shopping) +
                                                                                                      groupName);

            viewUtils.setVisible(R.id.DeviceLive_GoodsLayout, true);
            viewUtils.setText(R.id.DeviceLive_Tips, Html.fromHtml(deviceLive));
            viewUtils.setText(R.id.DeviceInfo_Tips, Html.fromHtml(deviceLive));
        }
    }

    @Override
    protected void initData()
    {

    }

    private void locateAddress()
    {
        // On success the address is written back through runOnUiThread; on failure only the field
        // changes and the label keeps its current text.
        LocationHelper.getInstance().startLocation((result, location) ->
                            {
                                if (result == ResultCode.SUCCESS)
                                {
                                    this.address = location.getProvince() + location.getCity();

                                    runOnUiThread(() -> viewUtils.setText(R.id.tv_live_address,
                                                                         addressVisible ? address : getString(
                                                                             R.string.Locate_close)));
                                }
                                else
                                {
                                    this.address = getString(R.string.Unknown_locations);
                                }
                            });
    }

    private void loadCover(String coverUrl)
    {
        // A cover URL loads the image and drops the add icon; an empty URL restores the add icon
        // and the add-cover label.
        if (!PhoneUtils.isEmpty(coverUrl))
        {
            ImageLoader.loadImage(this, coverUrl, (ImageView) viewUtils.getView(R.id.iv_video_cover));
            ((TextView) viewUtils.getView(R.id.iv_video_cover_add)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewUtils.setText(R.id.iv_video_cover_add, getString(R.string.Replace_the_cover));
        }
        else
        {
            ((TextView) viewUtils.getView(R.id.iv_video_cover_add)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.phone_video_live_btn_add_pic, 0, 0);
            viewUtils.setText(R.id.iv_video_cover_add, getString(R.string.Add_the_cover));
        }
    }

    private void showEncryptionDialog()
    {
        DialogHelper.getInstance()
                     .showSelectDialog(this,
                             BaseContext.instance.getResources().getStringArray(
                                 R.array.VideoEncryptionSelect),
                             (ValueCallback<Integer>) integer ->
                                 {
                                     // Index 0 shows the public label and index 1 the private one.
                                     viewUtils.setVisible(R.id.tv_video_public, integer == 0);
                                     viewUtils.setVisible(R.id.tv_video_private, integer == 1);

                                     if (integer == 1)
                                     {
                                         SecureRandom random = new SecureRandom();
                                         // nextInt(90000) returns 0 to 89999, so adding 10000
                                         // gives a five-digit code from 10000 to 99999; each
                                         // private choice makes a new code.
                                         password = "" + (random.nextInt(90000) + 10000);

                                         viewUtils.setText(R.id.tv_video_private, getString(R.string.older_live_password) + password);
                                     }
                                     else
                                     {
                                         // Choosing public clears the password, so the stream is
                                         // saved without one.
                                         password = "";
                                     }
                                 });
    }

    private void uploadCover()
    {
        DialogHelper.getInstance().showLoading(this);
        QCloudController.getInstance().upload(cropPath,
                         result ->
                         {
                             // The loading dialog is dismissed before the result is checked, so it
                             // closes on every outcome.
                             DialogHelper.getInstance().dismissLoading();

                             if (result == ResultCode.SUCCESS)
                             {
                                 // The uploaded URL arrives in the result message; views are only
                                 // touched while the activity is not finishing.
                                 if (!isFinishing())
                                 {
                                     ImageLoader.loadImage(this,
                                                            result.getMessage(),
                                                            (ImageView) viewUtils.getView(R.id.iv_video_cover));
                                     coverUrl = result.getMessage();

                                     ((TextView) viewUtils.getView(R.id.iv_video_cover_add)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                     viewUtils.setText(R.id.iv_video_cover_add, getString(R.string.Replace_the_cover));
                                     toast(getString(R.string.Uploaded_successfully));
                                 }
                             }
                             else if (result == ResultCode.FAIL)
                             {
                                 toast(getString(R.string.Upload_failed));
                             }
                         });
    }

    private void saveLive()
    {
        // When goods are bound, an empty selection stops here before any loading dialog is shown.
        if (hasBindGoods)
        {
            if (TextUtils.isEmpty(goodsAdapter.getSelectedGoodsIds()))
            {
                toast("请选择商品");
                return;
            }
        }

        DialogHelper.getInstance().showLoading(this);

        // Sends the current title, selectedGroup id, coverUrl, address and password together with
        // the selected goods ids.
        ApiClient.getInstance().saveLive("saveLive",
                                  liveInfo.getDeviceId(),
                                  coverUrl,
                                  titleEdit.getText().toString(),
                                  selectedGroup.getId(),
                                  ((goodsAdapter != null) ? goodsAdapter.getSelectedGoodsIds() : ""),
                                  address,
                                  password,
                                  new NetCallback[] { entity -> ApiClient.getInstance().handleResult(entity,
                                                                       result ->
                                                                       {
                                                                           DialogHelper.getInstance().dismissLoading();
                                                                           // Success returns RESULT_OK to the caller and closes
                                                                           // the screen; the server message is shown as a toast
                                                                           // in both cases.
                                                                           if (result == ResultCode.SUCCESS)
                                                                           {
                                                                               setResult(RESULT_OK);
                                                                               finish();
                                                                           }
                                                                           toast(result.getMessage());
                                                                       }) });
    }

    private void showCategoryDialog()
    {
        // The list comes from the cache or BaseContext; a null or empty list shows a load-failed
        // toast instead of the dialog.
        List<GoodBean> groupList = getGroupList();

        if (groupList != null && groupList.size() > 0)
        {
            // The chosen group updates the label, becomes selectedGroup for saveLive, and
            // refreshes the tip suffix.
            new CategoryDialog(DeviceLiveActivity.this, groupList, selectedGroup,
                            groupEntity ->
                            {
                                viewUtils.setText(R.id.tv_video_category, groupEntity.getName());
                                selectedGroup = groupEntity;
                                updateTips();
                            })
            .show();
        }
        else
        {
            toast(getString(R.string.Load_data_failed_please_try_again_later));
        }
    }

    private List<GoodBean> getGroupList()
    {
        // Once a non-null list is cached, later changes to hasBindGoods no longer switch between
        // the two lists.
        if (groupList != null)
        {
            return groupList;
        }

        // Bound goods use the goods groups and other streams use the live groups; a null result is
        // fetched again on the next call.
        if (hasBindGoods)
        {
            groupList = BaseContext.instance.getGoodsGroups();
        }
        else
        {
            groupList = BaseContext.instance.getLiveGroups();
        }

        return groupList;
    }
}
