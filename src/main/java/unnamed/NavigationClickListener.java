/*
 * Reuses BackClickListener for the favourites screen and adds nothing.
 */
package unnamed;

import ir.elsarix.FavoriteActivity;

/**
 * The favourites toolbar arrow does what back does.
 */
public final class NavigationClickListener extends BackClickListener {
    public NavigationClickListener(FavoriteActivity activity) {
        super(activity);
    }
}
