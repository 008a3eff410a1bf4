package commonbase.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A flow layout. Items go left to right and wrap to a new line when the next one would pass the
 * view's width. Every item is added on each layout pass.
 */
public class NewLineLayoutManager extends RecyclerView.LayoutManager {



    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All attached views are scrapped first, so each pass re-lays out every item from position
        // 0.
        detachAndScrapAttachedViews(recycler);
        int viewWidth = getWidth();
        int currentLineWidth = 0;
        int currentTop = 0;
        int lineMaxHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);

            // The width is added before the test. For example, with a width of 300 and items of
            // 120, 120 and 100, the third item brings the total to 340, so it starts a new line at
            // x=0.
            currentLineWidth += width;
            // If it can be layout in current line.
            if (currentLineWidth <= viewWidth) {
                layoutDecorated(view, currentLineWidth - width, currentTop,
                        currentLineWidth, currentTop + height);
                // Pick the max height as current line's height.
                lineMaxHeight = Math.max(lineMaxHeight, height);
            } else {
                // Add the line height, so it will start a new line.
                if (lineMaxHeight == 0) {
                    lineMaxHeight = height;
                }
                currentTop += lineMaxHeight;
                // Place the view at the start of the new line.
                layoutDecorated(view, 0, currentTop,
                        width, currentTop + height);
                // The new line starts with this view's width.
                currentLineWidth = width;
                // The new line starts with this view's height.
                lineMaxHeight = height;
            }
        }
    }
}
