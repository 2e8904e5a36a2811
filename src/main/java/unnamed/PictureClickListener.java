/*
 * Opens BasicsActivity for the word screen's current word, with the same arguments an all-words
 * row uses.
 */
package unnamed;

import android.view.View;

import ir.elsarix.EducationActivity;

/**
 * A tap on the movies picture of the word screen opens the movies that hold the word
 * (BasicsActivity in its normal mode, no example).
 */
public final class PictureClickListener implements View.OnClickListener {
    public final EducationActivity activity;
    public final Word word;

    public PictureClickListener(EducationActivity activity, Word word) {
        this.activity = activity;
        this.word = word;
    }

    @Override
    public void onClick(View v) {
        ElsarixUtils.startBasicsActivity(activity, word.word, word.wordId, -2L, 0);
    }
}
