/*
 * Click handler built for one row with its adapter, holder and word. A click starts the adapter's
 * fade animation on the row's action icon as feedback, then has ElsarixUtils play the word's audio
 * using the adapter's context.
 */
package unnamed;

import android.view.View;

import ir.elsarix.AllWordsActivity;

/**
 * The play icon of an all-words row plays its word's sound file.
 */
public final class AudioClickListener implements View.OnClickListener {
    public final AllWordsActivity.WordAdapter adapter;
    public final AllWordsActivity.WordAdapter.ViewHolder holder;
    public final Word word;

    public AudioClickListener(AllWordsActivity.WordAdapter adapter,
                              AllWordsActivity.WordAdapter.ViewHolder holder, Word word) {
        this.adapter = adapter;
        this.holder = holder;
        this.word = word;
    }

    @Override
    public void onClick(View v) {
        holder.actionIcon.startAnimation(adapter.fadeAnimation);
        ElsarixUtils.playWordAudio(adapter.context, word.word);
    }
}
