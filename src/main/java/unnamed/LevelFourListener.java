/*
 * Level 4 button listener. It holds only the activity and calls selectLevel with the activity's
 * context and the fixed level 4.
 */
package unnamed;

import android.view.View;

import ir.elsarix.LevelsActivity;

/**
 * The level 4 button: saves level 4 and opens movie selection.
 */
public final class LevelFourListener implements View.OnClickListener {
    public final LevelsActivity activity;

    public LevelFourListener(LevelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectLevel(activity.context, 4);
    }
}
