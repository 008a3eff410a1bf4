package commonbase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells how far it has scrolled (the older Me tab fades its title bar in with it).
 */
public class SlideDistanceScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int scrollY, int oldScrollY);
    }

    private OnScrollListener scrollListener;

    public SlideDistanceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) scrollListener.onScroll(t, oldt);
    }
}
