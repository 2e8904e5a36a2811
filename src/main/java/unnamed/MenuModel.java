/*
 * Wraps a Menu and passes item selections to a callback that can be set or replaced at any time.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuItem;

/**
 * A menu whose chosen items are reported to its callback.
 */
public class MenuModel {

    public interface Callback {
        boolean onMenuItemSelected(MenuModel menu, MenuItem item);

        void onMenuModeChange(MenuModel menu);
    }

    public final Menu menu;
    public Callback callback;

    public MenuModel(Menu menu) {
        this.menu = menu;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean performItemAction(MenuItem item) {
        // With no callback set, every item is reported as unhandled (false).
        return callback != null && callback.onMenuItemSelected(this, item);
    }
}
