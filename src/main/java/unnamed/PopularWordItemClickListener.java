/*
 * Turns a tap on a row of the popular-words list into a start of the examples screen for that
 * word, passing the activity's current part-of-speech filter.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import ir.elsarix.PopularWordsActivity;

/**
 * A tap on a popular word opens its examples in all movies (-3) for the chosen part of speech.
 * Back point 2 is this screen's settings mode; the examples screen's back takes it to the main
 * screen, as for any point but 1 and 4.
 */
public final class PopularWordItemClickListener implements AdapterView.OnItemClickListener {
    public final PopularWordsActivity activity;

    public PopularWordItemClickListener(PopularWordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read from the activity's adapter by position; the cast holds only while that
        // adapter serves Word items.
        Word word = (Word) activity.adapter.getItem(position);
        ElsarixUtils.startExamplesActivity(activity, word.word, word.wordId, word.count,
                -3, activity.selectedFilter, 2, -1);
    }
}
