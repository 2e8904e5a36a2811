/*
 * Wraps MainActivity.refreshActionButton in a Runnable, holding only the activity it calls.
 */
package unnamed;

import ir.elsarix.MainActivity;

/**
 * Shows the loaded state on the main screen once DataLoadTask is done.
 */
public final class LoadCompleteRunnable implements Runnable {
    public final MainActivity activity;

    public LoadCompleteRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshActionButton();
    }
}
