/*
 * Unlike BackClickListener, it calls finish directly, so no onBackPressed override of
 * BasicsActivity runs and no other screen is started.
 */
package unnamed;

import android.view.View;

import ir.elsarix.BasicsActivity;

/**
 * The toolbar's up button on the movies screen: closes it, back to the screen that opened it.
 */
public final class BasicsBackListener implements View.OnClickListener {
    public final BasicsActivity activity;

    public BasicsBackListener(BasicsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
