/*
 * Routes taps on the favourites list. In selection mode a tap goes to the activity's
 * toggleSelection; otherwise it opens the examples screen with the activity's movie and filter.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import ir.elsarix.FavoriteActivity;

/**
 * A tap on a favourite row selects or clears it while rows are being selected; otherwise it
 * opens the examples of its word in the screen's movie and part of speech, whose back leads
 * here again (back point 4).
 */
public final class WordClickListener implements AdapterView.OnItemClickListener {
    public final FavoriteActivity activity;

    public WordClickListener(FavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.actionModeActive) {
            // Returning keeps a selecting tap from also opening the examples.
            activity.toggleSelection(position);
            return;
        }
        // This adapter serves WordRecord items, not Word, which is why the cast differs from the
        // other lists.
        WordRecord word = (WordRecord) activity.adapter.getItem(position);
        ElsarixUtils.startExamplesActivity(activity, word.word, word.wordId, word.count,
                activity.movieId, activity.filter, 4, -1);
    }
}
