/*
 * Shows the user's favourite words as a list filtered by movie and part of speech, and reads them
 * from the database in pages of 70. onCreate fills the static favoriteWords cache when it is
 * empty, restores both spinners from saved settings, then calls resetAndLoad. Each spinner change
 * calls resetAndLoad again and saves the choice, and scrolling near the end calls appendWords to
 * extend displayedWords. offset and lastScrollPosition are the paging state that resetAndLoad
 * zeroes. toggleSelection keeps row selection in the adapter and starts or ends an action mode,
 * and the back key picks its target screen from MainActivity.loadCount.
 */
package ir.elsarix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.ActionModeCallback;
import unnamed.DatabaseManager;
import unnamed.FavoriteWordAdapter;
import unnamed.ElsarixUtils;
import unnamed.LoggerProvider;
import unnamed.MovieCover;
import unnamed.NavigationClickListener;
import unnamed.WordClickListener;
import unnamed.WordFilter;
import unnamed.WordListAdapter;
import unnamed.WordLongClickListener;
import unnamed.WordRecord;

public class FavoriteActivity extends AppCompatActivity {

    public FavoriteWordAdapter adapter;
    public ListView listView;
    public ArrayList<WordRecord> selectedWords;
    /**
     * Static, so its content outlives this activity instance; onCreate fills it only while it is
     * empty.
     */
    public static ArrayList<WordRecord> favoriteWords = new ArrayList<>();
    /**
     * Entry 0 is the synthetic "all movies" cover with id -3, followed by the covers returned by
     * queryCoversWithMinWords(1).
     */
    public final ArrayList<MovieCover> movieItems = new ArrayList<>();
    public final ArrayList<String> movieTitles = new ArrayList<>();
    /**
     * Backs the list view; resetAndLoad and appendWords change it in place, and toggleSelection
     * rebinds it to adapter.displayedWords.
     */
    public ArrayList<WordRecord> displayedWords;
    /**
     * Number of favourites already requested; appendWords adds 70 per call and resetAndLoad sets
     * it back to 0.
     */
    public int offset = 0;
    public int movieId; // -3 for all movies, -2 when no movie is found.
    /**
     * Part-of-speech label, or "ALL" for no filter; resetAndLoad ignores calls where it is empty.
     */
    public String filter;
    /**
     * Value of max at the last scroll-triggered load; a new load needs max to move by more than 15
     * from it.
     */
    public int lastScrollPosition;
    public Context context;
    public ActionMode mActionMode;
    public boolean actionModeActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the first-run helper has already sent the user to the main screen, stop before any
        // view or database work.
        if (ElsarixUtils.startMainActivityIfFirstRun(this)) {
            return;
        }
        context = this.getBaseContext();
        setContentView(R.layout.activity_favorite);
        displayedWords = new ArrayList<>();

        Toolbar mToolbar = findViewById(R.id.toolbar_favorite);
        getDelegate().setSupportActionBar(mToolbar);

        ActionBar lActionBar = getSupportActionBar();
        assert (lActionBar != null);
        lActionBar.setTitle(R.string.title_activity_favorite);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        mToolbar.setNavigationOnClickListener(new NavigationClickListener(FavoriteActivity.this));

        // The cache is loaded only when empty; favoriteWordIdsCsv returns a comma-separated id
        // list that is inserted into the IN clause below.
        if (favoriteWords.size() == 0) {
            DatabaseManager dbManager = MainActivity.database;
            String fIDsStr = dbManager.favoriteWordIdsCsv(-1, -1, "");
            // With no favourite ids the cache becomes an empty list and the word query is not run.
            if (fIDsStr.isEmpty()) {
                favoriteWords = new ArrayList<>();
            }
            else {
                // Gives one row per favourite word with its number of detail rows and a movie_id
                // taken from its group, most frequent words first.
                String queryWords = String.format(Locale.US,
                        "SELECT W.*, WD.movie_id, WD.count FROM words AS W, " +
                                "(SELECT word_id, movie_id, COUNT(*) AS count FROM word_details WHERE word_id IN (%s) " +
                                "GROUP BY word_id) AS WD " +
                                "WHERE W.word_id=WD.word_id " +
                                "ORDER BY WD.count DESC;", fIDsStr);
                favoriteWords = dbManager.queryWordRecords(queryWords, dbManager.memoryConnection, dbManager.memoryStatement);
            }
        }

        final Spinner posSpinner = findViewById(R.id.filter_spinner);
        final ArrayAdapter<String> spAdapter = ElsarixUtils.createPosAdapter(this);
        posSpinner.setAdapter(spAdapter);
        int position = spAdapter.getPosition(MainActivity.settings.favoritePos);
        posSpinner.setSelection(position);

        // The "all movies" title is compared against this entry's title in the movie spinner
        // listener, which maps it back to -3.
        MovieCover allMovies = new MovieCover();
        allMovies.info.title = getString(R.string.movie_selection_all_string);
        allMovies.info.movieId = -3;
        movieItems.add(allMovies);
        ArrayList<MovieCover> moviesCoverList = MainActivity.database.queryCoversWithMinWords(1);
        movieItems.addAll(moviesCoverList);
        for (MovieCover item : movieItems) {
            movieTitles.add(item.info.title);
        }
        final Spinner spinner = findViewById(R.id.movie_spinner);
        WordListAdapter wAdapter = new WordListAdapter(this, movieItems, -2L, -2L, 1);
        // add movie titles to the spinner
        spinner.setAdapter(wAdapter);
        // set the default selection
        String movieTitle = ElsarixUtils.getMovieTitle(context, MainActivity.settings.movieIdFav);
        int defaultPos = wAdapter.indexOfTitle(movieTitle);
        spinner.setSelection(defaultPos);

        // movieId and filter must be set from settings before the first resetAndLoad, which reads
        // them.
        movieId = MainActivity.settings.movieIdFav;
        filter = MainActivity.settings.favoritePos;

        listView = findViewById(R.id.rv);
        adapter = new FavoriteWordAdapter(this, displayedWords);
        listView.setAdapter(adapter);

        resetAndLoad(movieId, filter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MovieCover selectedCover = (MovieCover) spinner.getSelectedItem();
                String selectedTitle = selectedCover.info.title;
                // Any title other than "all" is looked up in the database; a result of -2 still
                // becomes movieId and is saved, but resetAndLoad then leaves the list unchanged.
                int mid = (selectedTitle.equals( getString(R.string.movie_selection_all_string) )) ? -3
                        : MainActivity.database.queryBasicByTitle(selectedTitle);
                if (mid == -2) {
                    LoggerProvider.getLogger("jclient.log").info("There is no such movie file.");
                }
                movieId = mid;
                resetAndLoad(movieId, filter);
                ElsarixUtils.updateMovieId(movieId, 4);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        posSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedTitle = posSpinner.getSelectedItem().toString();
                // The localized "all" label is stored as "ALL", which appendWords reads as no
                // part-of-speech filter.
                if(selectedTitle.equals(getString(R.string.pos_list_all_string))) {
                    filter = "ALL";
                }
                else {
                    filter = selectedTitle;
                }
                resetAndLoad(movieId, filter);
                ElsarixUtils.updatePos(4, filter);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 70 rows loaded, firstVisibleItem 55 and 15 visible rows give max =
                // 40, which reaches 70 - 30 and differs from 0 by more than 15, so the next 70 are
                // fetched.
                int margin = 30;
                int minScroll = 15;
                int max = Math.max(firstVisibleItem + visibleItemCount - margin, 0);
                if ( (max >= (totalItemCount-margin)) && (Math.abs(max-lastScrollPosition) > minScroll) ) {
                    // The position is recorded before loading, so further scroll events at nearly
                    // the same spot don't fetch the same page again.
                    lastScrollPosition = max;
                    int added = appendWords(movieId, filter);
                    if (added > 0)
                        adapter.notifyDataSetChanged();
                }
            }
        });

        listView.setOnItemClickListener(new WordClickListener(this));
        listView.setOnItemLongClickListener(new WordLongClickListener(this));
    }

    /**
     * Fetches the rows of the next 70 favourites from offset (-3 means all movies, "ALL" means no
     * filter) and appends them. offset grows by the 70 favourites read, not by the rows kept for
     * the movie, so the next call continues where this one stopped. Returns how many rows were
     * added.
     */
    public final int appendWords(int mid, String flt) {
        ArrayList<WordRecord> words = new ArrayList<>();
        // -3 queries across all movies and any other id queries one movie; "ALL" is passed to the
        // database as a null filter.
        words.addAll( (mid == -3) ?
                ((flt.equals("ALL")) ? MainActivity.database.queryWordsByMovies(null, offset, 70)
                        : MainActivity.database.queryWordsByMovies(flt, offset, 70))
                :
                ((flt.equals("ALL")) ? MainActivity.database.queryWordsInMovie(mid, null, offset, 70)
                        : MainActivity.database.queryWordsInMovie(mid, flt, offset, 70)) );
        int newRows = words.size();
        displayedWords.addAll(words);
        offset += 70;
        return newRows;
    }

    /**
     * Flips the row's entry in adapter.selection, removing the key rather than storing false, then
     * starts an action mode when the first row becomes selected and finishes it when the last is
     * cleared.
     */
    public final void toggleSelection(int position) {
        // Syncs the activity's lists with the adapter before the selection changes.
        selectedWords = adapter.selectedWords;
        displayedWords = adapter.displayedWords;
        adapter.notifyDataSetChanged();
        boolean oldVal = adapter.selection.get(position);
        if (!oldVal) {
            adapter.selection.put(position, true);
        }
        else {
            adapter.selection.delete(position);
        }
        adapter.notifyDataSetChanged();

        boolean hasCheckedItems = (adapter.selectedCount() > 0);

        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            ActionModeCallback myAction=new ActionModeCallback(FavoriteActivity.this, adapter,FavoriteActivity.this);
            mActionMode = getDelegate().startSupportActionMode(myAction);
        }
        else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode.finish();
            actionModeActive = false;
        }
        if(mActionMode != null) {
            //set action mode title on item selection
            mActionMode.setTitle(adapter.selectedCount() + " selected");
            mActionMode.invalidate();
        }
    }

    /**
     * Restarts paging: clears the list and zeroes offset and lastScrollPosition so the scroll
     * trigger starts fresh, then loads the first 70 rows; a movie id of -2 or an empty filter
     * leaves everything as it was.
     */
    public final void resetAndLoad(int mid, String flt) {
        if (mid == -2 || flt.equals(""))
            return;
        displayedWords.clear();
        offset = 0;
        lastScrollPosition = 0;
        appendWords(mid, flt);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onBackPressed() {
        Intent newIntent;
        // Other screens set loadCount (LevelsActivity sets 8, LessonsActivity 11); 0 and any value
        // not listed open MainActivity.
        if (MainActivity.loadCount == 0)
            newIntent = new Intent(context, MainActivity.class);
        else if (MainActivity.loadCount == 8)
            newIntent = new Intent(context, LevelsActivity.class);
        else if (MainActivity.loadCount == 10)
            newIntent = new Intent(context, SelectionMovieActivity.class);
        else if (MainActivity.loadCount == 11)
            newIntent = new Intent(context, LessonsActivity.class);
        else if (MainActivity.loadCount == 5)
            newIntent = new Intent(context, EducationActivity.class);
        else if (MainActivity.loadCount == 9)
            newIntent = new Intent(context, AnnouncementActivity.class);
        else
            newIntent = new Intent(context, MainActivity.class);
        startActivity(newIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView)item.getActionView();
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Filter filter;
                // A single character is ignored; two or more characters, or cleared text, run a
                // WordFilter over the adapter with the current movie and part-of-speech filter.
                if (newText.length() > 1) {
                    //new query
                    filter = new WordFilter(adapter, movieId, FavoriteActivity.this.filter);

                } else if (newText.isEmpty()) {
                    //query cleared
                    filter = new WordFilter(adapter, movieId, FavoriteActivity.this.filter);
                }
                else {
                    return false;
                }
                filter.filter(newText);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, goes to onBackPressed; returning true
        // consumes the event, and repeats fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
