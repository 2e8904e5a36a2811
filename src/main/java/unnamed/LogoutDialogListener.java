/*
 * Resets the profile screen after logout: the account shows an empty email and the button now
 * reads login.
 */
package unnamed;

import android.content.DialogInterface;

import ir.elsarix.ProfileActivity;
import ir.elsarix.R;

/**
 * The button of the "logged out" dialog: closes it and shows the profile as unregistered.
 */
public final class LogoutDialogListener implements DialogInterface.OnClickListener {
    public final ProfileActivity.LogoutTask owner;

    public LogoutDialogListener(ProfileActivity.LogoutTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The profile screen is reached through the task that showed the dialog.
        ProfileActivity activity = owner.activity;
        dialog.dismiss();
        // The email is cleared first, so showAccountInfo receives the empty value.
        activity.userEmail = "";
        activity.showAccountInfo(activity.accountLabel, activity.userEmail);
        activity.logoutButton.setText(activity.context.getResources().getString(R.string.login));
        activity.setControlsEnabled(false, false, true);
    }
}
