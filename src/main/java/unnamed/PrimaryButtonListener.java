/*
 * Sends the welcome screen's start button to LessonsActivity: the stored context builds the Intent
 * and the activity starts it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import ir.elsarix.AnnouncementActivity;
import ir.elsarix.LessonsActivity;

/**
 * The welcome screen's start button: back to the saved movie's lessons.
 */
public final class PrimaryButtonListener implements View.OnClickListener {
    public final AnnouncementActivity activity;
    public final Context context;

    public PrimaryButtonListener(AnnouncementActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // No extras are added, so the lessons screen receives nothing from this click but the
        // start itself.
        activity.startActivity(new Intent(context, LessonsActivity.class));
    }
}
