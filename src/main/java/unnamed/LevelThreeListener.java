/*
 * Level 3 button listener. It holds only the activity and calls selectLevel with the activity's
 * context and the fixed level 3.
 */
package unnamed;

import android.view.View;

import ir.elsarix.LevelsActivity;

/**
 * The level 3 button: saves level 3 and opens movie selection.
 */
public final class LevelThreeListener implements View.OnClickListener {
    public final LevelsActivity activity;

    public LevelThreeListener(LevelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectLevel(activity.context, 3);
    }
}
