/*
 * Starts a fresh login code request on click. It clears any earlier code state and countdown,
 * shows the requesting status, and then runs the request on a new background thread, so the click
 * handler returns at once.
 */
package unnamed;

import android.os.CountDownTimer;
import android.view.View;

import ir.elsarix.LoginActivity;
import ir.elsarix.R;

public final class LoginClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The previous request's flag, code text and running countdown are cleared before the new
        // request begins.
        activity.codeRequested = false;
        activity.codeInput.setText("");
        CountDownTimer countDownTimer = activity.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        String label = activity.context.getResources().getString(R.string.login_status_requesting);
        activity.showState(true, label, false, false, true, false, false);
        Runnable task = activity.new RequestTask(activity.requestHandler,
                activity.phoneInput.getText().toString(),
                activity.nameInput.getText().toString(), true, false);
        new Thread(task).start();
    }
}
