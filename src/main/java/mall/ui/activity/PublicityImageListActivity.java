/*
 * Shows a store's publicity images in a grid, lets the user add images from the gallery or the
 * camera or delete a selection, and hands the first image and the cover URL back to the caller.
 * loadImageList requests the list, and onDateReturn refills imageList and the adapter together.
 * Adding runs through onActivityResult, then uploadImage, then saveImages, which sends the server
 * the joined URL list of the unselected existing images plus the new uploads, then reloads.
 * Deleting reuses saveImages with no uploads, so the selected images are simply left out of that
 * list. The select-mode flags, coverUrl and the two upload lists are shared across these
 * callbacks.
 */
package mall.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.callback.ValueCallback;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.ApiResult.ResultCode;

import com.welnetra.common.api.ApiClient;
import commonbase.util.StringUtil;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.DialogHelper.ButtonType;
import com.welnetra.common.util.ImageLoader;
import commonbase.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mall.R;
import mall.adapter.PublicityImageAdapter;
import mall.adapter.OnImageClickListener;
import mall.bean.ImageItem;
import mall.imageloader.ImageListActivity;
import mall.imageloader.ImageSelectCache;

/**
 * 宣传图片列表
 */

public class PublicityImageListActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnImageClickListener {
    /**
     * Cover image URL. It comes from the caller's "Conver" extra, is replaced by the full-screen
     * screen's result, and is set after the first successful save when it is empty. A selected
     * image with this URL blocks deletion.
     */
    private String coverUrl;
    private TextView titleCancelView, chooseView;
    private ImageButton titleFinishButton;
    /**
     * inSelectMode switches the title bar and the bottom button between add and delete mode.
     * allSelected is the state of the select-all toggle used while in select mode.
     */
    private boolean inSelectMode, allSelected;
    private ImageView addOrDelView;
    private ArrayList<ImageItem> imageList;
    private GridView gridView;
    private LinearLayout noImageLayout;
    private String storeId;
    private PublicityImageAdapter imageAdapter;
    private TextView operateView;
    /**
     * uploadedUrls gathers the URLs returned by successful uploads of the current batch.
     * pendingUrls holds that batch's local paths, and its size is the number of uploads to wait
     * for before saving.
     */
    private List<String> uploadedUrls = new ArrayList<String>();
    private List<String> pendingUrls = new LinkedList<String>();

    @Override
    protected int setContentById() {
        return R.layout.activity_publicity_image_list;
    }

    @Override
    protected void initView() {
        titleFinishButton = (ImageButton) findViewById(R.id.ibtn_title_finish);
        titleCancelView = (TextView) findViewById(R.id.tv_title_cancel);
        chooseView = (TextView) findViewById(R.id.tv_title_choice);
        gridView = (GridView) findViewById(R.id.recyclerView);
        addOrDelView = (ImageView) findViewById(R.id.iv_add_or_del);
        noImageLayout = (LinearLayout) findViewById(R.id.ll_no_image);
        operateView = (TextView) findViewById(R.id.tv_publicity_operate);
    }

    @Override
    protected void initData() {
        storeId = getIntent().getStringExtra("intent_string");
        coverUrl = getIntent().getStringExtra("Conver");
        // finish() does not return from this method, so the setup and load request below still
        // run.
        if (TextUtils.isEmpty(storeId)) finish();
        imageList = new ArrayList<ImageItem>();
        imageAdapter = new PublicityImageAdapter(this);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(this);
        imageAdapter.setOnImageClickListener(this);
        loadImageList();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibtn_title_finish) {
            returnResult();
        } else if (id == R.id.tv_title_cancel) {
            // Leaves select mode: restores the add-mode title bar and button, clears every
            // selection and hides the checkboxes. It is also invoked directly after a successful
            // save and when the delete dialog is cancelled.
            inSelectMode = false;
            chooseView.setText(getString(R.string.choose));
            addOrDelView.setBackgroundResource(R.drawable.selector_bg_add_publicity_image);
            titleFinishButton.setVisibility(View.VISIBLE);
            titleCancelView.setVisibility(View.GONE);
            operateView.setText(getString(R.string.Add_images));
            setSelectionState(false, false);
        } else if (id == R.id.tv_title_choice) {
            // Already selecting, the button toggles select-all. Entering select mode only shows
            // the checkboxes, with none selected.
            if (inSelectMode) {
                allSelected = !allSelected;//全选或取消全选
                setSelectionState(allSelected, true);
                chooseView.setText(getString(allSelected ? R.string.To_cancel_all : R.string.Future_generations));
            } else {
                inSelectMode = true;
                chooseView.setText(getString(R.string.Future_generations));
                addOrDelView.setBackgroundResource(R.drawable.selector_bg_del_publicity_image);
                titleFinishButton.setVisibility(View.GONE);
                titleCancelView.setVisibility(View.VISIBLE);
                operateView.setText(getString(R.string.Delete_the_picture));
                setSelectionState(false, true);
            }
        } else if (id == R.id.iv_add_or_del) {
            if (inSelectMode) {
                int selectCount = countSelected();
                if (selectCount == 0) {
                    toast(getString(R.string.Please_select_delete_pictures));
                    return;
                }
                // The selected count is formatted into the message. LEFT exits select mode. The
                // other button deletes by saving with no uploads, so only the unselected images
                // remain in the joined list.
                DialogHelper.getInstance().showConfirm(this, String.format(getString(R.string.Sure_will_Image_deletion), selectCount)
                        , getString(R.string.Common_Btn_Cancel), getString(R.string.Common_Btn_Delete), false,
                        btn -> {
                            if (btn == ButtonType.LEFT) {
                                onClick(titleCancelView);
                            } else {
                                showLoding();
                                saveImages(new ArrayList<>(), true, "banner");
                            }
                        });
            } else {
                // Adding is refused once nine images are shown.
                if (imageList.size() >= 9) {
                    toast(getString(R.string.You_can_only_add_nine_of_publicity_pictures));
                    return;
                }
                showImageSourceDialog();
            }
        }

    }

    /**
     * 显示图片选择菜单
     */
    private void showImageSourceDialog() {
        // Only the first two entries of the ImageSelect array are offered. Index 0 opens the
        // gallery picker under request code 4369, and index 1 captures with the camera, showing
        // any error as a toast.
        String[] arr = new String[]{getResources().getStringArray(R.array.ImageSelect)[0], getResources().getStringArray(R.array.ImageSelect)[1]};
        DialogHelper.getInstance().showListDialog(this, arr, (ValueCallback<Integer>) index -> {
            if (index == 0) {
                Intent intent = new Intent(PublicityImageListActivity.this, ImageListActivity.class);
                // The picker receives the number of images already shown.
                intent.putExtra("intent_string", imageList.size());
                startActivityForResult(intent, 4369);
            } else if (index == 1) {
                cameraPhoto(e -> toast(e.getMessage()));
            }
        });
    }

    public void loadImageList() {
        ApiClient.getInstance().getImageList("GetImageList", storeId, this);
    }

    @Override
    public void onDateReturn(NetEntity entity) {
        super.onDateReturn(entity);
        closeLoding();
        List<ImageItem> picList;
        // On a missing or empty list, the empty layout is shown and the choose button hidden, so
        // select mode cannot be entered without images. Both imageList and the adapter are cleared
        // first so their positions stay aligned.
        picList = MapUtils.getList(entity.getResultMap(), "data", ImageItem.class);
        imageList.clear();
        imageAdapter.clearData();
        if (null == picList || picList.size() == 0) {
            gridView.setVisibility(View.GONE);
            noImageLayout.setVisibility(View.VISIBLE);
            chooseView.setVisibility(View.GONE);
            return;
        }
        imageList.addAll(picList);
        imageAdapter.addData(picList);
        imageAdapter.notifyDataSetChanged();
        gridView.setVisibility(View.VISIBLE);
        noImageLayout.setVisibility(View.GONE);
        chooseView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置item的选中状态和选择框显示状态
     */
    private void setSelectionState(boolean b, boolean isshow) {
        // Applies the same selected flag and checkbox visibility to every item, then refreshes the
        // grid.
        for (ImageItem img : imageList) {
            img.setSelected(b);
            img.setShow(isshow);
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * 拼接图片url
     */
    private String joinImageUrls(List<String> uploadedUrls) {
        // Joins, with "||", the URLs of the unselected existing images followed by the new
        // uploads. For example, existing a (unselected) and b (selected) with upload c give
        // "a||c". The parameter hides the field of the same name.
        StringBuilder sb = new StringBuilder();
        for (ImageItem i : imageList) {
            if (!i.isSelected()) {
                sb.append(i.getUrl()).append("||");
            }
        }
        for (String s : uploadedUrls) {
            sb.append(s).append("||");
        }
        // An empty builder gives ""; otherwise the trailing "||" is cut off.
        return TextUtils.isEmpty(sb) ? "" : sb.substring(0, sb.length() - 2);
    }

    /**
     * @return 要删除的图片数
     */
    private int countSelected() {
        int c = 0;
        for (ImageItem i : imageList) {
            if (i.isSelected()) c++;
        }
        return c;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code, including the cover
        // change from the full-screen screen.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 4369:
                // Both lists are cleared so counts from an earlier batch don't mix. pendingUrls is
                // filled completely before any upload starts, so the completion check sees the
                // whole batch size, and the shared selection cache is emptied.
                uploadedUrls.clear();
                pendingUrls.clear();
                for (String s : ImageSelectCache.selectedPaths) {
                    pendingUrls.add(StringUtil.convertPath(s));
                }
                ImageSelectCache.selectedPaths.clear();
                for (String s : pendingUrls) {
                    uploadImage(s);
                }
                break;
            case 65282:
                // The media scan broadcast makes the new photo visible to the gallery. pendingUrls
                // stays empty here, so the size-zero check saves after this single upload.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
                uploadedUrls.clear();
                pendingUrls.clear();
                uploadImage(ImageLoader.processImage(this, photoUri.getPath()));
                break;
            case 200 :
                if (data != null) {
                    // The full-screen screen may return a different cover URL.
                    coverUrl = data.getStringExtra("Conver");
                }
                break;
        }
    }

    private void uploadImage(String uri) {
        showLoding();
        // Each success appends the URL carried in the result message. The save starts once the
        // count reaches the batch size; with 3 pending paths, it fires on the third success. A
        // failure closes the loading dialog and shows a toast.
        QCloudController.getInstance().upload(uri, ret -> {
            if (ret == ResultCode.SUCCESS) {
                uploadedUrls.add(ret.getMessage());
                int l = pendingUrls.size();
                if (l == 0 || uploadedUrls.size() == l) {
                    saveImages(uploadedUrls, false, "banner");
                }
            } else if (ret == ResultCode.FAIL) {
                closeLoding();
                toast(getString(R.string.Image_upload_failure));
            }
        });
    }

    /**
     * 保存图片
     */
    private void saveImages(List<String> uploadedUrls, boolean isDelete, String type) {
        // Deletion is refused before any request when the cover image is among the selected items.
        if (isDelete && imageList.size() > 0) {
            for (ImageItem i : imageList) {
                if (coverUrl != null && coverUrl.equals(i.getUrl())) {//选中并且是封面图
                    if (i.isSelected()) {
                        closeLoding();
                        toast("不能删除封面图");
                        return;
                    }
                }
            }

        }
        // When adding with no cover set, the first uploaded URL is sent as the cover; otherwise ""
        // is sent. For example, an empty coverUrl with uploads [x, y] sends x.
        String head = !isDelete && TextUtils.isEmpty(coverUrl) && uploadedUrls.size() > 0 ? uploadedUrls.get(0) : "";
        // On success, the list is reloaded, select mode is left, and an empty local cover takes
        // the first upload. On failure, the loading dialog closes and the server message is shown.
        ApiClient.getInstance().saveStoreInfo("SaveStoreInfo", storeId, head, type, joinImageUrls(uploadedUrls), entity -> ApiClient.getInstance().handleResult(entity, ret -> {
            if (ret == ResultCode.SUCCESS) {
                loadImageList();
                onClick(titleCancelView);
                if (TextUtils.isEmpty(coverUrl)) coverUrl = uploadedUrls.size() > 0 ? uploadedUrls.get(0) : "";
            } else {
                closeLoding();
                toast(ret.getMessage());
            }
        }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //放大图片
        Intent intent = new Intent(this, FullScreenImageActivity.class);
        intent.putExtra("imageUrlList", imageList);
        intent.putExtra("position", position);
        intent.putExtra("Conver", coverUrl);
        intent.putExtra("intent_string", storeId);
        // The result comes back as request code 200 in onActivityResult.
        startActivityForResult(intent, 200);
    }

    @Override
    public void onClick(int position) {
        // A checkbox click toggles one item. The position indexes imageList, which mirrors the
        // adapter's order.
        boolean b = imageList.get(position).isSelected();
        imageList.get(position).setSelected(!b);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNetEntity(NetEntity obj) {
        super.onNetEntity(obj);
        // Only results tagged "shop_pic" trigger a reload.
        if ("shop_pic".equals(obj.getTaskId()))
            loadImageList();
    }

    @Override
    public void onBackPressed() {
        // Back acts like the finish button, so the caller always receives RESULT_OK.
        returnResult();
    }

    public void returnResult() {
        Intent intent = new Intent();
        // Returns the first image, or a blank ImageItem when there are none, together with the
        // current cover URL.
        if (imageList != null && imageList.size() >= 1) {
            intent.putExtra("intent_string", imageList.get(0));
        } else {
            intent.putExtra("intent_string", new ImageItem());
        }
        intent.putExtra("Conver", coverUrl);
        setResult(RESULT_OK, intent);
        finish();
    }

}
