/*
 * Shows the alarm plans of one camera in a list. The camera comes from the "intent_bean" extra.
 * initData points a ListParams at the alarm plan list API with that camera's id, and the
 * UniversalRecycleView fetches the response's "data" array into AlarmPlanAdapter. Each response
 * shows or hides the plan_list_lin container through updateEmptyView. onResume loads the list
 * again with the same params and then empties the cached week plans and the PlanWeekView, so the
 * week view starts blank after every resume.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.AlarmPlanAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.PlanWeekView;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmPlanActivity extends BaseActivity implements PlanWeekView.PlanSelectListener {

    private PlanWeekView planWeekView;
    private CommonNavBar navBar;
    private ListParams listParams;
    private UniversalRecycleView planList;
    private AlarmPlanAdapter planAdapter;


    private CameraBean cameraBean;

    /**
     * Week plans cached by key; clearPlans is the only method shown that touches it, and it only
     * empties it.
     */
    private Map<String, List<PlanWeekView.PlanItem>> weekPlans = new HashMap<>();

    /**
     * The fully qualified class name, passed to the list as its title.
     */
    private String tag = AlarmPlanActivity.class.getName();

    /**
     * Runs for each list response and shows the plan_list_lin container only when the "data" list
     * has at least one entry, so a reply with zero plans hides it.
     */
    private void updateEmptyView(NetEntity entity) {
        List<Map<String, Object>> list = MapUtils.getList(entity.getResultMap(), "data");
        viewFinder.setVisible(R.id.plan_list_lin, list.size() > 0);
    }


    @Override
    protected void initData() {
        listParams = new ListParams();
        listParams.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        listParams.setMessage(ApiClient.getInstance().alarmPlanListApi);
        // Needs cameraBean from initIntentData; if the "intent_bean" extra is missing, cameraBean
        // is null and getCameraId throws here.
        listParams.setExtras(ApiClient.getInstance().buildMacParams(cameraBean.getCameraId()));
        listParams.setTexts("data");
        planAdapter = new AlarmPlanAdapter(this, cameraBean);
        listParams.setTitle(tag);
        listParams.setShowFooter(false);
        // updateEmptyView becomes the callback for every list response, including the reloads
        // started from onResume.
        listParams.setOptions(this::updateEmptyView);
        // planList is assigned in initView, so initView must have run before this.
        planList.load(listParams, planAdapter);
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        planList = (UniversalRecycleView) viewFinder.getView(R.id.plan_list);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.plan_add),
                getString(R.string.alarm_plan));
        navBar.setOnNavBarClick(new CommonNavBar.OnNavBarClick() {
            @Override
            public void onClickResult(CommonNavBar.NavBarPosition position) {
                if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                    finish();
                } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {

                }
            }
        });

        planWeekView = (PlanWeekView) findViewById(R.id.planview);
        // The activity itself receives the week view's selections through onPlanSelected.
        planWeekView.setViewClickListerner(this);

        // Nested scrolling is turned off so the list does not scroll separately from the layout
        // around it.
        planList.setNestedScrollingEnabled(false);
        planList.setFocusableInTouchMode(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm_plan;
    }

    @Override
    protected void initWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the plans again each time the screen returns to the foreground; this depends on
        // listParams and planAdapter already being set by initData.
        reloadPlans();
    }

    @Override
    protected void initIntentData() {
        super.initIntentData();
        cameraBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    public void onPlanSelected(int weekday, int startTime, int endTime) {

    }

    public void clearPlans() {
        if (weekPlans.size() > 0) weekPlans.clear();
        planWeekView.clearPlanData();
    }

    /**
     * The list is requested again first, then the cached week plans and the week view are emptied,
     * so both are reset together.
     */
    public void reloadPlans() {
        planList.load(listParams, planAdapter);
        clearPlans();
    }


    @Override
    public void onClick(View v) {

    }
}
