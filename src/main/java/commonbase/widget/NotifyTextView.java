package commonbase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The count badge of the older "mine" rows (MinePublicItem, OrderPublicItem): a TextView.
 */
public class NotifyTextView extends TextView {

    public NotifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
