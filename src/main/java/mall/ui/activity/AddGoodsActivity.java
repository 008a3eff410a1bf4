/*
 * Lets a seller create a goods listing (type 0) or edit an existing one (type 1, loaded from the
 * server by id), then save it to the warehouse or publish it. Images picked from the album or
 * taken with the camera are compressed and uploaded through QCloudController. Each returned URL is
 * appended to images, which backs the ViewPager and is later sent by publishGoods as the
 * comma-joined image list plus the first image as cover. SKU rows are read back from the list's
 * row views by validateSkus, which fills selectedSkus when reserving, and buildSkuJson serializes
 * them. Category, description and video come back through a dialog and onActivityResult, and are
 * held in categoryId, goodsDetail and videoId for the save request.
 */
package mall.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.utils.StringCheckUtil;

import com.welnetra.common.app.BaseContext;
import com.selvomex.live.bean.GoodBean;
import commonbase.dialog.CategoryDialog;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper.ButtonType;
import com.norbenia.projectframe.util.BitmapUtils;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.util.DialogHelper;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;
import com.welnetra.common.widget.CommonNavBar.OnNavBarClickListener;
import commonbase.widget.NavBarType;
import commonbase.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mall.R;
import mall.adapter.ImagePagerAdapter;
import mall.adapter.OnSkuRemoveListener;
import mall.adapter.SkuAdapter;
import mall.bean.Sku;
import mall.imageloader.ImageListActivity;
import mall.imageloader.ImageSelectCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGoodsActivity extends BaseActivity implements TextWatcher, OnNavBarClickListener, OnSkuRemoveListener {
    /**
     * Passed as the first argument to every ApiClient request made here.
     */
    private static final String className = AddGoodsActivity.class.getName();
    /**
     * URLs returned by the uploads of the current album or camera batch; cleared whenever a new
     * batch starts.
     */
    private List<String> uploadedImages;
    /**
     * Compressed local paths of the current batch, queued before their uploads start.
     */
    private List<String> pendingPaths;
    private ViewPager viewPager;

    private CommonNavBar navBar;
    private ImagePagerAdapter __imagePagerAdapter;
    private GoodBean category;
    private SkuAdapter modelAdapter;
    /**
     * Ordered image URLs shown in the pager; publishGoods sends the first as the cover, which is
     * why checkInput requires at least one.
     */
    ArrayList<String> images;
    //编辑商品时传过来的商品id
    private String goodsId;
    //商品查询字段
    private String goodsName = "";
    private String goodsDetail = "";
    private String categoryId = "";
    private String videoId = "";
    private String videoCover = "";

    /**
     * 添加=0  编辑=1
     */
    private int type = 1;
    private EditText nameEdit;
    private NoScrollListView modelListView;
    /**
     * Stays true until the first successful upload swaps the empty placeholder layout for the
     * image layout.
     */
    private boolean firstImageUpload = true;
    /**
     * 拿到Scu列表
     */
    private ArrayList<Sku> skuList;
    /**
     * One Sku per valid row in row order, filled by validateSkus(true); cleared before each save
     * attempt and on most validation failures.
     */
    private ArrayList<Sku> selectedSkus;
    /**
     * Last page selected in the pager, kept so the "n/total" counter can be redrawn after the
     * image list is replaced.
     */
    int currentImageIndex;
    private Intent unusedIntent = null;
    private boolean noVideo;
    /**
     * Used both by the length filter on the name field and as the denominator of the character
     * counter.
     */
    private int maxNameLength = 50;

    @Override
    protected int setContentById() {
        return R.layout.activity_add_goods;
    }

    /**
     * The lists are created here so they exist before initView and initData run.
     */
    public AddGoodsActivity() {
        skuList = new ArrayList<>();
        selectedSkus = new ArrayList<>();
        uploadedImages = new ArrayList<>();
        pendingPaths = new LinkedList<>();
    }

    @Override
    protected void initView() {
        // A missing extra yields 0 (add mode), overriding the field's initial value of 1.
        type = getIntent().getIntExtra("type", 0);
        goodsId = getIntent().getStringExtra("intent_string");
        noVideo = getIntent().getBooleanExtra("noVideo", false);
        //初始化ActionBar
        navBar = (CommonNavBar) viewUtils.getView(R.id.draftsNavBar);
        navBar.setTitle(type == 0 ?
                getString(R.string.Add_the_goods) : "编辑商品");
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setOnNavBarClick(this);
        viewPager = (ViewPager) viewUtils.getView(R.id.viewPager);
        //SKU列表
        modelListView = (NoScrollListView) viewUtils.getView(R.id.modelRv);
        nameEdit = (EditText) viewUtils.getView(R.id.etGoodsName);
        nameEdit.addTextChangedListener(this);
        // The filters run in order: the length filter caps the name at maxNameLength characters,
        // then nameFilter drops any inserted text that StringCheckUtil rejects.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxNameLength), nameFilter});
    }

    @Override
    protected void initData() {
        //增加图片，并初始化之前存留的数据
        ImageListActivity.setMaxCount(5);
        // Add mode starts on the empty placeholder; edit mode shows the image layout at once
        // because its images come from the server.
        viewUtils.setVisible(R.id.noImageLayout, type == 0);
        viewUtils.setVisible(R.id.havaImageLayout, type == 1);
        images = new ArrayList<>();
        category = new GoodBean();
        // The adapter receives type so its rows can behave differently when adding and when
        // editing.
        modelAdapter = new SkuAdapter(this, type);
        modelAdapter.setOnSkuRemoveListener(this);
        //如果是编辑，要先获取商品数据，添加商品就显示默认商品
        if (type == 1) {
            // In edit mode the images, SKUs, category, name, description and video cover all come
            // from this asynchronous request.
            loadGoods();
            if (TextUtils.isEmpty(goodsId)) {
                //没有商品Id，关闭页面
                finish();
            }
        } else {
            /**
             * 新增商品
             */
            if (noVideo) {
                viewUtils.setVisible(R.id.rl_goodsVideo, false);
            }
            // Add mode starts with one blank SKU row, stored in both defaultSku and skuList.
            defaultSku = new Sku();
            skuList.add(defaultSku);
            modelAdapter.setData(skuList);
        }
        modelListView.setAdapter(modelAdapter);
        //图片滑动监听
        viewPager.addOnPageChangeListener(new ImagePageListener(this));
    }

    /**
     * @des 编辑商品，获取商品详情
     */
    public void loadGoods() {
        // The loading dialog is closed as soon as a response arrives, before its result code is
        // checked.
        showLoding();
        ApiClient.getInstance().getGoodsDetail(className, goodsId, new NetCallback[]{response -> {
            closeLoding();
            ApiClient.getInstance().checkResult(response, result -> {
                if (result == ResultCode.SUCCESS) {
                    //商品图片列表
                    images = MapUtils.getList(response.getResultMap(), "imgs");
                    viewUtils.setText(R.id.imageNum, "1/" + images.size());
                    //SKu列表
                    skuList = MapUtils.getBeanList(response.getResultMap(), "sku_list", Sku.class);
                    modelAdapter.setData(skuList);
                    __imagePagerAdapter = new ImagePagerAdapter(images, this);
                    viewPager.setAdapter(__imagePagerAdapter);
                    //商品id
                    goodsId = MapUtils.getString(response.getResultMap(), "id");
                    //商品类别id
                    categoryId = MapUtils.getString(response.getResultMap(), "catid");
                    // catid must be numeric; a non-numeric or missing value makes parseInt throw
                    // NumberFormatException.
                    category.setId(Integer.parseInt(categoryId));
                    category.setName(MapUtils.getString(response.getResultMap(), "cat_name"));
                    //商品名称
                    nameEdit.setText(MapUtils.getString(response.getResultMap(), "name"));
                    viewUtils.setText(R.id.goodsTypeTv, category.getName());
                    //商品详情:加载图文详情
                    goodsDetail = MapUtils.getString(response.getResultMap(), "content");
                    LogUtils.log("content:   " + goodsDetail);
                    //视频封面
                    videoCover = MapUtils.getString(response.getResultMap(), "video_img");
                    // An empty cover URL means the goods has no video: show the no-video text and
                    // hide the cover block.
                    if (TextUtils.isEmpty(videoCover)) {
                        viewUtils.setVisible(R.id.tv_goods_no_video, true);
                        viewUtils.setVisible(R.id.rl_goodsvideo, false);
                    } else {
                        viewUtils.setVisible(R.id.tv_goods_no_video, false);
                        viewUtils.setVisible(R.id.rl_goodsvideo, true);
                        ImageLoader.loadImage((ImageView) viewUtils.getView(R.id.iv_goods_video_cover), videoCover);
                    }
                } else toast(result.getMessage());
            });
        }});
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        int id = view.getId();
        // The placeholder layout and the image layout each have an add button, and both open the
        // same source dialog.
        if (id == R.id.addGoodsImage || id == R.id.addGoodsImage2) {
            showImageSourceDialog();
        } else if (id == R.id.rl_goodsType) {
            showCategoryDialog();
        } else if (id == R.id.rl_goodsVideo) {
            //拍摄视频
            startActivityForResult(new Intent(this, SelectVideoActivity.class), 38193);
        } else if (id == R.id.rl_goodsDetail) {
            intent = new Intent(this, DescriptionOfGoodsActivity.class);
            // The editor opens with the current description; its result under 38194 replaces
            // goodsDetail.
            intent.putExtra("intent_string", goodsDetail);
            startActivityForResult(intent, 38194);
        } else if (id == R.id.depotTv) {
            //存入仓库
            if (checkInput()) {
                selectedSkus.clear();
                if (validateSkus(true))
                    publishGoods("0", type == 1);
            }
        } else if (id == R.id.publishTv) {
            if (checkInput()) {
                selectedSkus.clear();
                if (validateSkus(true))
                    publishGoods("1", type == 1);
            }
        } else if (id == R.id.addGoodsType) {
            //检测SKU是否通过，并新建一个SKU
            validateSkus(false);
        }
    }

    /**
     * 发布商品
     *
     * @param sign 1为上架，0为下架
     * @param edit 添加或编辑；
     */
    private void publishGoods(String sign, boolean edit) {
        showLoding();
        // goodsId is sent only when editing, and an empty string when adding; images.get(0) is
        // safe to read because checkInput rejects an empty image list.
        ApiClient.getInstance().saveGoods(className, edit ? goodsId : "", goodsName, categoryId,
                buildSkuJson(selectedSkus, edit), sign, videoId, goodsDetail, joinImages(images), images.get(0),
                new NetCallback[]{response -> {
                    closeLoding();
                    ApiClient.getInstance().checkResult(response, result -> {
                        if (result == ResultCode.SUCCESS) {
                            // When noVideo is set the page just closes; otherwise any
                            // BrowserActivity already in the ActivityStack is finished and a new
                            // one is opened on the seller goods page.
                            if (noVideo) {
                                toast(result.getMessage());
                                finish();
                            } else {
                                ActivityStack.getInstance().finishActivity(BrowserActivity.class);
                                //跳转到WEB页面
                                startActivity(new Intent(AddGoodsActivity.this, BrowserActivity.class)
                                        .putExtra("intent_string",
                                                "https://app3.mall.example/index.php?m=seller&c=index&a=goods&label=1"));
                                //结束当前Activity
                                finish();
                                toast(result.getMessage());
                            }
                        } else toast(result.getMessage());
                    });
                }});
    }

    /**
     * 检测SKU设置，并增加一个SKU
     */
    public boolean validateSkus(boolean reserve) {
        //遍历所有的view模板,检验合法性
        RelativeLayout parent;
        // Row i of the adapter is matched to child view i of modelListView, so every row needs a
        // child view at the same position when this runs.
        for (int i = 0; i < modelAdapter.getCount(); i++) {
            parent = (RelativeLayout) modelListView.getChildAt(i);
            Sku sku = new Sku();
            if (type == 1) {
                // In edit mode the SKU id of the row at the same index in skuList is copied, so
                // buildSkuJson can send it; rows without an id carry none.
                if (!TextUtils.isEmpty(skuList.get(i).getSku_id())) {
                    //编辑时已有的SKU Id
                    sku.setSku_id(Integer.parseInt(skuList.get(i).getSku_id()));
                }
            }
            // Each check below returns on the first failure, so a row reaches selectedSkus only
            // after all of its checks pass.
            for (int j = 0; j < parent.getChildCount(); j++) {
                //规格型号
                sku.setSpec(((EditText) parent.findViewById(R.id.etGoodsModel)).getText().toString());
                sku.setMarket_price(((EditText) parent.findViewById(R.id.etGoodsPrice)).getText().toString());
                // An empty stock sets the number to the empty string; a parse failure is swallowed
                // and leaves the Sku's number as it was.
                if (!TextUtils.isEmpty(((EditText) parent.findViewById(R.id.etGoodsStock)).getText().toString()))
                    try {
                        sku.setNumber(Integer.parseInt(((EditText) parent.findViewById(R.id.etGoodsStock)).getText().toString()));
                    } catch (Exception e) {
                        //使SKU为空，等后续检测库存使用
                    }
                else sku.setNumber("");
                //有多个SKU时，检测规格型号合法性
                if (modelAdapter.getCount() > 1 && TextUtils.isEmpty(sku.getSpec())) {
                    toast(getString(R.string.Please_enter_the_model));
                    if (reserve)
                        selectedSkus.clear();
                    return false;
                }
                // The price must parse as a float in the range 0 to 99999.99: "0" passes, "100000"
                // fails the upper bound, and "abc" reaches the catch.
                if (!TextUtils.isEmpty(sku.getMarket_price())) {
                    try {
                        if (Float.parseFloat(sku.getMarket_price()) < 0) {
                            toast("商品价格需大于0");
                            if (reserve)
                                selectedSkus.clear();
                            return false;
                        } else if (Float.parseFloat(sku.getMarket_price()) > 99999.99) {
                            toast("商品价格需小于10W");
                            if (reserve)
                                selectedSkus.clear();
                            return false;
                        }
                    } catch (Exception e) {
                        toast("商品价格有误，需大于零，小于10W");
                        if (reserve)
                            selectedSkus.clear();
                        return false;
                    }

                } else {
                    toast(getString(R.string.Please_enter_the_price));
                    if (reserve)
                        selectedSkus.clear();
                    return false;
                }
                // The stock must be present and at most 9999; "10000" is rejected. This catch
                // returns without clearing selectedSkus.
                if (TextUtils.isEmpty(sku.getNumber())) {
                    toast(getString(R.string.Please_enter_the_commodity));
                    if (reserve)
                        selectedSkus.clear();
                    return false;
                } else {
                    try {
                        if (Integer.parseInt(sku.getNumber()) > 9999) {
                            toast("库存不能大于9999");
                            if (reserve)
                                selectedSkus.clear();
                            return false;
                        }
                    } catch (Exception e) {
                        toast("商品库存有误");
                        return false;
                    }
                }
            }
            // Rows are appended in order, so selectedSkus follows the on-screen order.
            if (reserve)
                selectedSkus.add(sku);
        }
        // The blank Sku goes into both skuList and the adapter so the two stay aligned by index.
        if (!reserve) {
            Sku sku = new Sku();
            skuList.add(sku);
            modelAdapter.addItem(sku);
        }
        return true;
    }

    /**
     * 显示图片源
     */
    private void showImageSourceDialog() {
        // Only the first two ImageSelect entries are offered: index 0 opens the album screen and
        // index 1 takes a camera photo.
        String[] srcItems = {getResources().getStringArray(R.array.ImageSelect)[0],
                getResources().getStringArray(R.array.ImageSelect)[1]
        };
        DialogHelper.getInstance().showListDialog(this, srcItems, v -> {
            if (v == 0) {
                Intent intent = new Intent(this, ImageListActivity.class);
                // The album screen is told how many images are already held.
                intent.putExtra("intent_string", images.size());
                startActivityForResult(intent, 4369);
            } else if (v == 1) {
                cameraPhoto(result -> toast(result.getMessage()));
            }
        });
    }

    /**
     * 检测输入合法性
     */
    public boolean checkInput() {
        // The name read here is what publishGoods sends; the checks run in the order images, name,
        // category, and only the first failure is reported.
        goodsName = viewUtils.getText(R.id.etGoodsName).toString();
        if (images.size() <= 0) {
            toast(getString(R.string.Please_upload_the_product_pictures));
            return false;
        } else if (TextUtils.isEmpty(goodsName)) {
            toast(getString(R.string.Please_enter_the_product_name));
            return false;
        } else if (TextUtils.isEmpty(categoryId)) {
            toast(getString(R.string.Please_select_the_product_category));
            return false;
        }
        return true;
    }

    private void showCategoryDialog() {
        //商品分类列表
        List goodsCategory = BaseContext.instance.getMallNavItems();
        if (goodsCategory.size() > 0) {
            // On a pick, the label, category and categoryId are updated together; checkInput and
            // publishGoods use categoryId.
            new CategoryDialog(this, goodsCategory, category, category -> {
                viewUtils.setText(R.id.goodsTypeTv, category.getName());
                this.category = category;
                categoryId = String.valueOf(category.getId());
            }).show();
        } else toast(getString(R.string.Load_data_failed_please_try_again_later));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled screen leaves all state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Album result: each selected path is compressed and queued, the shared selection
                // cache is cleared after copying, then every queued path is uploaded separately.
                case 4369:
                    //相册返回
                    uploadedImages.clear();
                    pendingPaths.clear();
                    for (String path : ImageSelectCache.selectedPaths) {
                        pendingPaths.add(BitmapUtils.compressBitmap(path));
                    }
                    ImageSelectCache.selectedPaths.clear();
                    for (String pendingPath : pendingPaths) {
                        uploadImage(pendingPath);
                    }
                    break;
                // Camera result: the photo at photoUri is broadcast for media scanning; the
                // compressed copy is queued, but the upload uses the path resolved by
                // ImageLoader.getImagePath.
                case 65282:
                    //相机返回
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
                    uploadedImages.clear();
                    pendingPaths.clear();
                    pendingPaths.add(BitmapUtils.compressBitmap(photoUri.getPath()));
                    uploadImage(ImageLoader.getImagePath(this, photoUri.getPath()));
                    break;
                // A returned list replaces images; the counter keeps currentImageIndex as the
                // shown position.
                case 274:
                    if (data != null)
                        images = (ArrayList<String>) data.getSerializableExtra("intent_string");
                    __imagePagerAdapter.setData(images);
                    viewUtils.setText(R.id.imageNum, currentImageIndex + 1 + "/" + images.size());
                    break;
                case 38194:
                    if (data != null) {
                        goodsDetail = data.getStringExtra("intent_string");
                    }
                    break;
                case 38193:
                    // "content" carries the cover to display; an empty videoId toggles the same
                    // no-video views as loadGoods.
                    String stringExtra = data.getStringExtra("content");
                    videoId = data.getStringExtra("videoId");
                    if (TextUtils.isEmpty(videoId)) {
                        viewUtils.setVisible(R.id.tv_goods_no_video, true);
                        viewUtils.setVisible(R.id.rl_goodsvideo, false);
                    } else {
                        viewUtils.setVisible(R.id.tv_goods_no_video, false);
                        viewUtils.setVisible(R.id.rl_goodsvideo, true);
                        ImageLoader.loadImage((ImageView) viewUtils.getView(R.id.iv_goods_video_cover), stringExtra);

                    }
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage(String path) {
        showLoding();
        // Each upload shows and closes its own loading dialog; on success the message holds the
        // uploaded URL.
        QCloudController.getInstance().upload(path, result -> {
            closeLoding();
            if (result == ResultCode.SUCCESS) {
                //上传后的图片地址存于Message中
                uploadedImages.add(result.getMessage());
                // New URLs are appended, so they appear after any images already held.
                images.add(result.getMessage());
                int preDataSetCount = uploadedImages.size();
                if (uploadedImages.size() == preDataSetCount) {
                    // The first successful upload swaps the placeholder for the image layout once.
                    if (firstImageUpload) {
                        viewUtils.setVisible(R.id.noImageLayout, false);
                        viewUtils.setVisible(R.id.havaImageLayout, true);
                        firstImageUpload = false;
                    }
                    //显示第N张图片/相册的所有图片数量
                    viewUtils.setText(R.id.imageNum, 1 + "/" + images.size());
                    // Add mode builds a new pager adapter on each upload; edit mode updates the
                    // one created in loadGoods.
                    if (type == 0) {
                        __imagePagerAdapter = new ImagePagerAdapter(images, this);
                        viewPager.setAdapter(__imagePagerAdapter);
                    } else {
                        __imagePagerAdapter.setData(images);
                    }
                }
            } else if (result == ResultCode.FAIL) {
                //上传失败
                toast(getString(R.string.Image_upload_failure));
            }
        });
    }

    /**
     * The blank row created for a new goods listing.
     */
    private Sku defaultSku;

    /**
     * Returning "" discards the inserted text; returning null keeps it unchanged.
     */
    private InputFilter nameFilter = (source, start, end, dest, dstart, dend)
            -> !StringCheckUtil.isLegal(source, true) ? "" : null;

    @Override
    public void onSkuRemoved(Object item) {
        // Rows are removed from skuList only in add mode.
        if (type == 0) skuList.remove(item);
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts trimmed text, so "  ab " shows 2/50; blank input shows 0/50.
        String string = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(string)) {
            viewUtils.setText(R.id.tv_string_count, 0 + "/" + maxNameLength);
        } else {
            viewUtils.setText(R.id.tv_string_count, string.length() + "/" + maxNameLength);
        }
    }

    /**
     * 商品图片以，相连接
     */
    public String joinImages(ArrayList<String> images) {
        // For ["a","b","c"] the result is "a,b,c", with no trailing comma; an empty list gives "".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < images.size(); i++) {
            if (i == images.size() - 1) {
                builder.append(images.get(i));
            } else {
                builder.append(images.get(i) + ",");
            }
        }
        return builder.toString();
    }

    /**
     * 构建SKU列表
     */
    public String buildSkuJson(ArrayList<Sku> skuList, boolean edit) {
        // Builds one object per SKU with price, spec and number, plus sku_id when editing; a
        // JSONException drops only that SKU. With one SKU the spec is always sent empty.
        JSONArray array = new JSONArray();
        JSONObject object;
        for (int i = 0; i < skuList.size(); i++) {
            object = new JSONObject();
            try {
                if (edit) {
                    object.put("sku_id", skuList.get(i).getSku_id());
                }
                object.put("price", skuList.get(i).getMarket_price());
                if (skuList.size() > 1) {
                    object.put("spec", skuList.get(i).getSpec());
                } else object.put("spec", "");
                object.put("number", skuList.get(i).getNumber());
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onNavBarClick(NavBarPosition action) {
        // Any nav bar position leads to the same exit confirmation as the back key.
        confirmExit();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    public void confirmExit() {
        // The page closes only on the right-hand button; the left one just dismisses the dialog.
        DialogHelper.getInstance().showConfirm(this, "确定退出添加商品编辑吗？", "取消", "确定", false, b -> {
            if (b == ButtonType.RIGHT) {
                finish();
            }
        });
    }

    /**
     * A static nested class holding an explicit reference to the activity, so it reaches images
     * and the counter through that field.
     */
    private static class ImagePageListener implements ViewPager.OnPageChangeListener {
        final AddGoodsActivity activity;

        ImagePageListener(AddGoodsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int i) {
            // Page indices start at 0, so selecting page 2 shows "3/total".
            activity.viewUtils.setText(R.id.imageNum, i + 1 + "/" + activity.images.size());
            activity.currentImageIndex = i;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

}
