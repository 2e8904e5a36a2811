/*
 * Picks the button's action from MainActivity.registered. Logout goes to a
 * ProfileActivity.LogoutTask on a new thread; otherwise the login screen opens.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import ir.elsarix.LoginActivity;
import ir.elsarix.MainActivity;
import ir.elsarix.ProfileActivity;

/**
 * The profile's logout/login button: a registered user is logged out by a LogoutTask off the UI
 * thread, with the progress bar shown; anyone else is sent to LoginActivity.
 */
public final class LogoutClickListener implements View.OnClickListener {
    public final ProfileActivity activity;

    public LogoutClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (MainActivity.registered) {
            // The progress bar is shown before the thread starts, so it is visible while the task
            // runs.
            activity.progressBar.setVisibility(View.VISIBLE);
            // activity.new binds the inner task to this activity. A plain Thread keeps the work
            // off the UI thread.
            new Thread(activity.new LogoutTask()).start();
        } else {
            activity.startActivity(new Intent(activity.context, LoginActivity.class));
        }
    }
}
