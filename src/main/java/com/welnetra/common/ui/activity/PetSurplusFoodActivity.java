/*
 * Shows and edits two weight readings of a camera-backed feeder: the food weight and the
 * empty-bucket (callback) weight. onResume asks the device for both fields each time the screen
 * comes back and writes each non-empty value, with a g suffix, into its entry. Choosing a number
 * in the wheel dialog uploads it as callback_weight, and the weight button sends a reset action.
 * Each write updates its entry only after the device reports success. Every request calls
 * registerMediaListener before sending and stopPlayback in its response, and a failure shows the
 * result code's message.
 */
package com.welnetra.common.ui.activity;

import static com.norbenia.projectframe.ApiResult.ResultCode.SUCCESS;

import android.view.View;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.dialog.WheelNumberDialog;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

/**
 * Title: PetSurplusFoodActivity
 * <p>
 * Description: 剩余食物
 * </p>
 */

public class PetSurplusFoodActivity extends BaseActivity implements WheelNumberDialog.OnNumberSelectedListener {
  private CommonNavBar navBar;
  private String className = PetSurplusFoodActivity.class.getName();
  /**
   * The last number picked in the dialog. It starts at 0 and only onNumberSelected writes it.
   */
  private int selectedWeight = 0;
  private WheelNumberDialog weightPicker;
  private CameraBean device;

  /**
   * Runs from onResume, so it reloads on every return. A missing or empty field leaves whatever
   * text the entry already shows.
   */
  private void loadFoodWeights() {
    registerMediaListener();
    String commands = CommandBuilder.getSimpleField("food_weight", "callback_weight");
    ApiClient.getInstance().setDeviceData(PetSurplusFoodActivity.class.getName(), device.getCameraId(), commands, entity -> {
      stopPlayback();
      ApiClient.getInstance().deliverResult(entity, (code) -> {
        if (code == SUCCESS) {
          String currentValue = MapUtils.getString(entity.getResultMap(), "food_weight");
          if (!StringChecks.isEmptyOrNullString(currentValue)) {
            EntryView settingEntry = viewFinder.getView(R.id.ev_food_weight);
            settingEntry.setRightText(currentValue + "g");
          }
          String callbackValue = MapUtils.getString(entity.getResultMap(), "callback_weight");
          if (!StringChecks.isEmptyOrNullString(callbackValue)) {
            EntryView settingEntry = viewFinder.getView(R.id.ev_empty_bucket);
            settingEntry.setRightText(callbackValue + "g");
          }
        } else {
          showToast(code.getMessage());
        }
      });
    });
  }

  @Override
  protected void initView() {
    navBar = viewFinder.getView(R.id.CommonNavBar);
    navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.residue_feed));
    navBar.setOnNavBarClick(position -> {
      if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
        setResult(RESULT_OK);
        finish();

      } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {

      }
    });

    // The dialog is built once and reused for every tap on the empty-bucket entry; the chosen
    // number comes back through onNumberSelected.
    weightPicker = new WheelNumberDialog(this);
    weightPicker.setDialogTitle(getString(R.string.empty_bucket));
    weightPicker.setUnit(getString(R.string.weight));
    weightPicker.setWheelStyle(10);
    weightPicker.setListener(this);
    viewFinder.setClickListener(R.id.ev_empty_bucket, this);
    viewFinder.setClickListener(R.id.tv_btn_weight, this);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_surplus_food;
  }

  @Override
  protected void initIntentData() {
    super.initIntentData();
    device = (CameraBean) getIntent().getSerializableExtra("intent_bean");

  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.ev_empty_bucket) {
      weightPicker.show();
    } else if (id == R.id.tv_btn_weight) {
      resetFoodWeight(device.getCameraId());
    }
  }

  @Override
  protected void initData() {

  }

  @Override
  protected void onResume() {
    super.onResume();
    loadFoodWeights();
  }

  @Override
  public void onNumberSelected(int selectedNumber) {
    selectedWeight = selectedNumber;
    // Turns the int into the string that is sent. Picking 250 uploads 250 for callback_weight and,
    // on success, shows 250g.
    setWeightSetting(device.getCameraId(), "callback_weight", "" + selectedWeight);
  }

  @Override
  public void onBackPressed() {
    setResult(RESULT_OK);
    super.onBackPressed();
  }

  /**
   * Sends one field/value pair built by setSimpleField. The success path writes to the
   * empty-bucket entry whatever field is passed; the only caller here passes callback_weight.
   */
  public void setWeightSetting(String cameraId, String settings, String speeds) {
    registerMediaListener();
    String commands = CommandBuilder.setSimpleField(settings, speeds);
    ApiClient.getInstance().uploadDeviceData(className, cameraId, commands, entity -> {
      stopPlayback();
      ApiClient.getInstance().deliverResult(entity, (code) -> {
        if (code == SUCCESS) {
          EntryView settingEntry = viewFinder.getView(R.id.ev_empty_bucket);
          settingEntry.setRightText(speeds + "g");
        } else {
          ToastUtils.show(code.getMessage());
        }
      });
    });
  }

  /**
   * Sends the SET_FEED_RESET_WEIGHT action. On success the food-weight entry is set to 0g locally
   * and is not re-read from the device.
   */
  public void resetFoodWeight(String cameraId) {
    registerMediaListener();
    String command = CommandBuilder.actionJson("SET_FEED_RESET_WEIGHT");
    ApiClient.getInstance().uploadDeviceData(className, cameraId, command, entity -> {
      stopPlayback();
      ApiClient.getInstance().deliverResult(entity, (code) -> {
        if (code == SUCCESS) {
          EntryView settingEntry = viewFinder.getView(R.id.ev_food_weight);
          settingEntry.setRightText("0g");
        } else {

          ToastUtils.show(code.getMessage());
        }
      });
    });
  }
}
