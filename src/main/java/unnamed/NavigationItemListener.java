/*
 * Routes navigation drawer menu selections to activities. When the navigation view has a listener,
 * the item id picks one of five activity classes, which is then started from the listener's
 * activity. An unknown id is logged as a warning and starts nothing.
 */
package unnamed;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;

import ir.elsarix.AllWordsActivity;
import ir.elsarix.AppInfoActivity;
import ir.elsarix.FavoriteActivity;
import ir.elsarix.PopularWordsActivity;
import ir.elsarix.ProfileActivity;
import ir.elsarix.R;

public class NavigationItemListener implements MenuModel.Callback {

    public final NavigationView navigationView;

    public NavigationItemListener(NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    /**
     * Called when an item in the menu is selected.
     *
     * @param menu The menu
     * @param item The selected menu item
     * @return true if a navigation listener is set
     */
    @Override
    public boolean onMenuItemSelected(MenuModel menu, MenuItem item) {
        // The result depends only on whether a listener is set; an unrecognized id still returns
        // true.
        boolean handled = false;
        if (navigationView.listener != null) {
            // The listener must be a DrawerNavigationListener, because its activity is the one
            // that starts the chosen screen.
            AppCompatActivity activity = ((DrawerNavigationListener) navigationView.listener).activity;
            int id = item.getItemId();
            Class activityClass = null;
            if (id == R.id.nav_info) {
                activityClass = AppInfoActivity.class;
            } else if (id == R.id.nav_all_words) {
                activityClass = AllWordsActivity.class;
            } else if (id == R.id.nav_popular_words) {
                activityClass = PopularWordsActivity.class;
            } else if (id == R.id.nav_favorites) {
                activityClass = FavoriteActivity.class;
            } else if (id == R.id.nav_profile) {
                activityClass = ProfileActivity.class;
            } else {
                LoggerProvider.getLogger("jclient.log")
                        .warning("There is no such menu item id: " + id);
            }

            // Stays null for an unknown id, so nothing is started after the warning.
            if (activityClass != null) {
                ElsarixUtils.startActivityOf(activity, activityClass);
            }

            handled = true;
        }

        return handled;
    }

    @Override
    public void onMenuModeChange(MenuModel menu) {
        // do nothing
    }
}
