/*
 * Plays a popular word's audio when its speaker icon is tapped, using the adapter's context and
 * fade animation and the row's holder.
 */
package unnamed;

import android.view.View;

import ir.elsarix.PopularWordsActivity;

/**
 * The speaker icon of a popular word plays the word's sound file.
 */
public final class SpeakerClickListener implements View.OnClickListener {
    public final PopularWordsActivity.WordListAdapter adapter;
    public final PopularWordsActivity.WordListAdapter.ViewHolder holder;
    public final Word word;

    public SpeakerClickListener(PopularWordsActivity.WordListAdapter adapter,
                                PopularWordsActivity.WordListAdapter.ViewHolder holder, Word word) {
        this.adapter = adapter;
        this.holder = holder;
        this.word = word;
    }

    @Override
    public void onClick(View v) {
        // The fade runs on the holder's icon first. The audio is then requested by the word text,
        // not by its id.
        holder.speakerIcon.startAnimation(adapter.fadeAnimation);
        ElsarixUtils.playWordAudio(adapter.context, word.word);
    }
}
