/*
 * A placeholder view shown when there is nothing to display, built from layout_empty. An EmptyType
 * supplies the message, the icon drawn with the text and whether the action button appears. Taps
 * on that button go to an optional EmptyClickListener.
 */
package commonbase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norbenia.projectframe.base.DialogBuilder;
import com.lanmenex.commonbase.R;

public class EmptyLayout extends LinearLayout {

    private DialogBuilder holder;
    private EmptyClickListener clickListener;
    /**
     * Each constructor assigns this before calling initViews, which reads it to inflate the
     * layout.
     */
    private Context context;


    public EmptyLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public EmptyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        holder = DialogBuilder.create(context, R.layout.layout_empty, this);
        // The listener is looked up on each tap, so setOnClickLinsener may be called after the
        // view is built.
        holder.setOnClickListener(R.id.login_in_tv, view -> {
            if (clickListener != null) {
                clickListener.onClick();
            }
        });
    }

    public void setText(String str) {
        holder.setText(R.id.empty_info_tv, str);
    }

    public void setType(EmptyType emptyType) {
        holder.setText(R.id.empty_info_tv, emptyType.message);
        holder.setVisible(R.id.login_in_tv, emptyType.isShowButton);
        holder.setTextDrawables(R.id.empty_info_tv, 0, emptyType.resId, 0, 0);
    }

    /**
     * When the type hides the button, buttonText is ignored. For example, a type with isShowButton
     * false keeps the button hidden and unchanged.
     */
    public void setTypeAndButtonText(EmptyType emptyType, String buttonText) {
        setType(emptyType);
        if (emptyType.isShowButton) {
            holder.setText(R.id.login_in_tv, buttonText);
        }
    }

    public void setOnClickLinsener(EmptyClickListener listener){
        this.clickListener = listener;
    }
}
