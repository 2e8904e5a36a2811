/*
 * Casts the passed transition object to the platform type and edits its targets. It also computes
 * an epicenter rectangle from a view's position on screen.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;

/**
 * Works on a platform android.transition.Transition handed in as an Object.
 */
public class Transition {

    /**
     * Drops oldTargets from the transition's targets and targets newTargets instead.
     */
    public void replaceTargets(Object transition, ArrayList oldTargets, ArrayList newTargets) {
        android.transition.Transition platformTransition = (android.transition.Transition) transition;
        // Removal runs before adding, so a view that appears in both lists ends up targeted. Every
        // element must be a View, or the cast throws.
        for (Object view : oldTargets) {
            platformTransition.removeTarget((View) view);
        }
        for (Object view : newTargets) {
            platformTransition.addTarget((View) view);
        }
    }

    /**
     * Sets epicenter to the view's bounds on screen.
     */
    public void setEpicenter(View view, Rect epicenter) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // For example, a 100 by 50 view at screen position (20, 300) gives the rect 20, 300, 120,
        // 350.
        epicenter.set(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
