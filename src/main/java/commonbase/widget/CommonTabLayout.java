/*
 * A tab bar that inflates layout_common_tab into itself and exposes its TabLayout, its ViewPager
 * and two optional side icon buttons. The side buttons report clicks through one TabClickListener
 * as LEFT or RIGHT. Showing or hiding the right button also toggles the shade view next to it.
 */
package commonbase.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.lanmenex.commonbase.R;

public class CommonTabLayout extends LinearLayout implements View.OnClickListener{

    private ItemViewHolder holder;
    private TabClickListener listener;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public CommonTabLayout(Context context) {
        super(context);
        initViews(context);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context){
        // The tab layout and pager are looked up once here and kept in fields, so
        // setOffscreenPageLimit and setPage work directly on them.
        holder = ItemViewHolder.create(context, R.layout.layout_common_tab, this);
        tabLayout = (TabLayout) holder.getView(R.id.CommonTL_TL);
        viewPager = (ViewPager) holder.getView(R.id.CommonTL_VP);
        holder.setOnClickListener(R.id.CommonTL_LeftBtn, this);
        holder.setOnClickListener(R.id.CommonTL_RightBtn, this);
    }

    public void setOffscreenPageLimit(int count) {
        viewPager.setOffscreenPageLimit(count);
    }

    public void setOnTabLButtonClick(TabClickListener listener){
        this.listener = listener;
    }

    /**
     * The shade view always follows the right button's visibility, so the two are never shown
     * apart through this method.
     */
    public void setRightIvShow(boolean isShow) {
        holder.setVisible(R.id.CommonTL_RightBtn, isShow);
        holder.setVisible(R.id.shadeView, isShow);
    }

    public void setRightIcon(int resId) {
        holder.setImageResource(R.id.CommonTL_RightBtn, resId);
    }

    public void setLeftIvShow(boolean isShow) {
        holder.setVisible(R.id.CommonTL_LeftBtn, isShow);
    }

    public void setLeftIcon(int resId) {
        holder.setImageResource(R.id.CommonTL_LeftBtn, resId);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while no listener is set; the listener is read at click time, so it
        // can be registered after construction.
        if (v.getId() == R.id.CommonTL_LeftBtn) {
            if (listener !=null){
                listener.onButtonClick(TabButton.LEFT);
            }
        }else if (v.getId() == R.id.CommonTL_RightBtn) {
            if (listener !=null){
                listener.onButtonClick(TabButton.RIGHT);
            }
        }
    }

    /**
     * Selects the tab at a zero-based index, for example 0 for the first tab.
     */
    public void setPage(int index) {
        tabLayout.getTabAt(index).select();
    }
}
