/*
 * Handles the profile save button. It trims the input, writes it with one parameterised UPDATE on
 * the local connection, and only on success updates the activity's email, label and controls. A
 * failure is logged and reported by a toast, and the activity is left unchanged.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import ir.elsarix.MainActivity;
import ir.elsarix.ProfileActivity;
import ir.elsarix.R;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Saves the entered email as the display name of the user's own contact row and shows it as the
 * serial line; save is disabled until the text changes again.
 */
public final class SaveClickListener implements View.OnClickListener {
    public final ProfileActivity activity;

    public SaveClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String email = activity.inputField.getText().toString().trim();
        // Try-with-resources closes the statement on both the success and failure paths.
        // modify_time is computed inside SQL from julianday('now') at the moment of the update.
        try (PreparedStatement statement = MainActivity.database.localConnection.prepareStatement(
                "UPDATE wa_contacts SET display_name=?, modify_time=CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER) WHERE jid=? AND raw_contact_id=?;")) {
            statement.setString(1, email);
            statement.setString(2, MainActivity.userEmail);
            // Only a row matching both the current user's jid and the own-contact id is changed.
            // If none matches, executeUpdate changes nothing and the success path below still
            // runs.
            statement.setInt(3, ProfileActivity.OWN_CONTACT_ID);
            statement.executeUpdate();
        } catch (SQLException e) {
            LoggerProvider.getLogger("jclient.log").severe("Cannot save the email of client " + MainActivity.userEmail + ": " + e);
            showToast(activity.context.getResources().getString(R.string.profile_save_failed));
            // Returning here keeps the old email, label and control states when the write fails.
            return;
        }
        activity.userEmail = email;
        activity.showAccountInfo(activity.accountLabel, email);
        activity.setControlsEnabled(true, false, false);
        showToast(activity.context.getResources().getString(R.string.profile_saved));
    }

    private void showToast(String message) {
        // Cancels any toast still showing, so a new message replaces the old one instead of
        // queueing behind it.
        if (activity.toast != null)
            activity.toast.cancel();
        activity.toast = ElsarixUtils.makeToast(activity.context, message, 15, Toast.LENGTH_LONG);
        activity.toast.show();
    }
}
