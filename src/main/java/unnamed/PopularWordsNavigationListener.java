package unnamed;

import android.view.View;

import ir.elsarix.PopularWordsActivity;

/**
 * The popular-words toolbar arrow does what back does.
 */
public final class PopularWordsNavigationListener implements View.OnClickListener {
    public final PopularWordsActivity activity;

    public PopularWordsNavigationListener(PopularWordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
