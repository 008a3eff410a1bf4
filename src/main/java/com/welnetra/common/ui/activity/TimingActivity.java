/*
 * Lists the timing tasks of a gateway device and opens AddTimingActivity to edit one or add one.
 * initView reads the device bean from the intent_bean extra. loadTimingList uses it to request the
 * GET_GATEWAY_TIME_TASK_LIST action and to build TimingPlanAdapter, which reports row taps back
 * through onItemClick. The nav bar add icon opens a popup whose two rows start an add with
 * ACTION_TIMING 1 or 0. The list refreshes on every onResume, and again when an add returns
 * RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.adapter.TimingPlanAdapter;
import com.welnetra.common.bean.CameraBean;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.Map;

/**
 * 定时计划
 */
public class TimingActivity extends BaseActivity implements TimingPlanAdapter.OnPlanItemClickListener {

    private CommonNavBar navBar;
    /**
     * Read in initView and passed to every AddTimingActivity start; loadTimingList dereferences
     * it, so a missing extra fails there.
     */
    private CameraBean deviceBean;
    private UniversalRVWithPullToRefresh listView;
    private TimingPlanAdapter timingAdapter;

    /**
     * Built once in initAddPopup; the nav bar handler checks it for null before showing it.
     */
    private PopupWindow popupWindow;


    @Override
    protected void initData() {
        loadTimingList();
    }

    @Override
    protected void initView() {
        deviceBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.list_icon_add, getString(R.string.timing));
        navBar.setOnNavBarClick((CommonNavBar.NavBarPosition position) -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                // Returns RESULT_OK on nav back so the caller can react.
                setResult(RESULT_OK);
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                if (popupWindow != null) {
                    setWindowAlpha(0.5f);
                    // Dims the window to half opacity while the popup is open, and the dismiss
                    // listener restores it. The popup sits under the nav bar, offset 10 dp to the
                    // left, and the gravity argument 5 equals Gravity.RIGHT.
                    popupWindow.showAsDropDown(viewFinder.getView(R.id.CommonNavBar), ScreenUtils.dpToPx(this, -10f), 0, 5);
                }
            }
        });
        listView = (UniversalRVWithPullToRefresh) viewFinder.getView(R.id.recycle_list);
        initAddPopup();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_go_home_plan;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    /**
     * 列表项点击，打开定时编辑页
     */
    @Override
    public void onItemClick(Map<String, Object> dataItem, int position) {
        Intent intent = new Intent(this, AddTimingActivity.class);
        intent.putExtra("intent_bean", deviceBean);
        intent.putExtra("ITEM", (Serializable) dataItem);
        Map<String, String> todo = MapUtils.getMap(dataItem, "todo");
        for (String key : todo.keySet()) {
            intent.putExtra("ACTION_TIMING", Integer.valueOf(todo.get(key)));
            intent.putExtra("BUTTON_KEY", key);
        }
        // Started without a request code, so onActivityResult is not involved; onResume reloads
        // the list when the user returns.
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only the add flow uses request code 1, and a cancelled add skips this refresh.
        if (1 == requestCode) {
            listView.startRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both popup rows dismiss the popup, which also restores the window alpha, and then start
        // an add: tv_open passes ACTION_TIMING 1 and tv_close passes 0.
        if (R.id.tv_open == id) {
            popupWindow.dismiss();
            Intent intent = new Intent(this, AddTimingActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("ACTION_TIMING", 1);
            startActivityForResult(intent, 1);

        } else if (R.id.tv_close == id) {
            popupWindow.dismiss();
            Intent intent = new Intent(this, AddTimingActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("ACTION_TIMING", 0);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, including after an item edit started from
        // onItemClick.
        listView.startRefresh();
    }

    /**
     * 初始化添加弹出框
     */
    private void initAddPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_select_timing_add, null);
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ScreenUtils.dpToPx(this, 160f));
        popupWindow.setHeight(ScreenUtils.dpToPx(this, 100f));
        // The transparent background, together with outside-touchable and focusable, lets a tap
        // outside the popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        view.findViewById(R.id.tv_open).setOnClickListener(this);
        view.findViewById(R.id.tv_close).setOnClickListener(this);

        popupWindow.setOnDismissListener(() -> {
            setWindowAlpha(1f);
        });
    }

    private void loadTimingList() {
        timingAdapter = new TimingPlanAdapter(this, deviceBean.getCameraId());
        timingAdapter.setClickListener(this);
        ListParams params = new ListParams();
        params.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        params.setMessage(ApiClient.getInstance().listMessage);
        // Asks the device for its task list through the shared list message; setTexts passes data
        // and task_list for reading the response.
        params.setExtras(ApiClient.getInstance().buildDataParams(deviceBean.getCameraId(), CommandBuilder.actionJson("GET_GATEWAY_TIME_TASK_LIST")));
        params.setTexts("data", "task_list");
        params.setTitle("TimingActivity");
        params.setHint("page");
        // registerMediaListener runs before binding, and stopPlayback runs when a response entity
        // arrives.
        params.setOptions((NetEntity entity) -> {
            stopPlayback();
        });
        registerMediaListener();
        listView.bindAdapterFlagged(params, timingAdapter, false);
    }

    /**
     * Changes the alpha of the whole activity window: 0.5 while the popup shows and 1 after it
     * closes.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getWindow().setAttributes(layoutParams);
    }

}
