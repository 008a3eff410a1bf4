/*
 * Pages through screenshot maps, one page per item. Each page shows the image from the item's
 * "screen_shot" URL centred in a RelativeLayout, with a download button in the bottom-right
 * corner. Both a click on the button and a long press on the image pass that URL and "/pic/" to
 * BitmapUtil.scanMedia, then show the save toast. instantiateItem returns the wrapping layout,
 * which destroyItem removes and isViewFromObject matches by identity.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.util.AvatarImageUtils;
import com.welnetra.common.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScreenshotPagerAdapter extends PagerAdapter {
    private  List<Map<String, Object>> items = new ArrayList<>();
    private Context context;
    /**
     * Has one slot per item, filled as each page is built. Its size is fixed from the list given
     * to the constructor.
     */
    private ImageView[] views;

    public ScreenshotPagerAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
        views = new ImageView[items.size()];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // the page added to the container is the wrapping layout, not the image view
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged, rather than keeping the pages it already has.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // The page views are built on the application context rather than the passed-in context.
        final ImageView imageView = new ImageView(context.getApplicationContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(params);

        String url = MapUtils.getString(items.get(position), "screen_shot");
        AvatarImageUtils.displayImage(context, MapUtils.getString(items.get(position), "screen_shot"), imageView);
        views[position] = imageView;

        imageView.setOnLongClickListener(view -> {
            BitmapUtil.scanMedia(context,MapUtils.getString(items.get(position), "screen_shot"), "/pic/");
            ToastUtils.show(context.getResources().getString(R.string.save_suss,"/pic/"));
            // Returning false leaves the long press unconsumed.
            return false;
        });

        ImageView iv = new ImageView(context.getApplicationContext());
        iv.setImageResource(R.drawable.download_screenshot_image);
        iv.setOnClickListener(v -> {
            BitmapUtil.scanMedia(context,MapUtils.getString(items.get(position), "screen_shot"), "/pic/");
            ToastUtils.show(context.getResources().getString(R.string.save_suss,"/pic/"));
        });
        RelativeLayout.LayoutParams downloadButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        downloadButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        downloadButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // These margins are raw pixels (72 px), not dp, so the button's inset varies with screen
        // density.
        downloadButtonParams.rightMargin = 72;
        downloadButtonParams.bottomMargin = 72;
        iv.setLayoutParams(downloadButtonParams);

        RelativeLayout relativeLayout = new RelativeLayout(context.getApplicationContext());
        relativeLayout.addView(imageView);
        relativeLayout.addView(iv);

        // The layout is added and returned, not the image. destroyItem and isViewFromObject then
        // work on the same object the container holds.
        container.addView(relativeLayout);
        return relativeLayout;
    }
}
