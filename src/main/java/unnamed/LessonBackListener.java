package unnamed;

import android.view.View;

import ir.elsarix.LessonsActivity;

/**
 * The toolbar's arrow on the lessons screen: back to movie selection, as the back key.
 */
public final class LessonBackListener implements View.OnClickListener {
    public final LessonsActivity activity;

    public LessonBackListener(LessonsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
