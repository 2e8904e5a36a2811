/*
 * Wraps View.isLaidOut in a static call.
 */
package unnamed;

import android.view.View;

/**
 * Small view queries.
 */
public final class ViewUtils {

    /**
     * True once the view has been through at least one layout since it was last attached.
     */
    public static boolean isLaidOut(View view) {
        return view.isLaidOut();
    }
}
