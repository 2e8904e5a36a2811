/*
 * Opens LevelsActivity from the main screen's start button through ElsarixUtils.startActivityOf,
 * passing the activity as the starting context.
 */
package unnamed;

import android.view.View;

import ir.elsarix.LevelsActivity;
import ir.elsarix.MainActivity;

/**
 * A new learner starts by choosing a level.
 */
public final class StartClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public StartClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ElsarixUtils.startActivityOf(activity, LevelsActivity.class);
    }
}
