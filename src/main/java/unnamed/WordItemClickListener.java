/*
 * Opens the examples screen for a tapped all-words row, passing the activity's movie id and
 * category filter.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import ir.elsarix.AllWordsActivity;

/**
 * A tap on an all-words row opens the examples of its word in the screen's movie and part of
 * speech; their back leads here again (back point 1).
 */
public final class WordItemClickListener implements AdapterView.OnItemClickListener {
    public final AllWordsActivity activity;

    public WordItemClickListener(AllWordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read from the activity's adapter by position and cast to Word, which holds
        // only while that adapter serves Word items.
        Word word = (Word) activity.adapter.getItem(position);
        ElsarixUtils.startExamplesActivity(activity, word.word, word.wordId, word.count,
                activity.movieId, activity.categoryFilter, 1, -1);
    }
}
