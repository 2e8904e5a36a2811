package unnamed;

import android.view.View;

import ir.elsarix.AnnouncementActivity;

/**
 * The welcome screen's toolbar arrow does what back does.
 */
public final class AnnouncementNavigationListener implements View.OnClickListener {
    public final AnnouncementActivity activity;

    public AnnouncementNavigationListener(AnnouncementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
