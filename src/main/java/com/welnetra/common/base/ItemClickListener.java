/*
 * Listener for a tap and a long press on a list item, given the view and its position.
 */
package com.welnetra.common.base;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);

}
