/*
 * Level 2 button listener. It holds only the activity and calls selectLevel with the activity's
 * context and the fixed level 2.
 */
package unnamed;

import android.view.View;

import ir.elsarix.LevelsActivity;

/**
 * The level 2 button: saves level 2 and opens movie selection.
 */
public final class LevelTwoListener implements View.OnClickListener {
    public final LevelsActivity activity;

    public LevelTwoListener(LevelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectLevel(activity.context, 2);
    }
}
