/*
 * Opens ProHelpActivity from the word screen on a tap, using the activity itself as the Intent's
 * context.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import ir.elsarix.EducationActivity;
import ir.elsarix.ProHelpActivity;

/**
 * A tap on the word's pronunciation (its IPA, made from ARPAbet codes) opens the help screen
 * that explains those sound codes.
 */
public final class SentenceClickListener implements View.OnClickListener {
    public final EducationActivity activity;
    public final Word word;

    public SentenceClickListener(EducationActivity activity, Word word) {
        this.activity = activity;
        this.word = word;
    }

    @Override
    public void onClick(View v) {
        // The Intent carries no extras, so the help screen opened is the same whichever word is
        // shown.
        activity.startActivity(new Intent(activity, ProHelpActivity.class));
    }
}
