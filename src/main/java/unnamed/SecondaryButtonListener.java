/*
 * Sends the welcome screen's second button to LevelsActivity, in the same way the start button
 * goes to LessonsActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import ir.elsarix.AnnouncementActivity;
import ir.elsarix.LevelsActivity;

/**
 * The welcome screen's settings button: choose another level.
 */
public final class SecondaryButtonListener implements View.OnClickListener {
    public final AnnouncementActivity activity;
    public final Context context;

    public SecondaryButtonListener(AnnouncementActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The Intent is built from the stored context but started by the activity, and it carries
        // no extras.
        activity.startActivity(new Intent(context, LevelsActivity.class));
    }
}
