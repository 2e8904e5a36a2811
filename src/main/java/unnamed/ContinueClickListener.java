/*
 * Click handler on the main screen; a click opens AnnouncementActivity through
 * ElsarixUtils.startActivityOf, using the main activity as the context it starts from.
 */
package unnamed;

import android.view.View;

import ir.elsarix.AnnouncementActivity;
import ir.elsarix.MainActivity;

/**
 * A learner with a saved level is welcomed back and goes on from there.
 */
public final class ContinueClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ContinueClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ElsarixUtils.startActivityOf(activity, AnnouncementActivity.class);
    }
}
