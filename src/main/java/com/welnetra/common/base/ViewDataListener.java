/*
 * Callback passing a parent view, a keyed data map and a child count.
 */
package com.welnetra.common.base;

import android.view.View;

import java.util.Map;

public interface ViewDataListener {
    void onViewData(View parent, Map<String, Object> dataMap, int childCount);
}
