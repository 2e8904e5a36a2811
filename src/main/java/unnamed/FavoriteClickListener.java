/*
 * Toggles one word's favourite state and keeps the database, the in-memory favorite flag and the
 * star's background in step. The one-argument constructor uses the filled and outlined star
 * drawables.
 */
package unnamed;

import android.view.View;

import ir.elsarix.MainActivity;
import ir.elsarix.R;

/**
 * The star of a popular word adds it to the favourites, or removes it when it is one (favorite
 * 1), and shows the new state with the given icons.
 */
public class FavoriteClickListener implements View.OnClickListener {
    public final Word word;
    public final int favoriteIcon;
    public final int plainIcon;

    public FavoriteClickListener(Word word) {
        this(word, R.drawable.favorite, R.drawable.favorite_border);
    }

    public FavoriteClickListener(Word word, int favoriteIcon, int plainIcon) {
        this.word = word;
        this.favoriteIcon = favoriteIcon;
        this.plainIcon = plainIcon;
    }

    @Override
    public void onClick(View v) {
        // Any value other than 1 counts as not a favourite, so a tap adds the word.
        if (word.favorite == 1) {
            MainActivity.database.deleteFavoriteWord(word.wordId, 0);
            word.favorite = 0;
            v.setBackgroundResource(plainIcon);
        } else {
            MainActivity.database.insertFavoriteWord(word, 1);
            word.favorite = 1;
            v.setBackgroundResource(favoriteIcon);
        }
    }
}
