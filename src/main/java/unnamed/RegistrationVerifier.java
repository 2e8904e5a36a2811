/*
 * Acts on the result of a registration-code check as a Runnable, updating the login screen and
 * global MainActivity state according to the result code. The constructor captures the request and
 * the numeric result. run hides the progress bar, logs the outcome, then branches. For 0 it builds
 * the user's address from the phone prefix and number, stores it as a contact, starts and queues a
 * LoopWorker and marks the user registered. For -7, -9, -5, -6 and any other value it logs and
 * shows a message. Any exception thrown inside run is caught and logged, so none reaches whatever
 * executes the runnable.
 */
package unnamed;

import android.view.View;

import ir.elsarix.LoginActivity;
import ir.elsarix.MainActivity;
import ir.elsarix.R;

public final class RegistrationVerifier implements Runnable {
    /**
     * Result of the verification call: 0 means success, -7, -9, -5 and -6 have their own branches,
     * and every other value falls to the generic failure branch.
     */
    public final int resultCode;
    /**
     * Supplies the login activity whose views, context and dialogs every branch uses, plus the
     * phone prefix and number.
     */
    public final LoginActivity.VerificationRequest request;

    public RegistrationVerifier(LoginActivity.VerificationRequest request, int resultCode) {
        this.request = request;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        try {
            // Hidden before any branching, so the progress bar is gone whichever branch follows,
            // even when a later step throws.
            request.loginActivity.progressBar.setVisibility(View.INVISIBLE);
            LoggerProvider.getLogger("jclient.log").info("Elsarix: Return value of 'verifyRegistrationCode' is: " + resultCode +
                    " phoneNumber: " + request.phonePrefix + request.phoneNumber +
                    " code: <hidden>" +
                    " path: /data/data/ir.elsarix/session_client.bin");
            if (resultCode == 0) {
                // The prefix and number are joined with no separator and followed by the fixed
                // domain suffix; this value goes to the contact insert below.
                MainActivity.userEmail = request.phonePrefix + request.phoneNumber + "@x.chat.example";
                // A nonzero result clears userEmail, shows a dialog and ends here: the user is not
                // registered.
                if (MainActivity.database.insertWaContact(MainActivity.userEmail) != 0) {
                    LoggerProvider.getLogger("jclient.log").warning("Elsarix: Cannot add new contact for client: " + MainActivity.userEmail);
                    MainActivity.userEmail = "";
                    LoggerProvider.getLogger("jclient.log").severe("Elsarix: Cannot Insert client record in database.");
                    LoginActivity.showDialog(request.loginActivity, request.loginActivity, request.loginActivity.context.getResources().getString(R.string.login_error_save_contact), true);
                    return;
                }
                // launch is called before the worker is added to taskQueue, so the isRunning value
                // logged next refers to a worker already launched.
                LoopWorker elsarixLoopThread = new LoopWorker();
                elsarixLoopThread.launch("ElsarixLoop", 0);
                MainActivity.taskQueue.add(elsarixLoopThread);
                LoggerProvider.getLogger("jclient.log").info("Elsarix: For the first time a new Elsarix thread is added and alive status is: " + elsarixLoopThread.isRunning() + "taskQueue.size(): " + MainActivity.taskQueue.size());
                // registered and connectionStatus change only after the contact insert succeeded
                // and the worker was queued; no failure branch touches them.
                MainActivity.registered = true;
                LoggerProvider.getLogger("jclient.log").info("Elsarix: " + request.phoneNumber + " Registered Successfully");
                MainActivity.connectionStatus = 1;
                LoginActivity.showDialog(request.loginActivity, request.loginActivity, request.loginActivity.context.getResources().getString(R.string.login_registered), true);
            } else if (resultCode == -7) {
                LoggerProvider.getLogger("jclient.log").warning("Elsarix: Try again because of WRONG_SIX_DIGITS");
                // The rejected code in the input field is replaced with the login_code_again text
                // before the error dialog opens.
                request.loginActivity.codeInput.setText(request.loginActivity.context.getResources().getString(R.string.login_code_again));
                LoginActivity.showErrorDialog(request.loginActivity, request.loginActivity, request.loginActivity.context.getResources().getString(R.string.login_error_wrong_code));
            } else if (resultCode == -9) {
                LoggerProvider.getLogger("jclient.log").severe("Elsarix: Connection Failed. Cannot connect to server (Internet of user or Server problems)");
                LoginActivity.showToast(request.loginActivity, request.loginActivity.context.getResources().getString(R.string.login_error_verify));
            } else if (resultCode == -5) {
                LoggerProvider.getLogger("jclient.log").severe("Elsarix: Connection Failed. Cannot connect to server");
                LoginActivity.showToast(request.loginActivity, request.loginActivity.context.getResources().getString(R.string.login_error_verify));
            } else if (resultCode == -6) {
                LoggerProvider.getLogger("jclient.log").warning("Elsarix: Couldn't Registered Successfully " + request.phoneNumber + "( Registration Failed)");
                LoginActivity.showToast(request.loginActivity, request.loginActivity.context.getResources().getString(R.string.login_error_verify));
            } else {
                LoggerProvider.getLogger("jclient.log").warning("Elsarix: Couldn't Registered Successfully " + request.phoneNumber + "( unknown error)");
                LoginActivity.showToast(request.loginActivity, request.loginActivity.context.getResources().getString(R.string.login_error_verify));
            }
        } catch (Exception e) {
            LoggerProvider.getLogger("jclient.log").severe("Elsarix: Exception in 'verifyCode': " + e);
        }
    }
}
