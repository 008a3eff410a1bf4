/*
 * Footer row shown under a list, switching a progress bar and a text between a loading, a no-more
 * and a hidden state. Each constructor builds the row from the foot layout through a DialogBuilder
 * holder and keeps four of its child views. setState records the state and sets the visibilities
 * for it, and getScrollStatus returns the last recorded state. UniversalRecycleView creates one of
 * these, hands it to its adapter and calls setState as page requests start and finish.
 */
package commonbase.widget.universallist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbenia.projectframe.adapter.DialogBuilder;
import com.lanmenex.commonbase.R;

import commonbase.app.BaseContext;

/**
 * 列表下端的布局
 */
public class FootView extends LinearLayout {

    private TextView textView;
    private ProgressBar progressBar;
    private View firstView;
    private View secondView;

    /**
     * Starts hidden; it changes only through setState.
     */
    private LoadState state = LoadState.STATE_NONE;
    private DialogBuilder viewHolder;

    /**
     * Both texts are read once, at construction, from the app-wide BaseContext; they are protected
     * so a subclass can replace them before setState puts them on screen.
     */
    protected String loadingText = BaseContext.instance.getString(R.string.loading);
    protected String noMoreText = BaseContext.instance.getString(R.string.no_more);

    public FootView(Context context) {
        super(context);
        initView(context);
    }

    public FootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // All three constructors end here, so the child fields are filled before any setState
        // call; the four children are looked up by id through the holder made for the foot layout.
        viewHolder = DialogBuilder.create(context, R.layout.list_view_foot_view, this);
        progressBar = viewHolder.getView(R.id.progress);
        textView = viewHolder.getView(R.id.text);
        firstView = viewHolder.getView(R.id.view1);
        secondView = viewHolder.getView(R.id.view2);
    }

    /**
     * 设置滚动状态
     */
    public void setState(LoadState scrollState) {

        // The state is stored before the switch, so getScrollStatus reports it even for a value
        // that falls to default.
        this.state = scrollState;

        switch (state) {
            case STATE_LOADDING:

                setVisibility(VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(loadingText);
                // The two side views stay INVISIBLE in every handled state, so they keep their
                // space but never show.
                firstView.setVisibility(INVISIBLE);
                secondView.setVisibility(INVISIBLE);

                break;

            case STATE_NOMORE:

                setVisibility(VISIBLE);
                progressBar.setVisibility(View.GONE);
                // In the no-more state the text is set but left INVISIBLE, so the row keeps its
                // height while showing neither spinner nor words.
                textView.setVisibility(View.INVISIBLE);
                textView.setText(noMoreText);
                firstView.setVisibility(INVISIBLE);
                secondView.setVisibility(INVISIBLE);

                break;

            case STATE_NONE:
                // STATE_NONE collapses the whole footer with GONE, so it takes no space in the
                // list.
                setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                firstView.setVisibility(INVISIBLE);
                secondView.setVisibility(INVISIBLE);
                break;

            // Any other LoadState value leaves every visibility as it was.
            default:
                break;

        }

    }

    /**
     * 获取滚动状态
     */
    public LoadState getScrollStatus() {
        return state;
    }

    /**
     * 获取控件holder
     */
    public DialogBuilder getViewHolder() {
        return viewHolder;
    }
}
