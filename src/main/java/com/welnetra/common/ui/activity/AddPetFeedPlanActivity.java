/*
 * Form for adding or editing one timed feeding entry: a time, a portion weight and, when editing a
 * non-interactive entry, a play URL. readIntentExtras sets the mode: a PET_FEED_PLAN_DATA extra
 * means edit mode with its map prefilled, and intent_boolean chooses the interactive or notify
 * variant. The time and number dialogs call back into onTimeSelected and onNumberPicked, which
 * store triggerTime and weight and show them in the entry views. Saving checks both values, then
 * calls one of four ApiClient requests chosen by mode and variant. The screen finishes on success
 * and shows the message otherwise.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.widget.CompoundButton;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.PetFeedPlanData;
import com.welnetra.common.dialog.ItemSelectedDialog;
import com.welnetra.common.dialog.BottomNumberDialog;
import com.welnetra.common.dialog.BottomTimeDialog;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.util.DialogHelper;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.util.Map;

/**
 * 添加/编辑喂食计划
 */

public class AddPetFeedPlanActivity extends BaseActivity
        implements BottomTimeDialog.OnTimeSelectedListener, BottomNumberDialog.OnNumberPickedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * String from the intent_bean extra, sent right after the tag in every request.
     */
    private String planId;

    /**
     * Set from the plan map or as one more than the picked number. It stays 0 until set, which the
     * save check rejects.
     */
    private int weight;
    private String triggerTime;
    private BottomNumberDialog sumDialog;
    /**
     * Non-null only in edit mode; its id, switch, trigger_time, weight and play_url keys feed the
     * prefill and the update requests.
     */
    private Map<String, Object> planData;

    private ItemSelectedDialog voiceDialog;
    private CommonNavBar navBar;
    /**
     * true selects the timed-task and trigger calls, false the alarm calls.
     */
    private boolean isInteractive;

    private void addPlan() {
        // registerMediaListener is paired with stopPlayback in the response handler, which runs
        // before the result is checked.
        registerMediaListener();
        ApiClient.getInstance().addTimedTask("AddPetFeedPlanActivity", planId, triggerTime, String.valueOf(weight), (entity) -> {
            ApiClient.getInstance().handleResponse(entity, result -> {
                stopPlayback();
                if (result == ApiResult.ResultCode.SUCCESS) {
                    finish();
                } else {
                    showToast(result.getMessage());
                }
            });
        });
    }

    private void addPlanNotify() {
        registerMediaListener();
        ApiClient.getInstance().addAlarmTask("AddPetFeedPlanActivity", planId, triggerTime, String.valueOf(weight), (entity) -> {
            ApiClient.getInstance().handleResponse(entity, result -> {
                stopPlayback();
                if (result == ApiResult.ResultCode.SUCCESS) {
                    finish();
                } else {
                    showToast(result.getMessage());
                }
            });
        });
    }

    private void updatePlan() {
        DialogHelper.getInstance().showLoadingDialog(this);
        // The plan's id and switch are sent as stored. Both are cast to Integer, so the map must
        // hold them as Integer values.
        ApiClient.getInstance().updateTrigger("AddPetFeedPlanActivity", (Integer) planData.get("id"), planId, triggerTime, String.valueOf(weight), (Integer) planData.get("switch"), (entity) -> {
            // The loading dialog is dismissed as soon as any response arrives, before success or
            // failure is handled.
            DialogHelper.getInstance().dismissDialog();
            ApiClient.getInstance().handleResponse(entity, result -> {
                if (result == ApiResult.ResultCode.SUCCESS) {
                    finish();
                } else {
                    ToastUtils.show(result.getMessage());
                }
            });
        });
    }

    private void updatePlanWithUrl() {
        DialogHelper.getInstance().showLoadingDialog(this);
        // Unlike updatePlan, the switch is sent as text. The play URL is the voice dialog's
        // selected value or, if nothing was chosen, the plan's existing play_url.
        ApiClient.getInstance().updateAlarm("AddPetFeedPlanActivity", (Integer) planData.get("id"), planId, triggerTime, String.valueOf(weight), planData.get("switch")+"", StringChecks.isEmptyOrNullString(voiceDialog.getSelectedValue()) ? (String) planData.get("play_url") : voiceDialog.getSelectedValue(), (entity) -> {
            DialogHelper.getInstance().dismissDialog();
            ApiClient.getInstance().handleResponse(entity, result -> {
                if (result == ApiResult.ResultCode.SUCCESS) {
                    finish();
                } else {
                    ToastUtils.show(result.getMessage());
                }
            });
        });
    }

    @Override
    protected void initData() {
        voiceDialog = new ItemSelectedDialog(this);
        // Width is the screen width minus 28dp and height is 30% of the screen; on dismiss the
        // selected key is written into the voice entry.
        voiceDialog.setSize(ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(this, 28.0F), (int) (ScreenUtils.getScreenHeight(this) * 0.3));
        voiceDialog.setOnDismissListener(dialogInterface -> {
            EntryView voiceView = (EntryView) viewFinder.getView(R.id.pet_feed_voice);
            voiceView.setRightText(voiceDialog.getSelectedKey());
        });

        // Edit-mode prefill. The weight cast unboxes an Integer, so a missing weight key would
        // throw.
        if (planData != null) {
            triggerTime = (String) planData.get("trigger_time");
            weight = (int) planData.get("weight");
            EntryView feedTimeView = (EntryView) viewFinder.getView(R.id.pet_feed_time);
            feedTimeView.setRightText(triggerTime);
            EntryView feedWeightView = (EntryView) viewFinder.getView(R.id.pet_feed_sum);
            feedWeightView.setRightText(weight + "");
        }
    }

    @Override
    protected void initViews() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        // The title reflects add or edit by planData, and interactive or notify by isInteractive.
        // Both come from readIntentExtras, which must run first.
        if (planData == null) {
            if (isInteractive) {
                navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.add_feed_interactive));
            } else {
                navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.pet_add_feed_notify));
            }
        } else {
            if (isInteractive) {
                navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.edit_feed_interactive));
            } else {
                navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.pet_edit_feed_notify));
            }
        }
        navBar.setOnNavBarClick(new CommonNavBar.OnNavBarClickListener() {
            @Override
            public void onNavBarClick(CommonNavBar.NavBarPosition position) {
                if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                    finish();
                } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {

                }
            }
        });
        viewFinder.setOnClickListener(R.id.pet_feed_time,this);
        viewFinder.setOnClickListener(R.id.pet_feed_sum,this);
        viewFinder.setOnClickListener(R.id.pet_feed_voice,this);
        viewFinder.setOnClickListener(R.id.tv_save,this);

        sumDialog = new BottomNumberDialog(this);
        // Half the screen height; the dialog reports back through onNumberPicked.
        sumDialog.setSize(ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(this, 28.0F), (int) (ScreenUtils.getScreenHeight(this) * 0.5));
        sumDialog.setListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_pet_feed_plan;
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        planId = getIntent().getStringExtra("intent_bean");

        PetFeedPlanData beanObj = (PetFeedPlanData) getIntent().getSerializableExtra("PET_FEED_PLAN_DATA");
        if (beanObj != null) {
            planData = beanObj.getMap();
        }

        isInteractive = getIntent().getBooleanExtra("intent_boolean", false);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

    }

    @Override
    public void onTimeSelected(String resultTag, int hours, int minutes) {
        // Zero-pads each part to two digits: 7 and 5 give "07:05", and 14 and 30 give "14:30".
        triggerTime = (hours < 10 ? "0"+hours : hours+"")+":"+(minutes < 10 ? "0"+minutes : minutes+"");
        EntryView feedTimeView = (EntryView) viewFinder.getView(R.id.pet_feed_time);
        feedTimeView.setRightText(triggerTime);
    }

    @Override
    public void onNumberPicked(int number) {
        // One is added to the picked number, so picking 0 stores 1 and picking 4 stores 5.
        weight = number+1;
        EntryView feedWeightView = (EntryView) viewFinder.getView(R.id.pet_feed_sum);
        feedWeightView.setRightText(weight+"");
    }

    @Override
    public void onNetResult(NetEntity netEntity) {
        super.onNetResult(netEntity);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.pet_feed_time) {
            // A fresh time dialog is built on each tap with "0" as its tag. The listener is set
            // after show but on the same thread, so it is in place before any selection.
            BottomTimeDialog timeDialog = new BottomTimeDialog(this,"0");
            timeDialog.show();
            timeDialog.setListener(this);
        } else if (id == R.id.pet_feed_sum) {
            if (sumDialog != null)
                sumDialog.show();
        } else if (id == R.id.pet_feed_voice) {
            voiceDialog.show();
        } else if (id == R.id.tv_save) {
            //做时间和重量的校验
            if (StringChecks.isEmptyOrNullString(triggerTime)) {
                showToast(getString(R.string.time_tips));
                return;
            }
            if (weight <= 0) {
                showToast(getString(R.string.sum_tips));
                return;
            }
            // Add interactive uses addTimedTask, add notify uses addAlarmTask, edit interactive
            // uses updateTrigger, and edit notify uses updateAlarm with a play URL.
            if (planData == null) {
                if (isInteractive) {
                    addPlan();
                } else {
                    addPlanNotify();
                }
            } else {
                if (isInteractive) {
                    updatePlan();
                } else {
                    updatePlanWithUrl();
                }
            }
        }
    }
}
