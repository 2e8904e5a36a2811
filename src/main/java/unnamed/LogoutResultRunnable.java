package unnamed;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ir.elsarix.ProfileActivity;
import ir.elsarix.R;

/**
 * Applies a logout result to the activity; resultCode selects success, connection failure or any
 * other failure.
 */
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
        int i = this.resultCode;
        // 4 is View.INVISIBLE: the bar is hidden for every result but keeps its layout space.
        logoutTask.activity.progressBar.setVisibility(4);
        if (i == 0) {
            AlertDialog checkErrorDialog = new AlertDialog.Builder(logoutTask.activity).create();
            checkErrorDialog.setCanceledOnTouchOutside(false);
            checkErrorDialog.setMessage(logoutTask.activity.getResources().getString(R.string.dialog_log_out_done));
            checkErrorDialog.setButton(-1, logoutTask.activity.context.getResources().getString(R.string.btn_ok), new LogoutDialogListener(logoutTask));
            checkErrorDialog.show();
        } else if (i == -9 || i == -5) {
            AppCompatActivity baseActivity2 = logoutTask.activity;
            ElsarixUtils.showDialog(baseActivity2, baseActivity2.getResources().getString(R.string.header_connection_probs));
        } else {
            LoggerProvider.getLogger("jclient.log").severe("Logout problem!!!");
            ElsarixUtils.removeAccount();
        }
    }
}
