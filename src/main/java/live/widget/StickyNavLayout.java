package live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The store page's column: the header, the tab strip and the tab pages, one under the other. */
public class StickyNavLayout extends LinearLayout {
    /** Whether the column is scrolled to its top (a pull then refreshes). */
    public boolean isAtTop = true;


    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
