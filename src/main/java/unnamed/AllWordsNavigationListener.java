/*
 * Gives the all-words screen the shared back-arrow click, which calls that activity's
 * onBackPressed.
 */
package unnamed;

import ir.elsarix.AllWordsActivity;

/**
 * The all-words toolbar arrow does what back does.
 */
public final class AllWordsNavigationListener extends BackClickListener {
    public AllWordsNavigationListener(AllWordsActivity activity) {
        super(activity);
    }
}
