package unnamed;

import android.view.View;

import ir.elsarix.MainActivity;
import ir.elsarix.R;

/**
 * The star of a popular word adds it to the favourites, or removes it when it is one (favorite
 * 1), and shows the new state.
 */
public final class FavoriteClickListener implements View.OnClickListener {
    public final Word word;

    public FavoriteClickListener(Word word) {
        this.word = word;
    }

    @Override
    public void onClick(View v) {
        if (word.favorite == 1) {
            MainActivity.database.deleteFavoriteWord(word.wordId, 0);
            word.favorite = 0;
            v.setBackgroundResource(R.drawable.favorite_border);
        } else {
            MainActivity.database.insertFavoriteWord(word, 1);
            word.favorite = 1;
            v.setBackgroundResource(R.drawable.favorite);
        }
    }
}
