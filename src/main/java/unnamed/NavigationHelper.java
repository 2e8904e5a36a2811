/*
 * Walks up the view tree and returns the first nav_host_fragment tag found, or null.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

import ir.elsarix.R;

/**
 * Finds the navigation controller set on a view or one of its parents, or null when none is.
 */
public class NavigationHelper {
    public static Object findController(View view) {
        while (view != null) {
            Object controller = view.getTag(R.id.nav_host_fragment);
            if (controller != null) {
                return controller;
            }
            ViewParent parent = view.getParent();
            // The walk stops at the root, whose parent is not a View.
            view = parent instanceof View ? (View) parent : null;
        }
        return null;
    }
}
