package unnamed;

import android.view.View;

import ir.elsarix.AllWordsActivity;

/**
 * The all-words toolbar arrow does what back does.
 */
public final class AllWordsNavigationListener implements View.OnClickListener {
    public final AllWordsActivity activity;

    public AllWordsNavigationListener(AllWordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
