/*
 * Decides whether an activity or a parent fragment currently shows a fragment that counts as open.
 * A fragment counts only when it is visible, has its user-visible hint set, and implements
 * Toggleable with isToggled returning true. If no fragment counts, any back-stack entry still
 * makes the answer true.
 */
package com.welnetra.common.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.welnetra.common.base.Toggleable;

import java.util.List;

public class FragmentVisibility {
    public static boolean hasVisibleChildFragment(Fragment parent) {
        return hasVisibleFragments(parent.getChildFragmentManager());
    }

    public static boolean hasVisibleFragment(FragmentActivity activity) {
        return hasVisibleFragments(activity.getSupportFragmentManager());
    }

    public static boolean hasVisibleFragments(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null) {
            return false;
        }
        // Scans from the most recently added fragment downward; null entries in the list fail
        // isFragmentVisible and are skipped.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (isFragmentVisible(fragments.get(i))) {
                return true;
            }
        }
        // With no qualifying fragment, a non-empty back stack still returns true.
        return fragmentManager.getBackStackEntryCount() > 0;
    }

    public static boolean isFragmentVisible(Fragment fragment) {
        return fragment != null
                && fragment.isVisible()
                && fragment.getUserVisibleHint()
                && fragment instanceof Toggleable && ((Toggleable) fragment).isToggled();
    }
}
