/*
 * Callback reporting which index position the user selected.
 */
package com.welnetra.common.base;

public interface IndexCallback {
    void onIndexSelected(int position);
}
