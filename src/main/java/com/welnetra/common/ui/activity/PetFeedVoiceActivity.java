/*
 * Manages the feeding voices of one camera-backed feeder. It reads which voice URL the device
 * currently uses, loads the voice list, marks the matching entry, and lets the user choose none,
 * edit an entry, or add one. initIntentData sets self, petBean and cameraId, which every later
 * call uses. initData fetches the stored voice_url and loads the list only on success, so the
 * selection is known before the rows are marked. A fixed row (rl_item with selectedIcon) sits
 * outside the list. Choosing it, from the row or through the adapter, writes an empty voice_url
 * and sets the adapter position to -2.
 */
package com.welnetra.common.ui.activity;

import static com.norbenia.projectframe.ApiResult.ResultCode.SUCCESS;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.PetFeedVoiceAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Title: PetFeedVoiceActivity
 * <p>
 * Description:  喂食语音
 * </p>
 */
public class PetFeedVoiceActivity extends BaseActivity implements PetFeedVoiceAdapter.OnVoiceActionListener {
  private String className = PetFeedVoiceActivity.class.getName();
  private ImageView selectedIcon;
  private RelativeLayout voiceItemLayout;
  private CommonNavBar navBar;
  private UniversalRVWithPullToRefresh recycleList;
  private ListParams listRequest;
  private PetFeedVoiceAdapter voiceAdapter;
  private CameraBean petBean;
  private String cameraId;
  /**
   * Holds this activity. It is set in initIntentData and used by the adapter and by the request
   * callbacks.
   */
  private BaseActivity self;
  /**
   * The voice_url the device reported. Null or empty means none is set, and the list load then
   * decides whether the fixed row shows as selected.
   */
  private String selectedVoiceUrl;

  /**
   * Reads only the voice_url field from the device, then chains into loadVoiceList. On failure
   * nothing is loaded and no message is shown.
   */
  private void fetchSelectedVoice(String cameraId) {
    ApiClient.getInstance().setDeviceData("PetFeedVoiceActivity", cameraId, CommandBuilder.getSimpleField("voice_url"), entity -> ApiClient.getInstance().deliverResult(entity, (code) -> {
      if (code == SUCCESS) {
        selectedVoiceUrl = MapUtils.getString(entity.getResultMap(), "voice_url");
        loadVoiceList();
      }
    }));
  }

  /**
   * Reuses the single listRequest created in initView, so this must not run before initView. The
   * options callback replaces the adapter items itself, with the tagged rows on success or an
   * empty list on failure.
   */
  private void loadVoiceList() {
    registerMediaListener();
    listRequest.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_VOICE_DATA);
    listRequest.setMessage(ApiClient.getInstance().musicListsUrl);
    listRequest.setExtras(ApiClient.getInstance().buildDeviceParams(cameraId));
    listRequest.setTexts("data");
    listRequest.setTitle(className);
    listRequest.setShowFooter(false);
    listRequest.setHint("page");
    listRequest.setOptions(entity -> {
      stopPlayback();
      ApiClient.getInstance().deliverResult(entity, (code) -> {
        List<Map<String, Object>> datas = new ArrayList<>();
        if (code == SUCCESS) {
          datas = MapUtils.getList(entity.getResultMap(), "data");
          LogUtils.d("喂食<1-1>：datas=" + datas);
          // When a URL is known, each row gets a selected flag: 1 if its url equals the URL, 0
          // otherwise. For example, stored URL u2 with rows u1, u2, u3 gives 0, 1, 0. The fixed
          // row's icon turns gray unless the adapter position is -2.
          if (!StringChecks.isEmptyOrNullString(selectedVoiceUrl)) {
            if (voiceAdapter.getSelectedPosition() != -2) {
              selectedIcon.setImageResource(R.drawable.equipment_icon_gray);
            }
            for (Map<String, Object> objectMap : datas) {
              if (selectedVoiceUrl.equals(objectMap.get("url"))) {
                objectMap.put("selected", 1);
              }else {
                objectMap.put("selected", 0);
              }
            }
          } else if (voiceAdapter.getSelectedPosition() == -2 || voiceAdapter.getSelectedPosition() == -1) {
            voiceAdapter.setSelectedPosition(-2);
            selectedIcon.setImageResource(R.drawable.equipment_icon_select);
          }
          LogUtils.d("喂食<1-2>：datas=" + datas);
        } else {
          LogUtils.d("喂食<2>：datas=" + datas);
        }
        // This also runs on failure, so a failed request leaves the list empty.
        voiceAdapter.setItems(datas);
      });
    });
    recycleList.bindAdapter(listRequest, voiceAdapter);
  }

  @Override
  public void onVoiceItemClick(Map<String, Object> itemData, int position) {
    Intent intent = new Intent(this, AddPetFeedVoiceActivity.class);
    intent.putExtra("intent_bean", petBean);
    // The row map is cast to Serializable so it can travel as an extra. Request code 100 makes
    // onActivityResult refresh the list when the editor returns RESULT_OK.
    intent.putExtra("EDIT_VOICE",(Serializable) itemData);
    startActivityForResult(intent, 100);
  }

  @Override
  protected void initData() {
    fetchSelectedVoice(petBean.getCameraId());
  }

  @Override
  protected void initView() {
    navBar = viewFinder.getView(R.id.CommonNavBar);
    navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back,
        R.drawable.home_title_right_btn, getString(R.string.feed_voice));
    navBar.setOnNavBarClick(position -> {
      if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
        setResult(RESULT_OK);
        finish();

      } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
        // Caps the list at six voices. With 5 rows the editor opens; with 6 or more, a toast is
        // shown instead.
        int listSize = voiceAdapter.getItems().size();
        if (listSize < 6) {
          Intent intent = new Intent(this, AddPetFeedVoiceActivity.class);
          intent.putExtra("intent_bean", petBean);
          startActivityForResult(intent, 100);
        } else {
          showToast(getString(R.string.max_voice_tips));
        }
      }
    });
    recycleList = viewFinder.getView(R.id.recycle_list);
    // Both list flags are set before any bind. The first load comes from initData through
    // fetchSelectedVoice, not from this method.
    recycleList.setISFirstDeal(false);
    recycleList.setLoadEnabled(true);
    listRequest = new ListParams();
    // The adapter is created here, so its position and listener exist before the list or the fixed
    // row call into it.
    voiceAdapter = new PetFeedVoiceAdapter(self);
    voiceAdapter.setVoiceActionListener(this);
    voiceItemLayout = viewFinder.getView(R.id.rl_item);
    selectedIcon = viewFinder.getView(R.id.iv_is_selected);
    // Tapping the fixed row writes an empty voice_url to the device. The icon switches to selected
    // and the adapter position to -2 only after success; a failed write leaves the screen
    // unchanged and shows the error message.
    voiceItemLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        self.registerMediaListener();
        String voiceUrl = CommandBuilder.setSimpleField("voice_url", "");
        ApiClient.getInstance().uploadDeviceData(PetFeedVoiceActivity.class.getSimpleName(),
            cameraId, voiceUrl, entity ->{self.stopPlayback();  ApiClient.getInstance().deliverResult(entity, (code) -> {
              if (code == SUCCESS) {
                selectedIcon.setImageResource(R.drawable.equipment_icon_select);
                if (voiceAdapter != null) {
                  voiceAdapter.setSelectedPosition(-2);
                }
              } else {
                ToastUtils.show(code.getMessage());
              }
            });}
        );

      }
    });

  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_voice_pet_feed;
  }

  @Override
  public void onClick(View v) {

  }

  @Override
  protected void initIntentData() {
    super.initIntentData();
    self = this;
    petBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
    cameraId = petBean.getCameraId();
  }

  @Override
  public void onSelectionChanged(boolean isNone) {
    // Selection callbacks that arrive before initView has found the icon are ignored.
    if (selectedIcon == null) {
      return;
    }
    // isNone repeats the fixed row's upload of an empty voice_url. Otherwise only the fixed row's
    // icon is grayed, and nothing is uploaded here.
    if (isNone) {
      String voiceUrl = CommandBuilder.setSimpleField("voice_url", "");
      ApiClient.getInstance().uploadDeviceData("PetFeedVoiceActivity", cameraId, voiceUrl, entity ->{self.stopPlayback();            ApiClient.getInstance().deliverResult(entity, (code) -> {
        if (code == SUCCESS) {
          selectedIcon.setImageResource(R.drawable.equipment_icon_select);
          if (voiceAdapter != null) {
            voiceAdapter.setSelectedPosition(-2);
          }
        } else {
          ToastUtils.show(code.getMessage());
        }
      });}
);
    } else {
      selectedIcon.setImageResource(R.drawable.equipment_icon_gray);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or other results leave the list as it is, whatever the request code.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }
    if (100 == requestCode) {
      // 新增语音后刷新列表
      recycleList.startRefresh();
    }
  }

  @Override
  public void onBackPressed() {
    setResult(RESULT_OK);
    super.onBackPressed();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }
}
