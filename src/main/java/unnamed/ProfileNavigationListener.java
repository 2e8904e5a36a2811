package unnamed;

import android.view.View;

import ir.elsarix.ProfileActivity;

/**
 * The profile toolbar's up button: leaves as back does.
 */
public final class ProfileNavigationListener implements View.OnClickListener {
    public final ProfileActivity activity;

    public ProfileNavigationListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
