/*
 * setAdapter drops the current tags and builds one view per adapter position, each with a click
 * handler that passes its fixed position to the listener.
 */
package com.norbenia.projectframe.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A flow of tags from a TagAdapter; a tapped tag is told to the listener. */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private OnTagClickListener listener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) { this.listener = listener; }

    public <T> void setAdapter(TagAdapter<T> adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            final int position = i;
            tag.setOnClickListener(v -> {
                // The listener is read at click time, so one set after setAdapter still receives
                // taps.
                if (listener != null) listener.onTagClick(v, position, this);
            });
            addView(tag);
        }
    }
}
