/*
 * Pages a fixed array of prebuilt GridLayouts. Each page's view is added to the container when it
 * is shown and removed when it is destroyed, so the page object and its view are the same
 * instance.
 */
package com.welnetra.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

public class GridPagerAdapter extends PagerAdapter {

	private GridLayout pages[];

	public GridPagerAdapter(GridLayout pages[]) {
		this.pages = pages;
	}

	@Override
	public void destroyItem(ViewGroup container, int position,
			Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// A null or empty array gives zero pages.
		if(null==pages || pages.length<=0)return 0;
		return pages.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages[position]);
		return pages[position];
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and re-create every page on each
		// notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
