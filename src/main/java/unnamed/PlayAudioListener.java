/*
 * Holds the word and plays its audio using the tapped view's context.
 */
package unnamed;

import android.view.View;

/**
 * The audio button on the word screen: plays the word's sound (ElsarixUtils.playWordAudio).
 */
public final class PlayAudioListener implements View.OnClickListener {
    public final Word word;

    public PlayAudioListener(Word word) {
        this.word = word;
    }

    @Override
    public void onClick(View v) {
        ElsarixUtils.playWordAudio(v.getContext(), word.word);
    }
}
