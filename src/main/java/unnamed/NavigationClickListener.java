package unnamed;

import android.view.View;

import ir.elsarix.FavoriteActivity;

/**
 * The favourites toolbar arrow does what back does.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final FavoriteActivity activity;

    public NavigationClickListener(FavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
