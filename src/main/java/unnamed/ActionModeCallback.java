/*
 * Runs the contextual bar shown while favourite rows are selected. Creating the bar marks the
 * activity as being in selection mode. The remove action turns the adapter's selected positions
 * into words and deletes them from the database. Destroying the bar clears the selection and both
 * of the activity's mode fields.
 */
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import ir.elsarix.FavoriteActivity;
import ir.elsarix.MainActivity;
import ir.elsarix.R;

/**
 * The action mode of the selected favourite rows. Its action removes the selected words from the
 * favourites and reloads the list; ending the mode clears the selection.
 */
public class ActionModeCallback implements ActionMode.Callback {
    public final Context context;
    public final FavoriteWordAdapter adapter;
    public final FavoriteActivity activity;

    public ActionModeCallback(Context context, FavoriteWordAdapter adapter, FavoriteActivity activity) {
        this.context = context;
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_favorite_selection, menu);
        activity.actionModeActive = true;
        // Returning true lets the action mode start.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != R.id.action_remove_favorites) {
            // Returning false leaves items other than remove unhandled.
            return false;
        }
        adapter.selectedWords.clear();
        for (int i = 0; i < adapter.selection.size(); i++) {
            // Positions index visibleItems, so they refer to the rows as currently shown,
            // including a search's matches.
            adapter.selectedWords.add(adapter.visibleItems.get(adapter.selection.keyAt(i)));
        }
        for (WordRecord word : adapter.selectedWords) {
            MainActivity.database.deleteFavoriteWord(word.wordId, 0);
        }
        // Finishing the mode runs onDestroyActionMode, which clears the selection; the selection
        // has already been read above.
        mode.finish();
        // A search's matches drop the removed words too; the screen's list is loaded again.
        adapter.visibleItems.removeAll(adapter.selectedWords);
        activity.resetAndLoad(activity.movieId, activity.filter);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.selection.clear();
        // Redrawing the rows resets their backgrounds, since getView colours each row by its
        // selection.
        adapter.notifyDataSetChanged();
        activity.mActionMode = null;
        activity.actionModeActive = false;
    }
}
