/*
 * Gives the word screen's toolbar arrow the behaviour of BackClickListener, with nothing added.
 */
package unnamed;

import ir.elsarix.EducationActivity;

/**
 * The toolbar's arrow on the word screen: saves the word reached and returns to the lessons, as
 * the back key.
 */
public final class ToolbarNavigationListener extends BackClickListener {
    public ToolbarNavigationListener(EducationActivity activity) {
        super(activity);
    }
}
