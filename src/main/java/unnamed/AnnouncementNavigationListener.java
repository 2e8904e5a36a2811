/*
 * Gives the announcement screen the shared back-arrow click, which calls that activity's
 * onBackPressed.
 */
package unnamed;

import ir.elsarix.AnnouncementActivity;

/**
 * The welcome screen's toolbar arrow does what back does.
 */
public final class AnnouncementNavigationListener extends BackClickListener {
    public AnnouncementNavigationListener(AnnouncementActivity activity) {
        super(activity);
    }
}
