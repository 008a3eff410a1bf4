/*
 * Base for two-tab screens: a RadioGroup with a left and a right button drives a ViewPager holding
 * the subclass's fragments, and each side keeps the other in step. Subclasses supply the titles,
 * fragments, default tab and the handling for two extra buttons, and initView builds the pager
 * only when at least two titles and two fragments exist. selectedIndex holds the shown tab, 0 for
 * left and 1 for right.
 */
package commonbase.ui.activity;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanmenex.commonbase.R;
import com.welnetra.common.adapter.MainPagerAdapter;

import commonbase.ui.fragment.BaseFragment;

import java.util.ArrayList;

public abstract class CommonTabActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {


    protected RadioGroup radioGroup;
    protected RadioButton leftButton, rightButton;
    protected ViewPager viewPager;

    protected int selectedIndex = 0;

    @Override
    protected int setContentById() {
        return R.layout.activity_common_tab;
    }

    @Override
    protected void initView() {

        radioGroup = (RadioGroup) viewUtils.getView(R.id.CommonTab_RG);
        viewPager = (ViewPager) viewUtils.getView(R.id.CommonTab_VP);
        leftButton = (RadioButton) viewUtils.getView(R.id.CommonTab_Left);
        rightButton = (RadioButton) viewUtils.getView(R.id.CommonTab_Right);
        radioGroup.setOnCheckedChangeListener(this);

        String[] titles = getTabTitles();
        // With fewer than two titles, or fewer than two fragments below, the pager gets no adapter
        // and the extra buttons get no click listeners, while the check listener above is already
        // set.
        if (titles == null || titles.length < 2) {
            //如果标题为空，直接返回，不设置vp
            return;
        }
        leftButton.setText(titles[0]);
        rightButton.setText(titles[1]);

        ArrayList<BaseFragment> baseFragments = getFragments();
        if (baseFragments == null || baseFragments.size() < 2) {
            //如果fragment为空，直接返回，不设置vp
            return;
        }
        // Only the first two fragments are kept, as there are only two buttons; e.g. a list of
        // four becomes items 0 and 1.
        if (baseFragments.size() > 2) {
            ArrayList<BaseFragment> firstTwo = new ArrayList<>();
            firstTwo.add(baseFragments.get(0));
            firstTwo.add(baseFragments.get(1));
            baseFragments = firstTwo;
        }
        // Any default other than 0 checks the right button, though the pager is still given that
        // exact index.
        selectedIndex = getDefaultTab();
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), baseFragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(selectedIndex);
        if (selectedIndex == 0)
            leftButton.setChecked(true);
        else
            rightButton.setChecked(true);
        // These two extra buttons are separate from the radio buttons and only report to the
        // subclass which side was tapped.
        viewUtils.setOnClickListener(R.id.CommonTab_leftBtn, v -> handleTabClick(TabSide.LEFT));
        viewUtils.setOnClickListener(R.id.CommonTab_rightBtn, v -> handleTabClick(TabSide.RIGHT));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the left button counts as tab 1.
        selectedIndex = checkedId == R.id.CommonTab_Left ? 0 : 1;
        viewPager.setCurrentItem(selectedIndex);
    }

    public void setRightBtnVisible(boolean isShow) {
        viewUtils.setVisible(R.id.CommonTab_rightBtn, isShow);
    }

    public void setRightBtnText(int iconId) {
        // The button shows the icon (its layout describes it); setting it also makes it visible.
        setRightBtnVisible(true);
        viewUtils.setCompoundDrawableRes(R.id.CommonTab_rightBtn, iconId, 0, 0, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swiping updates the radio buttons, which in turn fires onCheckedChanged with the same
        // index.
        leftButton.setChecked(position == 0);
        rightButton.setChecked(position == 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    protected abstract void handleTabClick(TabSide tab);

    protected abstract int getDefaultTab();

    protected abstract String[] getTabTitles();

    /**
     * 最多两个fragment，第一个是左边按钮，第二个是右边按钮
     */
    protected abstract ArrayList<BaseFragment> getFragments();


}
