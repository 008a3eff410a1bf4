/*
 * Lets the banner library load each slide's image through the app's ImageLoader.
 */
package commonbase.widget;

import android.content.Context;
import android.widget.ImageView;

import com.welnetra.common.util.ImageLoader;

/** Loads CommonBannerLayout's images by URL. */
public class BannerImageLoader extends com.youth.banner.loader.ImageLoader {
    public BannerImageLoader(CommonBannerLayout layout) {
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The path object is passed on as given, without turning it into a string.
        ImageLoader.loadImage(imageView, path);
    }
}
