package mall.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import jp.wasabeef.richeditor.RichEditor;

/** The goods description editor: the rich text editor of jp.wasabeef, as the layout places it. */
public class CustomRichEditor extends RichEditor {

    public CustomRichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
