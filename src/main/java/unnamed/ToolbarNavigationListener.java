package unnamed;

import android.view.View;

import ir.elsarix.EducationActivity;

/**
 * The toolbar's arrow on the word screen: saves the word reached and returns to the lessons, as
 * the back key.
 */
public final class ToolbarNavigationListener implements View.OnClickListener {
    public final EducationActivity activity;

    public ToolbarNavigationListener(EducationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
