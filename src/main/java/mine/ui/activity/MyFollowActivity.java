/*
 * Shows followed people and followed shops as two ViewPager pages kept in step with a two-button
 * RadioGroup. The intent's string extra is passed on to both fragments. The "type" extra picks the
 * opening tab: 1 or a missing extra selects people, and any other value selects shops.
 * setContentViewBefore reads the extras and must run before initView, which uses them.
 */
package mine.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welnetra.common.adapter.MainPagerAdapter;
import commonbase.ui.activity.BaseActivity;
import commonbase.ui.fragment.BaseFragment;

import java.util.ArrayList;

import mine.R;
import mine.ui.fragment.FollowManFragment;
import mine.ui.fragment.FollowShopFragment;

/**
 * 我的关注
 */

public class MyFollowActivity extends BaseActivity {

    /**
     * Page order is fixed, with index 0 for people and index 1 for shops, matching the currentTab
     * values.
     */
    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    private ViewPager viewPager;

    public static final String TAG = MyFollowActivity.class.getName();

    private int currentTab = 0;
    private RadioGroup tabGroup;
    RadioButton manRadio;
    RadioButton shopRadio;

    private String extraString;
    private int type;

    @Override
    protected int setContentById() {
        return R.layout.activity_my_follow;
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) viewUtils.getView(R.id.cotentView);
        tabGroup = (RadioGroup) viewUtils.getView(R.id.fragment_follow_rg);
        manRadio = (RadioButton) viewUtils.getView(R.id.fragment_follow_rb_man);
        shopRadio = (RadioButton) viewUtils.getView(R.id.fragment_follow_rb_shop);

        // The radio is checked before its listener is attached, so no page switch fires here.
        // currentTab carries the choice to setCurrentItem at the end of initView; for example,
        // type 2 ends on page 1.
        if (type == 1) {
            manRadio.setChecked(true);
            currentTab = 0;
        } else {
            shopRadio.setChecked(true);
            currentTab = 1;
        }

        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.fragment_follow_rb_man) {
                currentTab = 0;
            } else if (checkedId == R.id.fragment_follow_rb_shop) {
                currentTab = 1;
            }
            // Radio selection moves the pager, while swipes are reported to
            // FollowPageChangeListener.
            viewPager.setCurrentItem(currentTab);
        });

        FollowManFragment followManFragment = new FollowManFragment();
        FollowShopFragment followShopFragment = new FollowShopFragment();

        Bundle bundle = new Bundle();
        // One Bundle instance is shared by both fragments, so both receive the same intent string.
        bundle.putString("intent_string", extraString);
        followManFragment.setArguments(bundle);
        followShopFragment.setArguments(bundle);

        fragments.add(followManFragment);
        fragments.add(followShopFragment);

        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new FollowPageChangeListener(this));
        // Shows the tab chosen from the type extra once the adapter is in place.
        viewPager.setCurrentItem(currentTab);
    }

    @Override
    protected void setContentViewBefore() {
        super.setContentViewBefore();
        extraString = getIntent().getStringExtra("intent_string");
        // Defaults to 1 when the extra is missing, which opens the people tab.
        type = getIntent().getIntExtra("type", 1);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Only the nav bar's left button is handled, and it closes the screen.
        if (v.getId() == R.id.NavBar_LeftFirst) {
            finish();
        }
    }
}
