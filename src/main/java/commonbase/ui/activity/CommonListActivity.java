/*
 * Base for list screens that loads the common list layout and, right after the content view is
 * set, looks up the nav bar and the UniversalListView for subclasses to fill.
 */
package commonbase.ui.activity;

import com.lanmenex.commonbase.R;

import com.welnetra.common.widget.CommonNavBar;

import commonbase.widget.universallist.UniversalListView;

public abstract class CommonListActivity extends BaseActivity {

    protected CommonNavBar navBar;
    protected UniversalListView listView;

    @Override
    protected int setContentById() {
        return R.layout.activity_common;
    }

    @Override
    protected void setContentViewAfter() {
        super.setContentViewAfter();
        navBar = (CommonNavBar) viewUtils.getView(R.id.Common_NavBar);
        listView = (UniversalListView) viewUtils.getView(R.id.Common_LV);
    }
}
