package mine.ui.activity;

import android.support.v4.view.ViewPager;

/**
 * Keeps MyFollowActivity's people/shops radio buttons on the page the pager shows.
 */
class FollowPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final MyFollowActivity activity;

    FollowPageChangeListener(MyFollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        (position == 0 ? activity.manRadio : activity.shopRadio).setChecked(true);
    }
}
