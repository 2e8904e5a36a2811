/*
 * Drives sign-in in two network steps, each run on a worker thread. First a RequestTask asks for a
 * code; then CodeInputWatcher starts a VerifyTask once all six digit inputs hold a digit. Both
 * tasks post their result codes to the main looper, for LoginResultRunnable and
 * RegistrationVerifier to handle. The UI thread and the workers share requestTask, codeRequested
 * and verifying, and these decide which watcher may verify and when. Every way out of the screen
 * goes through onBackPressed, which also cancels the resend timer.
 */
package ir.elsarix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ir.hiybaj.Elsarix;

import java.util.ArrayList;
import java.util.List;

import unnamed.ElsarixUtils;
import unnamed.LoggerProvider;
import unnamed.LoginClickListener;
import unnamed.LoginResultRunnable;
import unnamed.RegistrationVerifier;
import unnamed.ReturnInfo;

/**
 * Signs the user in: asks the service for a code for a phone number and a name, takes the six
 * digits of the code and has them verified. Opened with EXTRA_RETURN (from a video row), it goes
 * back to that screen and row afterwards; otherwise it goes back to ProfileActivity.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Country code put before the phone number; the account is prefix and number.
     */
    public String phonePrefix = "98";
    /**
     * Set from getBaseContext and used to build intents, load strings and make toasts.
     */
    public Context context;
    public EditText phoneInput, nameInput;
    public Button loginButton;
    public ProgressBar progressBar;
    public TextView statusText, timerView;
    /**
     * Shows the code entered so far.
     */
    public TextView codeInput;
    /**
     * The six digit inputs, in code1 to code6 order. CodeInputWatcher joins them in this order,
     * and it compares the code's length against the list's size (6).
     */
    public List<EditText> codeInputs = new ArrayList<>();
    /**
     * Holds the trimmed digit inputs joined together; CodeInputWatcher rebuilds it on every edit.
     */
    public String enteredCode = "";
    /**
     * True once the latest request has issued a code; only then does a full code get verified.
     */
    public boolean codeRequested = false;
    /**
     * True from the moment a VerifyTask is built until its worker has a result. While it is true,
     * a full code cannot start a second verification.
     */
    public boolean verifying = false;
    /**
     * The latest request; the code watchers of older requests do nothing.
     */
    public RequestTask requestTask;
    /**
     * The resend timer; it may be null, so onBackPressed checks before cancelling it.
     */
    public CountDownTimer countDownTimer;
    /**
     * A handler on the main looper. VerifyTask posts its result here, so the result is handled on
     * the UI thread, where views may be touched.
     */
    public Handler requestHandler;
    /**
     * Null when the screen was opened without EXTRA_RETURN.
     */
    public ReturnInfo returnInfo;
    /**
     * The last toast shown, kept so that showToast can cancel it.
     */
    public Toast toast = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this returns true, onCreate stops before setContentView, so none of the view fields
        // below get set.
        if (ElsarixUtils.startMainActivityIfFirstRun(this)) return;

        context = getBaseContext();

        setContentView(R.layout.activity_login);

        phoneInput = findViewById(R.id.phoneInput);
        nameInput = findViewById(R.id.nameInput);
        loginButton = findViewById(R.id.loginButton);
        progressBar = findViewById(R.id.progressBar);
        statusText = findViewById(R.id.statusText);
        timerView = findViewById(R.id.timerView);
        codeInput = findViewById(R.id.codeInput);
        codeInputs.add(findViewById(R.id.code1));
        codeInputs.add(findViewById(R.id.code2));
        codeInputs.add(findViewById(R.id.code3));
        codeInputs.add(findViewById(R.id.code4));
        codeInputs.add(findViewById(R.id.code5));
        codeInputs.add(findViewById(R.id.code6));

        // Because it is bound to the main looper, work posted from the worker threads runs on the
        // UI thread.
        requestHandler = new Handler(Looper.getMainLooper());

        // May be null; onBackPressed then goes to ProfileActivity.
        returnInfo = (ReturnInfo) getIntent().getSerializableExtra("EXTRA_RETURN");

        // Starts in the request step: no progress bar, phone and name editable, timer hidden, send
        // button enabled and code inputs disabled.
        updateViews(false, context.getResources().getString(R.string.login_enter_phone), true, true, true, true, false);

        loginButton.setOnClickListener(new LoginClickListener(this));
    }

    /**
     * Goes back to the screen in returnInfo at its row (state 7 ExamplesActivity, otherwise
     * EducationActivity), or to ProfileActivity when opened without one.
     */
    @Override
    public void onBackPressed() {
        // Cancelled first, so the timer does not go on ticking for a screen that is being
        // finished.
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (returnInfo == null) {
            startActivity(new Intent(context, ProfileActivity.class));
        } else if (returnInfo.state == 7) {
            // Passes every word and movie value the examples screen needs to rebuild its list,
            // plus the row position to return to.
            ElsarixUtils.startExamplesActivity(this, returnInfo.word, returnInfo.wordId, returnInfo.wordCount,
                    returnInfo.movieId, returnInfo.pos, returnInfo.backPoint, returnInfo.position);
        } else {
            Intent intent = new Intent(context, EducationActivity.class);
            // The extra key is used exactly as spelled; the receiving screen must read the same
            // key.
            intent.putExtra("LAST_POSISION_IN_LIST", returnInfo.position);
            startActivity(intent);
        }
        // Finishing the screen keeps it out of the back stack, so back on the next screen does not
        // return to sign-in.
        finish();
    }

    /**
     * The same as updateViews.
     */
    public final void showState(boolean busy, String status, boolean phoneEnabled, boolean nameEnabled,
                                boolean hideTimer, boolean requestEnabled, boolean codeEnabled) {
        updateViews(busy, status, phoneEnabled, nameEnabled, hideTimer, requestEnabled, codeEnabled);
    }

    /**
     * Sets the progress bar, the status line, the phone and name inputs, the send button and the
     * code inputs; hideTimer hides the resend timer, false leaves it as it is.
     */
    public final void updateViews(boolean busy, String status, boolean phoneEnabled, boolean nameEnabled,
                                  boolean hideTimer, boolean requestEnabled, boolean codeEnabled) {
        // INVISIBLE keeps the bar's space in the layout, so the other views do not shift when it
        // toggles.
        progressBar.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
        statusText.setText(status);
        phoneInput.setEnabled(phoneEnabled);
        nameInput.setEnabled(nameEnabled);
        // Passing false never shows the timer; it only leaves the timer's current visibility
        // unchanged.
        if (hideTimer)
            timerView.setVisibility(View.INVISIBLE);
        loginButton.setEnabled(requestEnabled);
        for (EditText input : codeInputs)
            input.setEnabled(codeEnabled);
    }

    /**
     * Shows a failed request: the screen goes back to the request step with the message as status,
     * and the message is shown in a dialog.
     */
    public static void showMessage(Context context, LoginActivity activity, String message, boolean goBack) {
        // Uses the same arguments as onCreate's initial state, with the message as the status
        // line: the phone, name and send button are re-enabled and the code inputs are disabled.
        activity.updateViews(false, message, true, true, true, true, false);
        showDialog(context, activity, message, goBack);
    }

    /**
     * Shows the message in a dialog; with goBack its button leaves the screen as back does.
     */
    public static void showDialog(Context context, LoginActivity activity, String message, boolean goBack) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // A touch outside does not close the dialog, so with goBack the button is the touch path
        // that leaves the screen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getResources().getString(R.string.yes_string),
                (d, which) -> {
                    d.dismiss();
                    if (goBack)
                        activity.onBackPressed();
                });
        dialog.show();
    }

    /**
     * Shows a rejected code in a dialog and clears the code inputs for a new try.
     */
    public static void showErrorDialog(Context context, LoginActivity activity, String message) {
        // Each setText("") below fires the input's watcher, which rebuilds enteredCode as an empty
        // string. A length of 0 against 6 inputs starts no verification.
        activity.enteredCode = "";
        for (EditText input : activity.codeInputs)
            input.setText("");
        // Focus goes back to the first digit so the user can retype the code from the start.
        activity.codeInputs.get(0).requestFocus();
        showDialog(context, activity, message, false);
    }

    /**
     * A new toast cancels the previous one.
     */
    public static void showToast(LoginActivity activity, String message) {
        // The previous toast is cancelled so messages do not queue up behind each other.
        if (activity.toast != null)
            activity.toast.cancel();
        activity.toast = ElsarixUtils.makeToast(activity.context, message, 15, Toast.LENGTH_LONG);
        activity.toast.show();
    }

    /**
     * Asks the service for a code for phonePrefix + phoneNumber with the given name, off the UI
     * thread, and posts the result code (LoginResultRunnable) to handler.
     */
    public class RequestTask implements Runnable {
        /**
         * Lets a CodeInputWatcher, which holds only the task, reach the screen and its fields.
         */
        public final LoginActivity activity = LoginActivity.this;
        public final Handler handler;
        public final String phoneNumber, name;
        public final boolean showErrors, autoVerify;

        public RequestTask(Handler handler, String phoneNumber, String name, boolean showErrors, boolean autoVerify) {
            this.handler = handler;
            this.phoneNumber = phoneNumber;
            this.name = name;
            this.showErrors = showErrors;
            this.autoVerify = autoVerify;
            // The task becomes the latest request in its constructor, even before it runs, so
            // watchers made for earlier requests stop acting at once.
            requestTask = this;
        }

        @Override
        public void run() {
            Elsarix client = new Elsarix();
            // A nonzero connect result skips the request and is reported as the result code
            // unchanged.
            int ret = ElsarixUtils.connectClient(client, false);
            if (ret == 0) {
                ret = client.requestCode(phonePrefix, phoneNumber, name);
                LoggerProvider.getLogger("jclient.log").info("Elsarix: Return value of 'requestCode' is: " + ret);
            }
            // Only a zero result allows verification. Any failure clears the flag, so a full code
            // entered afterwards is not verified.
            codeRequested = ret == 0;
            // The worker never touches views; the result is handled on the handler's thread.
            handler.post(new LoginResultRunnable(this, ret));
        }
    }

    /**
     * Has the service verify code for phonePrefix + phoneNumber (with name), off the UI thread,
     * and posts the result code (RegistrationVerifier) to the UI thread.
     */
    public class VerifyTask implements Runnable {
        public final String code, phoneNumber, name;

        public VerifyTask(String code, String phoneNumber, String name) {
            this.code = code;
            this.phoneNumber = phoneNumber;
            this.name = name;
            // Set in the constructor, which runs on the watcher's UI thread, so the flag is
            // already true before the worker thread starts.
            verifying = true;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void run() {
            Elsarix client = new Elsarix();
            int ret = ElsarixUtils.connectClient(client, false);
            if (ret == 0)
                ret = client.verifyRegistrationCode(phonePrefix, phoneNumber, code, name, "/data/data/ir.elsarix/session_client.bin");
            // Cleared before the result is posted, so a retry after a rejected code can start a
            // new verification.
            verifying = false;
            // The result is wrapped with the prefix and number it was verified for.
            requestHandler.post(new RegistrationVerifier(new VerificationRequest(LoginActivity.this, phonePrefix, phoneNumber), ret));
        }
    }

    /**
     * The screen and number a verification result belongs to.
     */
    public static class VerificationRequest {
        public final LoginActivity loginActivity;
        public final String phonePrefix, phoneNumber;

        public VerificationRequest(LoginActivity loginActivity, String phonePrefix, String phoneNumber) {
            this.loginActivity = loginActivity;
            this.phonePrefix = phonePrefix;
            this.phoneNumber = phoneNumber;
        }
    }
}
