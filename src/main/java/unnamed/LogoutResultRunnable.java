/*
 * Turns a logout task's result code into feedback on the task's activity. After the progress bar
 * is hidden, 0 shows a confirmation dialog, -9 and -5 show a connection-problem dialog, and any
 * other code is logged and the account removed.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import ir.elsarix.ProfileActivity;
import ir.elsarix.R;

public final class LogoutResultRunnable implements Runnable {
    public final ProfileActivity.LogoutTask owner;
    public final int resultCode;

    public LogoutResultRunnable(ProfileActivity.LogoutTask owner, int resultCode) {
        this.owner = owner;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        ProfileActivity.LogoutTask logoutTask = this.owner;
        // The bar is hidden for every result but keeps its layout space.
        logoutTask.activity.progressBar.setVisibility(View.INVISIBLE);
        if (resultCode == 0) {
            AlertDialog dialog = new AlertDialog.Builder(logoutTask.activity).create();
            // Touches outside the dialog don't dismiss it; its OK button hands the task to
            // LogoutDialogListener.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(logoutTask.activity.getResources().getString(R.string.dialog_log_out_done));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, logoutTask.activity.context.getResources().getString(R.string.btn_ok), new LogoutDialogListener(logoutTask));
            dialog.show();
        } else if (resultCode == -9 || resultCode == -5) {
            ProfileActivity activity = logoutTask.activity;
            ElsarixUtils.showDialog(activity, activity.getResources().getString(R.string.header_connection_probs));
        } else {
            LoggerProvider.getLogger("jclient.log").severe("Logout problem!!!");
            ElsarixUtils.removeAccount();
        }
    }
}
