/*
 * Applies window insets to a drawer layout, telling it whether there is a top system inset, and
 * consumes the system window insets.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;

public class DrawerInsetsListener implements View.OnApplyWindowInsetsListener {

    public DrawerInsetsListener(DrawerLayout layout) {
        // do nothing
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        final DrawerLayout layout = (DrawerLayout) view;
        final boolean inset = insets.getSystemWindowInsetTop() > 0;
        layout.setChildInsets(insets, inset);
        // Drawing is switched off only when there is no top inset and no background.
        layout.setWillNotDraw(!inset && layout.getBackground() == null);
        layout.requestLayout();
        return insets.consumeSystemWindowInsets();
    }
}
