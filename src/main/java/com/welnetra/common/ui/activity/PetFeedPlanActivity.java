/*
 * Lists a pet's feed plans or, when the interactive flag is set, its feeding-interaction entries,
 * in a pull-to-refresh list, and opens AddPetFeedPlanActivity to add or edit one. initIntentData
 * reads the pet string and the flag from the launching intent. onResume calls loadPlans each time
 * the screen comes back, so the list is rebound after returning from the editor. The flag chooses
 * the request URL, the request parameters, the empty-state style and the nav title, and it is
 * forwarded to the editor together with the pet string.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.adapter.PetFeedPlanAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.PetFeedPlanData;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.Map;

public class PetFeedPlanActivity extends BaseActivity implements
    PetFeedPlanAdapter.OnItemClickListener,
    PetFeedPlanAdapter.OnDataChangedListener {

  private CommonNavBar navBar;
  private String petBean;
  private boolean isInteractive;// 是否是互动计划
  private PetFeedPlanAdapter adapter;
  private UniversalRVWithPullToRefresh recycleList;
  private String className = PetFeedPlanActivity.class.getName();

  /**
   * Builds fresh list parameters on each call but creates the adapter only once, so repeated
   * onResume calls rebind the same adapter and do not attach its listeners again. The "data" and
   * "page" strings and the class name are handed to the list widget unchanged.
   */
  private void loadPlans() {
    registerMediaListener();
    ListParams params = new ListParams();
    if (isInteractive) {
      params.setEmptyStyle(EmptyLayout.EmptyType.ADD_FEED_INTERACTION);
      params.setMessage(ApiClient.getInstance().liveFeedUrl);
      params.setExtras(ApiClient.getInstance().buildSwitchParams(petBean, ""));
    } else {
      params.setEmptyStyle(EmptyLayout.EmptyType.ADD_FEED_PLAN);
      params.setMessage(ApiClient.getInstance().timerVoiceUrl);
      params.setExtras(ApiClient.getInstance().buildSensorParams(petBean, 1, ""));
    }
    params.setTexts("data");
    if (adapter == null) {
      adapter = new PetFeedPlanAdapter(this, petBean, isInteractive);
      adapter.setItemClickListener(this);
      adapter.setDataChangedListener(this);
    }
    params.setTitle(className);
    params.setHint("page");
    // The response callback calls stopPlayback, pairing with the registerMediaListener call at the
    // top of this method.
    params.setOptions(entity -> stopPlayback());
    recycleList.bindAdapter(params, adapter);
  }

  @Override
  protected void initView() {
    navBar = viewFinder.getView(R.id.CommonNavBar);
    navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back,
        R.drawable.home_title_right_btn, getString(isInteractive ? R.string.feeding_interaction : R.string.feed_plan));
    // The left icon returns RESULT_OK and closes the screen. The right icon opens the editor with
    // no plan data, which makes it the add path; onItemClick also passes the tapped plan.
    navBar.setOnNavBarClick(position -> {
      if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
        setResult(RESULT_OK);
        finish();

      } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
        Intent intent = new Intent(this, AddPetFeedPlanActivity.class);
        intent.putExtra("intent_boolean", isInteractive);
        intent.putExtra("intent_bean", petBean);
        startActivity(intent);
      }
    });
    recycleList = viewFinder.getView(R.id.recycle_list);
  }

  @Override
  protected void initData() {

  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_voice_message;
  }

  @Override
  protected void initIntentData() {
    super.initIntentData();
    petBean = getIntent().getStringExtra("intent_bean");
    isInteractive = getIntent().getBooleanExtra("IS_INTERACTIVE", false);
  }

  @Override
  public void onDataChanged() {
  }

  @Override
  public void onItemClick(Map<String, Object> itemData, int position) {
    // Wraps the tapped row's raw map in a PetFeedPlanData, so the editor receives the existing
    // plan alongside the pet string and the flag.
    PetFeedPlanData dataBean = new PetFeedPlanData();
    dataBean.setMap(itemData);
    Intent intent = new Intent(this, AddPetFeedPlanActivity.class);
    intent.putExtra("intent_bean", petBean);
    intent.putExtra("intent_boolean", isInteractive);
    intent.putExtra("PET_FEED_PLAN_DATA", dataBean);
    startActivity(intent);
  }

  @Override
  public void onBackPressed() {
    // Back also reports RESULT_OK, as the nav bar's back icon does, so the caller sees the same
    // result from either exit.
    setResult(RESULT_OK);
    super.onBackPressed();
  }

  @Override
  protected void onResume() {
    super.onResume();
    loadPlans();
  }

  @Override
  public void onClick(View view) {
  }
}
