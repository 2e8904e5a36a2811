/*
 * Makes the profile screen's up button reuse BackClickListener unchanged.
 */
package unnamed;

import ir.elsarix.ProfileActivity;

/**
 * The profile toolbar's up button: leaves as back does.
 */
public final class ProfileNavigationListener extends BackClickListener {
    public ProfileNavigationListener(ProfileActivity activity) {
        super(activity);
    }
}
