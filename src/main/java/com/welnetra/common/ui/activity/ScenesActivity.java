/*
 * Lets the user pick one scene for a camera from a list loaded from the server, then hands the
 * choice back to the calling screen. initView reads the camera, the current scene name and id, and
 * the add-mode flag from the intent, and wires the nav bar. initData then loads the list with an
 * adapter that is given that name and mode. The adapter reports picks through onSelectionChanged,
 * which overwrites scenesName and scenesId. The Save text sends the id to the server through
 * saveScene. The back arrow, the back key and a successful save all end in returnResult, which
 * returns the two fields with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.welnetra.common.R;
import com.welnetra.common.adapter.SceneSelectAdapter2;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.util.ArrayList;
import java.util.Map;

public class ScenesActivity extends BaseActivity implements SceneSelectAdapter2.OnSceneSelectedListener {
  /**
   * Serves both as the request tag for setSceneDevice and as the title of the list request.
   */
  private final static String TAG = ScenesActivity.class.getName();
    private CommonNavBar navBar;
    private CameraBean cameraInfo;
    private UniversalRecycleView sceneList;
    /**
     * scenesName and scenesId hold the current choice: empty at first, replaced by the intent
     * extras in initView, then by every adapter selection, and read back by returnResult.
     */
    private String scenesName = "";
    private String scenesId = "";
    /**
     * In add mode the nav bar gets an empty right text, so there is no Save button; the flag is
     * also passed to the adapter.
     */
    private boolean isAddMode;

    /**
     * Shows a loading dialog, then binds the camera to scenesId on the server. The dialog is
     * dismissed before the result is checked. Only SUCCESS returns the choice and closes the
     * screen. FAIL shows the server message and keeps the screen open. Any other code only
     * dismisses the dialog.
     */
    private void saveScene() {
      DialogHelper.getInstance().showLoadingDialog(this);
      ApiClient.getInstance().setSceneDevice(TAG, cameraInfo.getCameraId(), scenesId, (NetEntity entity) -> {
          ApiClient.getInstance().deliverResult(entity, (ApiResult.ResultCode resultCode) -> {
              DialogHelper.getInstance().dismissDialog();
              switch (resultCode) {
                  case SUCCESS:
                      returnResult();
                      break;
                  case FAIL:
                      showToast(resultCode.getMessage());
                      break;
              }
          });
      });
  }

    @Override
    protected void initData() {
        DialogHelper.getInstance().showLoadingDialog(this);
        ListParams mParams = new ListParams();
        mParams.setMessage(ApiClient.getInstance().sceneUrl);
        mParams.setTexts("data");
        // scenesName and isAddMode come from initView, so initView must have run before this.
        SceneSelectAdapter2 adapter = new SceneSelectAdapter2(this, scenesName, isAddMode);
        mParams.setTitle(TAG);
        mParams.setShowFooter(false);
        // Runs when the list response arrives. Its only job is to close the loading dialog opened
        // above.
        mParams.setOptions((NetEntity entity) -> {
            DialogHelper.getInstance().dismissDialog();
        });
        // sceneList is assigned in initView; calling this earlier would hit a null view.
        sceneList.load(mParams, adapter);
    }

    @Override
    protected void initView() {
        // The extra keys "intent_string", "isAdd", "scenesName" and "scenesId" must match what the
        // caller puts in the intent.
        cameraInfo = (CameraBean) getIntent().getSerializableExtra("intent_string");
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        isAddMode = getIntent().getBooleanExtra("isAdd", false);
        if (isAddMode) {
            navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.device_scene));
        } else {
            navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.device_scene));
        }
        navBar.setOnNavBarClick((CommonNavBar.NavBarPosition position) -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                returnResult();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                // TextUtils.isEmpty also treats null as empty, which covers a missing "scenesId"
                // extra. Nothing is sent until a scene has been chosen.
                if (TextUtils.isEmpty(scenesId)) {
                    showToast(getString(R.string.selected_scene));
                    return;
                }
                saveScene();
            }
        });
        // getStringExtra returns null when an extra is absent, so both fields can become null here
        // and replace their "" defaults.
        scenesName = getIntent().getStringExtra("scenesName");
        scenesId = getIntent().getStringExtra("scenesId");
        sceneList = (UniversalRecycleView) viewFinder.getView(R.id.recycleview_list);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scenes;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Each map entry is read as name -> id, and every entry overwrites the fields, so the last
     * entry of the last map wins. For example, [{"A":"1"},{"B":"2"}] leaves B and 2. An empty
     * selection keeps the previous choice.
     */
    @Override
    public void onSelectionChanged(ArrayList<Map<String, String>> newSelection) {
        if (newSelection.size() > 0) {
            for (int i = 0; i < newSelection.size(); i++) {
                Map<String, String> tempMap = newSelection.get(i);
                for (Map.Entry<String, String> entry : tempMap.entrySet()) {
                    String name = entry.getKey();
                    String id = entry.getValue();
                    scenesName = name;
                    scenesId = id;
                }
            }
        }
    }

    /**
     * The intent only carries the result: setResult passes its extras back to the caller and does
     * not start SelectedSceneActivity. Note that the id goes under the key "id", not "scenesId".
     */
    public void returnResult() {
    Intent intent = new Intent(this, SelectedSceneActivity.class);
    intent.putExtra("scenesName", scenesName);
    intent.putExtra("id", scenesId);
    setResult(RESULT_OK, intent);
    finish();
}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to returnResult, so leaving this way also reports RESULT_OK with whatever
        // choice is held, saved or not.
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            returnResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
