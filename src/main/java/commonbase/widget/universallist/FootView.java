/*
 * Footer row for a paged list. It inflates a layout holding a progress bar, a text label and two
 * extra views. setState maps a LoadState to which of these are visible, and the label text comes
 * from the owning UniversalListView.
 */
package commonbase.widget.universallist;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.lanmenex.commonbase.R;

public class FootView extends LinearLayout {
	private ProgressBar progressBar;
	private TextView textView;
	private View bottomView;
	private android.view.View topView;
	private ItemViewHolder viewHolder;

	/**
	 * Owning list, whose loadingText and noMoreText fields supply the label shown for each state.
	 */
	final UniversalListView owner;

	public FootView(UniversalListView owner, Context context) {
		super(context);
		this.owner = owner;
		initViews(context);
	}

	private void initViews(Context context) {
		viewHolder = ItemViewHolder.inflate(context, R.layout.list_view_foot_view,this);
		progressBar = (ProgressBar) viewHolder.getView(R.id.progress);
		textView = (TextView) viewHolder.getView(R.id.text);
		topView = viewHolder.getView(R.id.view1);
		bottomView = viewHolder.getView(R.id.view2);
	}

	/** 设置状态,一影响的是进度或文字的显示 */
	public void setState(LoadState state) {
		// Only STATE_LOADDING makes the footer visible. The other two states hide the whole view
		// with GONE, and STATE_NOMORE still stores the no-more text in the hidden label.
		switch (state) {
		case STATE_LOADDING:
			this.setVisibility(VISIBLE);
			progressBar.setVisibility(VISIBLE);
			textView.setVisibility(VISIBLE);
			textView.setText(owner.loadingText);
			topView.setVisibility(GONE);
			bottomView.setVisibility(GONE);
			break;
		case STATE_NOMORE:
			this.setVisibility(GONE);
			progressBar.setVisibility(GONE);
			textView.setVisibility(GONE);
			textView.setText(owner.noMoreText);
			topView.setVisibility(GONE);
			bottomView.setVisibility(GONE);
			break;
		case STATE_NONE:
			this.setVisibility(GONE);
			progressBar.setVisibility(GONE);
			textView.setVisibility(GONE);
			topView.setVisibility(GONE);
			bottomView.setVisibility(GONE);
			break;
		}
	}
}
