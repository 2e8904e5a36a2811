/*
 * Click handler holding its info screen; a click only finishes that activity, which returns to the
 * screen below it in the back stack.
 */
package unnamed;

import android.view.View;

import ir.elsarix.AppInfoActivity;

/**
 * The info screen's exit button closes it.
 */
public final class AppInfoClickListener implements View.OnClickListener {
    public final AppInfoActivity activity;

    public AppInfoClickListener(AppInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
