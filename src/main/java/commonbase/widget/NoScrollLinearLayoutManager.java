/*
 * A LinearLayoutManager that sizes its RecyclerView to the total content, so the list does not
 * scroll on its own. Along the orientation it adds up every item's measured size plus margins.
 * Across the orientation it takes the first item's size. Exact parent dimensions are kept as
 * given.
 */
package commonbase.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class NoScrollLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = "NoScrollLinearLayoutManager";
    /**
     * A reusable buffer that measureChild fills with one item's width and height, including
     * margins.
     */
    private int[] measuredSize = new int[2];

    public NoScrollLinearLayoutManager(Context context) {
        super(context);
    }

    public NoScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);

        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;
        // Vertical example: three items 100 wide and 40, 50 and 60 tall give height 150 and width
        // 100, since only item 0 sets the cross-axis size.
        for (int i = 0; i < getItemCount(); i++) {
            // The item position is carried as the size of an UNSPECIFIED spec, and measureChild
            // reads it back to fetch that position's view.
            measureChild(recycler, state, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);

            if (getOrientation() == HORIZONTAL) {
                width += measuredSize[0];
                if (i == 0) {
                    height = measuredSize[1];
                }
            } else {
                height += measuredSize[1];
                if (i == 0) {
                    width = measuredSize[0];
                }
            }
        }
        // Only EXACTLY keeps the parent's size; AT_MOST and UNSPECIFIED both take the content
        // size, even when it exceeds an AT_MOST limit.
        if (widthMode != View.MeasureSpec.EXACTLY) {
            widthSize = width;
        }
        if (heightMode != View.MeasureSpec.EXACTLY) {
            heightSize = height;
        }
        setMeasuredDimension(widthSize, heightSize);
    }


    private void measureChild(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec, int[] measuredDimension) {
        if (state.getItemCount() > 0) {
            View view = recycler.getViewForPosition(View.MeasureSpec.getSize(widthSpec));

            if (view != null) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();

                // With an UNSPECIFIED parent spec, getChildMeasureSpec gives fixed-size children
                // their own size and lets wrap or match children measure freely.
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), lp.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), lp.height);
                view.measure(childWidthSpec, childHeightSpec);

                measuredDimension[0] = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;

                // The view is handed back to the recycler so normal layout can reuse it after
                // measuring.
                recycler.recycleView(view);
            }
        }
    }


}
