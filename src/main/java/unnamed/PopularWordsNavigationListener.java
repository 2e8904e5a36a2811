/*
 * Gives the popular-words screen the back behaviour of BackClickListener, with nothing added.
 */
package unnamed;

import ir.elsarix.PopularWordsActivity;

/**
 * The popular-words toolbar arrow does what back does.
 */
public final class PopularWordsNavigationListener extends BackClickListener {
    public PopularWordsNavigationListener(PopularWordsActivity activity) {
        super(activity);
    }
}
