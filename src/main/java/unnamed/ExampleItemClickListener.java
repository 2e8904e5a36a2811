/*
 * Built with the examples screen, its movie filter and the word id it shows. On a tap it takes the
 * example at that position in the activity's items, picks the word id, and opens BasicsActivity
 * with the screen's WORD extra and the example's id.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import ir.elsarix.ExamplesActivity;

/**
 * A tap on an example row opens the movies that hold that example, each with the times the word
 * is heard in it (BasicsActivity in its normal mode). For all movies (-3) the examples may have
 * been found under the id looked up by word and part of speech, so the row's own word id is used.
 */
public final class ExampleItemClickListener implements AdapterView.OnItemClickListener {
    public final ExamplesActivity activity;
    public final int movieId;
    public final long wordId;

    public ExampleItemClickListener(ExamplesActivity activity, int movieId, long wordId) {
        this.activity = activity;
        this.movieId = movieId;
        this.wordId = wordId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        ExampleRecord example = activity.items.get(position);
        // For example, with movieId -3 and a row whose wordId is 42, the screen opens with 42
        // whatever this listener's wordId is; any other movieId always uses the listener's own id.
        long id = movieId == -3 ? example.wordId : wordId;
        ElsarixUtils.startBasicsActivity(activity, activity.getIntent().getStringExtra("WORD"),
                                         id, example.exampleId, 0);
    }
}
