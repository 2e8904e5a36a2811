/*
 * Level 1 button listener. It holds only the activity and calls selectLevel with the activity's
 * context and the fixed level 1.
 */
package unnamed;

import android.view.View;

import ir.elsarix.LevelsActivity;

/**
 * The level 1 button: saves level 1 and opens movie selection.
 */
public final class LevelOneListener implements View.OnClickListener {
    public final LevelsActivity activity;

    public LevelOneListener(LevelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectLevel(activity.context, 1);
    }
}
