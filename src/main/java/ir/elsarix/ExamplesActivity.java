/*
 * Lists example records for one word passed in through intent extras, loading them in pages of 50
 * as the user scrolls. onCreate reads the word, its id, the movie id, the part of speech and the
 * return target, builds the adapter over items, loads the first page with loadItems and, when a
 * list position was passed, keeps loading until that position can be reached. loadItems is the
 * only method that grows items and loadedCount, and it sets canLoadMore after the first non-empty
 * page, which gates loading from the scroll listener. Going back stops playback and opens the
 * activity chosen by backPoint.
 */
package ir.elsarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Logger;

import unnamed.ReturnInfo;
import unnamed.ElsarixUtils;
import unnamed.ExampleItemClickListener;
import unnamed.ExamplesNavigationListener;
import unnamed.DatabaseManager;
import unnamed.ExampleRecord;
import unnamed.LogUtils;
import unnamed.WordVideoAdapter;
import unnamed.LoggerProvider;
import unnamed.Word;

/**
 * Activity with the list of examples
 *
 * Variables:
 * word -- the current word;
 * wordID -- id of the current word
 * wordCount -- the current word count;
 * movieId -- the id of the current movie;
 * pos -- part of speech;
 * backPoint -- tells us which activity we have been once
 * lastPosition -- tells us where we are in the list of videos
 */
public class ExamplesActivity extends AppCompatActivity {
    /**
     * Backing list of the adapter; only loadItems adds to it, and the list must be notified after
     * each change.
     */
    public final ArrayList<ExampleRecord> items = new ArrayList<>();
    public ListView listView;
    public WordVideoAdapter adapter;
    /**
     * Count of loaded examples, used both as the next query offset and as the insertion index.
     */
    public int loadedCount = 0;
    /**
     * Decides where onBackPressed goes: 1 opens AllWordsActivity, 4 opens FavoriteActivity, any
     * other value opens MainActivity.
     */
    public int backPoint;
    public int lastPosition;

    /**
     * Stays false until a page returns rows and is never reset, so the scroll listener loads
     * nothing when the first query is empty.
     */
    public boolean canLoadMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ElsarixUtils.startMainActivityIfFirstRun(this))
            return;

        setContentView(R.layout.activity_examples);

        Intent intent = getIntent();
        // Missing extras give null for the strings, 0 for the ids and counts, and -1 for the list
        // position.
        String word = intent.getStringExtra("WORD");
        long wordId = intent.getLongExtra("WORD_ID", 0);
        int wordCount = intent.getIntExtra("WORD_COUNT", 0);
        final int movieId = intent.getIntExtra("MOVIE_ID", 0);
        final String pos = intent.getStringExtra("POS");
        backPoint = intent.getIntExtra("BACK_POINT", 0);
        lastPosition = intent.getIntExtra("LAST_POSISION_IN_LIST", -1);

        Toolbar toolbar = findViewById(R.id.examplesToolbar);
        // The toolbar title is the string resource filled in with the word.
        String title = String.format(getBaseContext().getResources().getString(R.string.all_titles_listener), word);

        getDelegate().setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new ExamplesNavigationListener(this));

        // Setup a list adapter
        listView = findViewById(R.id.examplesList);
        adapter = new WordVideoAdapter(this, items,
                                              new ReturnInfo(word, wordId, wordCount, movieId, pos,
                                                             backPoint, 7));
        listView.setAdapter(adapter);

        // With movie id -2 nothing is loaded, so the list stays empty and canLoadMore stays false.
        if (movieId != -2) {
            // Get examples, filling in the items list
            items.clear();
            loadItems(loadedCount, movieId, pos, wordId, word);
            // With no rows or no requested position, the list is only refreshed and not scrolled.
            if (items.size() <= 0 || lastPosition == -1)
                adapter.notifyDataSetChanged();
            else {
                // go to specific position
                while (items.size() < lastPosition) { // load until we get to position
                    if (loadItems(loadedCount, movieId, pos, wordId, word) <= 0)
                        break;
                }
                adapter.notifyDataSetChanged();
                // Selects the restored position after the loop has loaded enough pages, or as many
                // as exist.
                listView.setSelection(lastPosition);
            }
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int previousFirstVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (previousFirstVisible < firstVisibleItem) {
                    // Uses at least instead of equality, so a fast fling past the mark still
                    // triggers; e.g. with 50 loaded, loading starts once row 20 or a later one is
                    // the last visible.
                    if ((listView.getLastVisiblePosition() >= loadedCount - 30) && canLoadMore) {
                        int n = loadItems(loadedCount, movieId, pos, wordId, word);
                        if (n <= 0)
                            return;
                        adapter.notifyDataSetChanged();
                    }
                }
                previousFirstVisible = firstVisibleItem;
            }
        });

        // Item clicks are handled with the movie id and word id from the intent.
        listView.setOnItemClickListener(new ExampleItemClickListener(this, movieId, wordId));
    }

    /**
     * Load the next page of examples and append them to the list. For movie id -3 with a
     * specific part of speech the word is first looked up by its text and part of speech.
     * @return number of examples added
     */
    public final int loadItems(int offset, int movieId, String pos, long wordId, String word) {
        ArrayList<ExampleRecord> examples = new ArrayList<>();
        DatabaseManager database;

        // Mode -3 with a specific part of speech first looks the word up by text and part of
        // speech; pos must not be null here because equals is called on it.
        if (movieId == -3) {
            boolean allPos = pos.equals("ALL");
            database = MainActivity.database;
            if (!allPos) {
                // Single quotes are doubled so the values fit inside SQL string literals; e.g.
                // don't becomes don''t.
                String safeWord = word == null ? null : word.replace("'", "''");
                String query = String.format(Locale.US, "SELECT * FROM words WHERE word='%s' AND pos='%s';",
                        safeWord, pos.replace("'", "''"));
                Statement statement = database.memoryStatement;
                ArrayList<Word> matches = new ArrayList<>();
                // The ResultSet is closed by try-with-resources; on an SQLException the error is
                // logged and matches stays as far as it got.
                try (ResultSet set = statement.executeQuery(query)) {
                    while (set.next()) {
                        Word match = new Word();
                        match.wordId = set.getLong("word_id");
                        match.word = set.getString("word");
                        match.pos = set.getString("pos");
                        match.phoneme = set.getString("phoneme");
                        match.translation = set.getString("translation");
                        matches.add(match);
                    }
                } catch (SQLException e) {
                    Logger logger = LoggerProvider.getLogger("jclient.log");
                    LogUtils.logError(e, LogUtils.builderOf("Cannot execute query: ", query, "\t"), logger);
                }
                // Only a single match supplies its id; no match or several matches use the wordId
                // of a freshly created Word instead.
                examples.addAll(database.queryExamples(-1000,
                        (matches.size() == 1 ? matches.get(0) : new Word()).wordId, offset, 50));
            }
            else {
                // With "ALL", the passed word id is used with movie id -1000; reassigning the
                // parameter affects only this call.
                movieId = -1000;
                examples.addAll(database.queryExamples(movieId, wordId, offset, 50));
            }
        }
        else {
            database = MainActivity.database;
            examples.addAll(database.queryExamples(movieId, wordId, offset, 50));
        }

        int result;
        // Rows are inserted at loadedCount, which is the end of items because only this method
        // adds to it.
        if ((result = examples.size()) > 0) {
            int start = loadedCount;
            loadedCount += result;
            items.addAll(start, examples);
            canLoadMore = true;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Stops playback before leaving so audio does not continue on the next screen.
        if (adapter != null)
            adapter.stopPlayback();

        Intent intent;
        if (backPoint == 1)
            intent = new Intent(this, AllWordsActivity.class);
        else if (backPoint == 4)
            intent = new Intent(this, FavoriteActivity.class);
        else
            intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is routed to onBackPressed; repeats from a held key go to the
        // base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
