/*
 * A two-tab screen for one store. Tab 0 holds visitors (type 0) and tab 1 holds followers (type
 * 1), and both tabs get the store id from the "intent_string" extra. The incoming "type" extra
 * chooses which tab opens first.
 */
package mall.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.norbenia.projectframe.util.LogUtils;

import com.welnetra.common.app.BaseContext;
import commonbase.ui.activity.CommonTabActivity;
import commonbase.ui.activity.TabSide;
import commonbase.ui.fragment.BaseFragment;

import java.util.ArrayList;

import mall.R;
import mall.ui.fragment.StoreVisitorFragment;

public class StoreVisitorActivity extends CommonTabActivity {
    public int type;
    private String storeId;

    @Override
    protected ArrayList<BaseFragment> getFragments() {
        // Stored in the field so getDefaultTab can read it; before this runs the field is 0.
        type = getIntent().getIntExtra("type", 0);
        storeId = getIntent().getStringExtra("intent_string");
        LogUtils.debug("storeId:" + storeId);
        StoreVisitorFragment store_Visitor_fragment = new StoreVisitorFragment();
        StoreVisitorFragment store_follow_fragment = new StoreVisitorFragment();

        Bundle visitorBundle = new Bundle();
        // Each fragment gets a fixed type matching its tab position, whatever type came in with
        // the intent.
        visitorBundle.putInt("type", 0);
        visitorBundle.putString("intent_string", storeId);
        store_Visitor_fragment.setArguments(visitorBundle);

        Bundle followBundle = new Bundle();
        followBundle.putInt("type", 1);
        followBundle.putString("intent_string", storeId);
        store_follow_fragment.setArguments(followBundle);

        ArrayList<BaseFragment> fgToLoad = new ArrayList<>();
        fgToLoad.add(store_Visitor_fragment);
        fgToLoad.add(store_follow_fragment);
        return fgToLoad;
    }

    @Override
    protected String[] getTabTitles() {
        // Title order must match the fragment list order: visitors first, followers second.
        return BaseContext.resources.getStringArray(R.array.StoreVisitorTab);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void handleTabClick(TabSide clickAction) {
        switch (clickAction) {
            // Only the left action is handled and it closes the screen; all other tab actions do
            // nothing here.
            case LEFT:
                finish();
                break;
        }
    }

    @Override
    protected int getDefaultTab() {
        // Any non-zero type, not just 1, opens the followers tab.
        return type == 0 ? 0 : 1;
    }

    @Override
    public void onClick(View view) {

    }
}
