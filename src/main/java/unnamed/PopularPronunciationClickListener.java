/*
 * Wires the pronunciation text of one popular-word row to the basics screen. The adapter supplies
 * the context and the shared fade animation, the holder supplies the tapped text view, and the
 * word supplies its text and id.
 */
package unnamed;

import android.view.View;

import ir.elsarix.PopularWordsActivity;

/**
 * The pronunciation under a popular word opens the list of the movies that word occurs in (no
 * example: -2), as full movie rows (mode 0), as the same text does in the all-words list.
 */
public final class PopularPronunciationClickListener implements View.OnClickListener {
    /**
     * Shared with the row's other listeners; only its fadeAnimation and context are read here.
     */
    public final PopularWordsActivity.WordListAdapter adapter;
    public final PopularWordsActivity.WordListAdapter.ViewHolder holder;
    public final Word word;

    public PopularPronunciationClickListener(PopularWordsActivity.WordListAdapter adapter,
                                             PopularWordsActivity.WordListAdapter.ViewHolder holder,
                                             Word word) {
        this.adapter = adapter;
        this.holder = holder;
        this.word = word;
    }

    @Override
    public void onClick(View v) {
        // The animation runs on the holder's pronunciation text rather than on the clicked view v.
        holder.pronunciationText.startAnimation(adapter.fadeAnimation);
        ElsarixUtils.startBasicsActivity(adapter.context, word.word, word.wordId, -2L, 0);
    }
}
