package unnamed;

import android.view.View;

import ir.elsarix.ExamplesActivity;

/**
 * The toolbar's up button on the examples screen: goes back the way the back key does, to the
 * screen its back point names.
 */
public final class ExamplesNavigationListener implements View.OnClickListener {
    public final ExamplesActivity activity;

    public ExamplesNavigationListener(ExamplesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
