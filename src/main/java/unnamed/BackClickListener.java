package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * The toolbar's arrow on the levels and movie selection screens: does what back does there.
 */
public final class BackClickListener implements View.OnClickListener {
    public final Activity activity;

    public BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
