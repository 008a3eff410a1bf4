/*
 * Feeds a ViewPager one ImageView per list entry: instantiateItem loads an ImageItem's URL, or
 * else the entry itself, through ImageLoader and adds the view to the container, and destroyItem
 * removes it again. setData swaps in a new list, and since getItemPosition always answers
 * POSITION_NONE, every page is rebuilt after the change.
 */
package mall.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnetra.common.util.ImageLoader;

import java.util.List;

import mall.bean.ImageItem;

/** Pages of pictures, each a path or URL (or a publicity ImageItem's URL). */
public class ImagePagerAdapter extends PagerAdapter {
    private List<?> images;
    private final Context context;

    public ImagePagerAdapter(List<?> images, Context context) {
        this.images = images;
        this.context = context;
    }

    public void setData(List<?> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return images == null ? 0 : images.size(); }

    @Override
    public boolean isViewFromObject(View view, Object object) { return view == object; }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(context);
        Object image = images.get(position);
        // Any entry that is not an ImageItem is turned into text with String.valueOf for the
        // description.
        view.setContentDescription(image instanceof ImageItem ? ((ImageItem) image).getUrl() : String.valueOf(image));
        ImageLoader.loadImage(view, image instanceof ImageItem ? ((ImageItem) image).getUrl() : image);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }

    @Override
    public int getItemPosition(Object object) { return POSITION_NONE; }
}
