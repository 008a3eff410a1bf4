package mall.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Shows the text colour picked for the goods description. */
public class ColorSelectView extends View {

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int colorRes) {
        setBackgroundColor(getResources().getColor(colorRes));
    }
}
