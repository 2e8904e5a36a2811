/*
 * Base click handler holding one activity. Because the click calls onBackPressed, the arrow takes
 * the same path as the back key, including any override that activity defines.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * A toolbar's arrow: does what back does on its screen (levels and movie selection use it as
 * it is, the other screens through their own arrow listeners).
 */
public class BackClickListener implements View.OnClickListener {
    public final Activity activity;

    public BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
