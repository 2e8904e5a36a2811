/*
 * Opens BasicsActivity for the row's word after fading its text. The adapter provides the context
 * and the animation.
 */
package unnamed;

import android.view.View;

import ir.elsarix.AllWordsActivity;

/**
 * The text under an all-words row's word opens the list of the movies that word occurs in (no
 * example: -2), as full movie rows (mode 0).
 */
public final class MovieClickListener implements View.OnClickListener {
    public final AllWordsActivity.WordAdapter adapter;
    public final AllWordsActivity.WordAdapter.ViewHolder holder;
    public final Word word;

    public MovieClickListener(AllWordsActivity.WordAdapter adapter,
                              AllWordsActivity.WordAdapter.ViewHolder holder, Word word) {
        this.adapter = adapter;
        this.holder = holder;
        this.word = word;
    }

    @Override
    public void onClick(View v) {
        // The fade on the tapped text is the only visual feedback before the new screen starts.
        holder.pronunciationText.startAnimation(adapter.fadeAnimation);
        ElsarixUtils.startBasicsActivity(adapter.context, word.word, word.wordId, -2L, 0);
    }
}
