package unnamed;

import android.view.View;

import ir.elsarix.MainActivity;
import ir.elsarix.R;

/**
 * The star of an all-words row adds its word to the favourites, or removes it when it is one
 * (favorite 1), and shows the new state.
 */
public final class StatusClickListener implements View.OnClickListener {
    public final Word word;

    public StatusClickListener(Word word) {
        this.word = word;
    }

    @Override
    public void onClick(View v) {
        if (word.favorite == 1) {
            MainActivity.database.deleteFavoriteWord(word.wordId, 0);
            word.favorite = 0;
            v.setBackgroundResource(R.drawable.ic_action_not_important);
        } else {
            MainActivity.database.insertFavoriteWord(word, 1);
            word.favorite = 1;
            v.setBackgroundResource(R.drawable.ic_action_important);
        }
    }
}
