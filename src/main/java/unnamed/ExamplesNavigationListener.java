/*
 * Gives the examples screen the shared back-arrow click, so that screen's onBackPressed decides
 * where to go.
 */
package unnamed;

import ir.elsarix.ExamplesActivity;

/**
 * The toolbar's up button on the examples screen: goes back the way the back key does, to the
 * screen its back point names.
 */
public final class ExamplesNavigationListener extends BackClickListener {
    public ExamplesNavigationListener(ExamplesActivity activity) {
        super(activity);
    }
}
