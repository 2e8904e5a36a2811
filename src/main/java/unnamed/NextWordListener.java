/*
 * Moves the word screen forward one word. The index and the shared settings are kept in step, and
 * the next word is shown.
 */
package unnamed;

import android.view.View;

import ir.elsarix.EducationActivity;
import ir.elsarix.MainActivity;

/**
 * The next button on the word screen: shows the lesson's next word, if any (as a swipe right
 * does), keeping settings.wordNum equal to the shown index.
 */
public final class NextWordListener implements View.OnClickListener {
    public final EducationActivity activity;

    public NextWordListener(EducationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.startAnimation(activity.fadeAnimation);
        // For example, with 5 words and index 3 it moves to 4; at index 4 it does nothing beyond
        // the fade.
        if (activity.words.size() - 1 > activity.currentIndex) {
            // The pre-increment stores the new index in settings before that word is shown.
            MainActivity.settings.wordNum = ++activity.currentIndex;
            activity.showWord(activity.words.get(activity.currentIndex));
        }
    }
}
