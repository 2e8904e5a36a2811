/*
 * Item-selection handler for a navigation drawer. It keeps the owning activity and answers every
 * selection with true, which tells NavigationView to show the tapped item as selected.
 */
package unnamed;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;

/**
 * The drawer's listener: it holds the activity whose screens NavigationItemListener opens.
 */
public final class DrawerNavigationListener implements NavigationView.OnNavigationItemSelectedListener {
    public final AppCompatActivity activity;

    public DrawerNavigationListener(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }
}
