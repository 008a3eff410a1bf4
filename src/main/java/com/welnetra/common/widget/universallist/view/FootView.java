/*
 * Footer row for a list, showing a progress bar and a label for three states: hidden, loading, and
 * no more data. Every constructor inflates the layout once through ItemViewHolder into this
 * LinearLayout. setState records the state for getScrollStatus and sets the visibility of the
 * whole view, the progress bar, the label and the two dividers.
 */
package com.welnetra.common.widget.universallist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.welnetra.common.R;

public class FootView extends LinearLayout {

  enum ScrollStatus {
    STATE_NONE, STATE_LOADDING, STATE_NOMORE
  }


  /**
   * Read through ProjectContext.instance while the view is built, not from the Context passed to
   * the constructor.
   */
  protected String loadingText = ProjectContext.instance.getString(R.string.loading);
  protected String noMoreText = ProjectContext.instance.getString(R.string.no_more);

  private ProgressBar progressBar;

  private TextView label;

  private ItemViewHolder viewHolder;

  private View dividerTop;

  private View dividerBottom;

  private ScrollStatus scrollStatus = ScrollStatus.STATE_NONE;


  public FootView(Context context) {
    super(context);
    initViews(context);
  }

  public FootView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public FootView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context);
  }

  private void initViews(Context context) {
    viewHolder = ItemViewHolder.inflate(context, R.layout.list_view_foot_view, this);
    progressBar = (ProgressBar) viewHolder.getView(R.id.progress);
    label = (TextView) viewHolder.getView(R.id.text);
    dividerTop = viewHolder.getView(R.id.view1);
    dividerBottom = viewHolder.getView(R.id.view2);
  }

  public ScrollStatus getScrollStatus() {
    return scrollStatus;
  }

  public ItemViewHolder getViewHolder() {
    return viewHolder;
  }

  /**
   * Each case sets the visibility of every child, so the result does not depend on the previous
   * state; NONE leaves the label text as it was.
   */
  public void setState(ScrollStatus scrollStatus) {
    this.scrollStatus = scrollStatus;
    switch (scrollStatus) {
      case STATE_LOADDING:
        this.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        label.setVisibility(View.VISIBLE);
        label.setText(loadingText);
        // The dividers are INVISIBLE in every state, so they keep their space but never show.
        dividerTop.setVisibility(View.INVISIBLE);
        dividerBottom.setVisibility(View.INVISIBLE);
        break;

      case STATE_NOMORE:
        this.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // In NOMORE the row is visible but the label is INVISIBLE, so the text is set without
        // being shown and the row keeps its height.
        label.setVisibility(View.INVISIBLE);
        label.setText(noMoreText);
        dividerTop.setVisibility(View.INVISIBLE);
        dividerBottom.setVisibility(View.INVISIBLE);
        break;

      case STATE_NONE:
        this.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        label.setVisibility(View.GONE);
        dividerTop.setVisibility(View.INVISIBLE);
        dividerBottom.setVisibility(View.INVISIBLE);
        break;
    }
  }
}
