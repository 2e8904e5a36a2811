/*
 * Steps the word screen one word back through the activity's word list and keeps the shared
 * settings in step.
 */
package unnamed;

import android.view.View;

import ir.elsarix.EducationActivity;
import ir.elsarix.MainActivity;

/**
 * The previous button on the word screen: shows the lesson's previous word, if any (as a swipe
 * left does), keeping settings.wordNum equal to the shown index.
 */
public final class PreviousWordListener implements View.OnClickListener {
    public final EducationActivity activity;

    public PreviousWordListener(EducationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.startAnimation(activity.fadeAnimation);
        // At index 0 nothing changes, so the first word stays shown and wordNum is left alone.
        if (activity.currentIndex > 0) {
            // The pre-decrement lowers the index first and stores the new value in both places,
            // e.g. 3 becomes 2 in each.
            MainActivity.settings.wordNum = --activity.currentIndex;
            activity.showWord(activity.words.get(activity.currentIndex));
        }
    }
}
