/*
 * Shows the user's live sessions and videos as two ViewPager pages tied to a two-button RadioGroup
 * that reuses the follow screen's view ids. A boolean "intent_string" extra relabels the second
 * tab as live replay and is passed on to both fragments under the same key. "type" picks the
 * opening tab, with 1 or a missing extra meaning live. setContentViewBefore reads both extras
 * before initView uses them.
 */
package mine.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import commonbase.adapter.FragmentAdapter;
import commonbase.ui.activity.BaseActivity;
import commonbase.ui.fragment.BaseFragment;

import java.util.ArrayList;

import mine.R;
import mine.ui.fragment.MyLiveFragment;
import mine.ui.fragment.MyVideoFragment;

public class MyLiveActivity extends BaseActivity {

    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    private ViewPager viewPager;

    public static final String TAG = MyLiveActivity.class.getName();

    private int currentTab = 0;
    private RadioGroup tabGroup;
    RadioButton liveRadio;
    RadioButton videoRadio;
    private int type;
    /**
     * When true, the second tab reads 直播回放 and both fragments get true in their arguments.
     */
    private boolean showReplay;

    /**
     * Kept as fields as well as in the fragments list.
     */
    private MyLiveFragment liveFragment;
    private MyVideoFragment videoFragment;

    @Override
    protected int setContentById() {
        return R.layout.activity_my_live;
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) viewUtils.getView(R.id.cotentView);
        tabGroup = (RadioGroup) viewUtils.getView(R.id.fragment_follow_rg);
        liveRadio = (RadioButton) viewUtils.getView(R.id.fragment_follow_rb_man);
        videoRadio = (RadioButton) viewUtils.getView(R.id.fragment_follow_rb_shop);

        // Only the label changes; the tab order and fragments stay the same.
        if (showReplay){
            videoRadio.setText("   直播回放   ");
        }

        // The radio is checked before its listener is attached, so no page switch happens here;
        // currentTab is applied to the pager at the end of initView.
        if (type == 1) {
            liveRadio.setChecked(true);
            currentTab = 0;
        } else {
            videoRadio.setChecked(true);
            currentTab = 1;
        }

        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.fragment_follow_rb_man) {
                currentTab = 0;
            } else if (checkedId == R.id.fragment_follow_rb_shop) {
                currentTab = 1;
            }
            viewPager.setCurrentItem(currentTab);
        });

         liveFragment = new MyLiveFragment();
         videoFragment = new MyVideoFragment();

        Bundle bundle = new Bundle();
        // The flag is stored under the same key name as the incoming extra, and both fragments
        // share this one Bundle.
        bundle.putBoolean("intent_string", showReplay);
        liveFragment.setArguments(bundle);
        videoFragment.setArguments(bundle);

        fragments.add(liveFragment);
        fragments.add(videoFragment);

        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
        // Swipes are reported to LivePageChangeListener, which receives this activity.
        viewPager.addOnPageChangeListener(new LivePageChangeListener(this));
        viewPager.setCurrentItem(currentTab);
    }

    @Override
    protected void setContentViewBefore() {
        super.setContentViewBefore();
        type = getIntent().getIntExtra("type", 1);
        // Defaults to false when absent, leaving the second tab's label unchanged.
        showReplay = getIntent().getBooleanExtra("intent_string", false);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Only the nav bar's left button is handled; other clicks do nothing.
        if (v.getId() == R.id.NavBar_LeftFirst) {
            finish();
        }
    }
}
