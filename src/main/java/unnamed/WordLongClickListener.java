/*
 * Hands the row's position to the favourites screen's selection toggle and ignores the view and
 * id.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import ir.elsarix.FavoriteActivity;

/**
 * A long press on a favourite row selects or clears it, which starts or ends the action mode.
 */
public final class WordLongClickListener implements AdapterView.OnItemLongClickListener {
    public final FavoriteActivity activity;

    public WordLongClickListener(FavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        activity.toggleSelection(position);
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
