/*
 * Shows one photo full screen and lets the user share or delete it. The intent sets one of two
 * modes. With an ITEM_DATA map, it shows the map's url and deletes through ApiClient using the
 * map's id. Otherwise it shows entry index of the passed media list, and deleting removes that
 * local file. initData loads into imageView, which initView finds. Sharing uses the Umeng share
 * board for QQ and WeChat, and shareListener keeps a loading dialog up until the outcome arrives.
 */
package com.welnetra.common.ui.activity;

import static com.norbenia.projectframe.ApiResult.ResultCode.SUCCESS;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.util.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.welnetra.common.R;
import com.welnetra.common.adapter.PhotoPagerAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.VideoBean;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 媒体详情界面
 */
public class PhotosActivity extends BaseActivity {

  /**
   * Position in mediaList for list mode. It is read from the index extra, defaults to 0, and stays
   * 0 in map mode.
   */
  private int index;
  private CameraBean device;
  private ArrayList<VideoBean> mediaList;
  private Map<String, Object> itemData;
  private ImageView imageView;
  /**
   * Keeps a loading dialog from share start until result, error or cancel. onPause also dismisses
   * it, so it does not outlive the screen.
   */
  private UMShareListener shareListener = new UMShareListener() {
    @Override
    public void onStart(SHARE_MEDIA share_media) {
      DialogHelper.getInstance().showLoadingDialog(PhotosActivity.this);
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
      DialogHelper.getInstance().dismissDialog();
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
      ToastUtils.show("分享失败");
      DialogHelper.getInstance().dismissDialog();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
      DialogHelper.getInstance().dismissDialog();
    }
  };

  @Override
  protected void initData() {
    device = (CameraBean) getIntent().getSerializableExtra("intent_bean");
    mediaList = getIntent().getParcelableArrayListExtra("data");
    itemData = (Map<String, Object>) getIntent().getSerializableExtra("ITEM_DATA");
    // A non-null map selects map mode, and the title becomes the generic photos string rather than
    // an item title.
    if (itemData != null) {
      viewFinder.setText(R.id.NavBar_Title, getString(R.string.photos));
      ImageLoader.loadImageUrl(imageView, (String) itemData.get("url"));
    } else {
      // List mode needs a non-null mediaList with more than index elements.
      index = getIntent().getIntExtra("index", 0);
      viewFinder.setText(R.id.NavBar_Title, mediaList.get(index).getTitle());
      new PhotoPagerAdapter(this, mediaList, index);
      ImageLoader.loadImageUrl(imageView, mediaList.get(index).getPath());
    }
  }

  @Override
  protected void initView() {
    imageView = findViewById(R.id.view_pager);
    // The transition name lets the launching screen animate its shared image into this view.
    ViewCompat.setTransitionName(imageView, getString(R.string.shared_elements));
    viewFinder.setClickListener(R.id.iv_forward, this);
    viewFinder.setClickListener(R.id.iv_delete, this);
    viewFinder.getView(R.id.NavBar_LeftFirst).setOnClickListener(v -> onBackPressed());
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_photos;
  }

  @Override
  protected void setupWindow() {
    super.setupWindow();
    setStatusBarColor(R.color.black);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.iv_forward) {
      // The image is built from a File for the path or the url, so both modes treat the source as
      // a local file.
      UMImage image = new UMImage(this, new File(itemData == null ? mediaList.get(index)
          .getPath() : (String) itemData.get("url")));//本地文件
      image.setThumb(new UMImage(this, R.drawable.about_logo));
      ShareBoardConfig config = new ShareBoardConfig();
      config.setTitleText("选择要分享到的平台")
          .setTitleTextColor(Color.parseColor("#616a6b"))
          .setTitleVisibility(true)

          .setMenuItemTextColor(Color.parseColor("#616a6b"))
          .setMenuItemBackgroundColor(Color.parseColor("#ffffff"),
              Color.parseColor("#aab7b8"))
          .setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_ROUNDED_SQUARE, 10)
          .setIndicatorVisibility(false)

          .setCancelButtonBackground(Color.parseColor("#ffffff"), Color.parseColor("#aab7b8"))
          .setCancelButtonText("取消分享")
          .setCancelButtonTextColor(Color.parseColor("#616a6b"))
          .setCancelButtonVisibility(true)

          .setShareboardBackgroundColor(Color.parseColor("#d5dbdb"))

          .setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
      // The board offers only QQ and WeChat, and shareListener receives the outcome.
      new ShareAction(this).withMedia(image)////设置分享的图片
          .setPlatform(SHARE_MEDIA.QQ)
          .setPlatform(SHARE_MEDIA.WEIXIN)
          .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN)////展示对应的平台
          .setCallback(shareListener).open(config);

    } else if (v.getId() == R.id.iv_delete) {
      // A non-empty media list means list mode. After the right button confirms, the file at index
      // is deleted, and the screen closes only if the deletion succeeded.
      if (mediaList != null && mediaList.size() > 0) {
        DialogHelper.getInstance().showConfirmMessage(this, getResources().getString(R.string.sure_del_photo_tips),
            getResources().getString(R.string.setting_sign_out_cancel),
            getResources().getString(R.string.setting_sign_out_sure), false, button -> {
              if (button == DialogHelper.ButtonType.RIGHT) {
                boolean result = FileUtils.deleteFile(mediaList.get(index).getPath());
                if (result) {
                  onBackPressed();
                }
              }
            });

      } else {
        // Map mode needs both the device and the item, and the map must hold an Integer under id
        // because of the cast. If either is missing, a tip toast is shown instead.
        if (device != null && itemData != null) {
          DialogHelper.getInstance().showConfirmMessage(this, getResources().getString(R.string.sure_del_photo_tips),
              getResources().getString(R.string.setting_sign_out_cancel),
              getResources().getString(R.string.setting_sign_out_sure), false, button -> {
                if (button == DialogHelper.ButtonType.RIGHT) {
                  deleteMedia((Integer) itemData.get("id"));
                }
              });

        } else {
          ToastUtils.show(getString(R.string.delete_tips));
        }
      }

    }
  }

  /**
   * Passes the id to fetchSceneById and closes through onBackPressed on success. Otherwise the
   * result message is shown and the screen stays open.
   */
  public void deleteMedia(int id) {
    ApiClient.getInstance().fetchSceneById(PhotosActivity.class.getSimpleName(), id, entity -> ApiClient.getInstance().deliverResult(entity,
        (code) -> {
          if (code == SUCCESS) {
            onBackPressed();
          } else {
            showToast(code.getMessage());
          }
        }));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwards every result to UMShareAPI, so the share SDK receives shares that come back through
    // onActivityResult.
    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // Every exit, including after a successful delete, reports RESULT_OK with an empty Intent.
    Intent intent = new Intent();
    setResult(RESULT_OK, intent);
    super.onBackPressed();
  }

  @Override
  protected void onPause() {
    super.onPause();
    DialogHelper.getInstance().dismissDialog();
  }
}
