package live.ui.fragment;

import android.support.v4.view.ViewPager;

import live.R;

/**
 * The older main screen's Find tab: the stores of the picked city by category, with the banner and
 * the search (FindStoreFragment's page).
 */
public class FindFragment extends FindStoreFragment {

    public static final String TAG = FindFragment.class.getName();

    /** The web shop's "store" link: the tab turns to its stores, from the first category. */
    public void triggerShoppingClick() {
        ViewPager pager = viewUtils == null ? null : viewUtils.getView(R.id.id_StickyNavLayout_ViewPager);
        if (pager != null && pager.getAdapter() != null) pager.setCurrentItem(0);
    }
}
