/*
 * Shows the page position: for up to four pages, a row of dots with the current one active; for
 * more pages, text such as "3/7". updateIndicator rebuilds all child views on each call. A new
 * view starts with four dots and the first one active. setCurrentPage and setPageTotal only store
 * numbers, and the display changes on the next updateIndicator.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.R;

public class PageIndicatorView extends LinearLayout {
    int pageTotal = 1;
    int currentPage = 0;

    public PageIndicatorView(Context context) {
        super(context);
        init();
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        updateIndicator(0, 4);
    }

    public void updateIndicator(int currentPage,int pageTotal) {
        this.pageTotal = pageTotal;
        this.currentPage = currentPage;
        // Old indicators are dropped each time, so repeated calls do not stack views.
        removeAllViews();
        // E.g. updateIndicator(2, 7) shows "3/7"; updateIndicator(1, 3) shows three dots with the
        // second active; a total of 0 shows nothing.
        if (pageTotal > 4) {
            TextView indicator = new TextView(getContext());
            indicator.setTextSize(15);
            indicator.setText((currentPage+1) +"/"+pageTotal);
            indicator.setTextColor(getResources().getColor(R.color.default_colorPrimary));
            addView(indicator);
        }else {
            for (int i = 0; i < pageTotal; i++) {
                ImageView indicator = new ImageView(getContext());
                // Each dot is 8dp square with 8dp margins on every side.
                int width = ScreenUtils.dp2px(8);
                int gap = ScreenUtils.dp2px(8);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
                layoutParams.leftMargin = gap;
                layoutParams.rightMargin = gap;
                layoutParams.topMargin = gap;
                layoutParams.bottomMargin = gap;
                indicator.setLayoutParams(layoutParams);
                if (currentPage == i) {
                    indicator.setImageResource(R.drawable.point_active);
                }else {
                    indicator.setImageResource(R.drawable.point_inactive);
                }
                addView(indicator);
            }
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    /**
     * Stores only; call updateIndicator to change what is shown.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }
}
