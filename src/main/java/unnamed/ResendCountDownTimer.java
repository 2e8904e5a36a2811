/*
 * Drives the login screen's resend countdown through the task's activity. It writes the timer view
 * on every tick and restores the send button at the end.
 */
package unnamed;

import android.os.CountDownTimer;
import android.view.View;

import ir.elsarix.LoginActivity;

import java.util.Locale;

/**
 * Counts down the wait before a new code may be asked for, as mm:ss in the timer view; at the end
 * it hides the timer and enables the send button again.
 */
public final class ResendCountDownTimer extends CountDownTimer {
    public final LoginActivity.RequestTask task;

    public ResendCountDownTimer(LoginActivity.RequestTask task, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.task = task;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds up to whole seconds. So 59001 ms shows 01:00, and 1 ms still shows 00:01 rather
        // than 00:00.
        long seconds = (millisUntilFinished + 999) / 1000;
        // Locale.US keeps the digits ASCII whatever the device locale is.
        task.activity.timerView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public void onFinish() {
        task.activity.timerView.setVisibility(View.INVISIBLE);
        task.activity.loginButton.setEnabled(true);
    }
}
