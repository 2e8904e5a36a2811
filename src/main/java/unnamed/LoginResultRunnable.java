/*
 * Applies the outcome of a login request to LoginActivity. Negative codes log a message, go back
 * or show an error. Code 0 moves the screen to code entry and may start a resend timer or
 * automatic verification. The task supplies the activity and the showErrors and autoVerify flags.
 * Unless a branch returns early, every run ends by attaching a CodeInputWatcher to each code
 * input.
 */
package unnamed;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;

import ir.elsarix.LoginActivity;
import ir.elsarix.R;

import java.util.List;

/**
 * Reacts to the result code of a login step.
 */
public final class LoginResultRunnable implements Runnable {
    public final int resultCode;
    public final LoginActivity.RequestTask task;

    public LoginResultRunnable(LoginActivity.RequestTask task, int resultCode) {
        this.task = task;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        // -12 only cancels the countdown that an earlier code 0 result stored, and does nothing
        // else.
        if (resultCode == -12) {
            CountDownTimer timer = task.activity.countDownTimer;
            if (timer != null) {
                timer.cancel();
            }
            return;
        }
        LoginActivity activity = task.activity;
        if (resultCode == -9) {
            LoggerProvider.getLogger("jclient.log").severe("Lexora: Lib Error. Cannot connect to server");
            activity.onBackPressed();
        } else if (resultCode == -5) {
            LoggerProvider.getLogger("jclient.log").severe("Lexora: Connection Failed. Cannot connect to server");
            // With showErrors false the message is skipped and control falls through to the
            // watcher loop below, as it does for -6 and -4; -9 always continues there.
            if (task.showErrors) {
                LoginActivity.showMessage(activity, activity,
                        activity.context.getResources().getString(R.string.login_error_connection), false);
                return;
            }
        } else if (resultCode == -6) {
            if (task.showErrors) {
                LoginActivity.showMessage(activity, activity,
                        activity.context.getResources().getString(R.string.login_error_refused), false);
                return;
            }
        } else if (resultCode == -4) {
            if (task.showErrors) {
                LoginActivity.showMessage(activity, activity,
                        activity.context.getResources().getString(R.string.login_error_phone), false);
                return;
            }
        } else if (resultCode == 0) {
            activity.statusText.setText(activity.context.getResources().getString(R.string.login_status_code_sent));
            if (task.showErrors) {
                activity.timerView.setVisibility(View.VISIBLE);
                activity.countDownTimer = new ResendCountDownTimer(task, 120000L, 1000L).start();
            }
            // Automatic verification starts VerifyTask with the already entered code on a new
            // thread unless one is running, and returns before the inputs are reset or watchers
            // are attached.
            if (task.autoVerify) {
                if (!activity.verifying) {
                    new Thread(activity.new VerifyTask(activity.enteredCode, task.phoneNumber, task.name)).start();
                }
                return;
            }
            // For manual entry the stored code is cleared and every input is emptied and enabled;
            // focus then goes to the first input, so codeInputs must not be empty.
            activity.enteredCode = "";
            List<EditText> codeInputs = activity.codeInputs;
            activity.updateViews(false, activity.context.getResources().getString(R.string.login_status_enter_code), true, true, false,
                    false, true);
            for (int i = 0; i < codeInputs.size(); i++) {
                codeInputs.get(i).setText("");
                codeInputs.get(i).setEnabled(true);
            }
            codeInputs.get(0).requestFocus();
        } else if (task.showErrors) {
            LoginActivity.showMessage(activity, activity,
                    activity.context.getResources().getString(R.string.login_error_unknown), false);
            return;
        }
        // attach a watcher to each code input, together with the input that follows it
        for (int i = 0; i < activity.codeInputs.size(); i++) {
            EditText input = activity.codeInputs.get(i);
            EditText next = i < activity.codeInputs.size() - 1 ? activity.codeInputs.get(i + 1) : null;
            input.addTextChangedListener(new CodeInputWatcher(task, i, next));
        }
    }
}
