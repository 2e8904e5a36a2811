package unnamed;

import ir.elsarix.LessonsActivity;

/**
 * The toolbar's arrow on the lessons screen: back to movie selection, as the back key.
 */
public final class LessonBackListener extends BackClickListener {
    public LessonBackListener(LessonsActivity activity) {
        super(activity);
    }
}
