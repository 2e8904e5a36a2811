/*
 * Exercises the all-words, popular-words and favourites screens against the sample content. It
 * covers spinner filters stored in the settings table and restored on reopening, paging on scroll,
 * search that runs on the filter's thread, row controls, selection mode and the intents that leave
 * each screen. setUp starts main, drops its pending starts and resets the stored movie. Screens
 * are then opened through open, which idles the main looper so posted work settles. Expected lists
 * are rebuilt from WordRepository and the database, so the checks follow the content rather than
 * fixed counts.
 */
package ir.elsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.DatabaseManager;
import unnamed.ElsarixUtils;
import unnamed.Word;
import unnamed.WordListAdapter;
import unnamed.WordRecord;
import unnamed.WordRepository;

/**
 * The word lists (all words, popular words, favourites) on the sample content.
 */
@RunWith(RobolectricTestRunner.class)
public class WordListsTest {
    /**
     * Title and id of one movie in the sample content; its spinner entry is found by this title,
     * and the stored id must come out as this number.
     */
    private static final String MOVIE = "The Paper Lantern";
    private static final int MOVIE_ID = 101;

    @Before
    public void setUp() {
        MainActivity main = AppTestSupport.startMain();
        // Each nextStarted call takes one pending start, so the empty loop runs until none remain
        // and later next checks see only the screen's own starts.
        while (AppTestSupport.nextStarted(main) != null) {
            // Drops what the start asked for (a permission request).
        }
        // The settings table's default movie of the all-words list (472033) is not in the sample
        // content; the lists start from all movies.
        ElsarixUtils.updateMovieId(-3, 1);
    }

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    private static void idle() {
        // Advances the main looper by 50 ms of simulated time, running whatever was posted for
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the screen's thread until done holds (the search runs on the filter's thread). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls with a ten-second wall-clock limit; each round runs the main looper so results
        // posted back from the filter's thread get delivered, then sleeps briefly so that thread
        // can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
    }

    private static String stored(String column) {
        DatabaseManager db = MainActivity.database;
        // Takes the given column's value from the first row returned for settings and casts it to
        // String.
        return (String) db.queryStringList("SELECT " + column + " FROM settings",
                db.localConnection, db.localStatement).get(0);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        T activity = AppTestSupport.start(screen, null);
        // Idling right after the start lets the screen's first load of its list finish before the
        // test reads it.
        idle();
        return activity;
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle();
    }

    private static int posIndex(Spinner spinner, String pos) {
        // Finds a part of speech by its label in the spinner's string adapter;
        // ArrayAdapter.getPosition gives -1 when the label is absent.
        return ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(pos);
    }

    private static SearchView search(Toolbar toolbar, int itemId) {
        // Idles first so the toolbar menu holds its items before the search item's action view is
        // looked up.
        idle();
        return (SearchView) toolbar.getMenu().findItem(itemId).getActionView();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter with no recycled view, so its controls run that
        // row's listeners without the list laying out.
        return list.getAdapter().getView(position, null, list);
    }

    private static Intent next(Activity activity, Class<?> screen) {
        // Fails unless something was started and its component is exactly the given screen; it
        // returns the intent so the extras can be checked.
        Intent intent = AppTestSupport.nextStarted(activity);
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static boolean isFavorite(long wordId) {
        // A word counts as a favourite when the favourites table holds it at least once.
        return MainActivity.database.countFavoriteWord(wordId) > 0;
    }

    /** Makes the first n words of all movies favourites, most frequent first. */
    private static void addFavorites(int n) {
        // subList throws if there are fewer than n words in all movies.
        for (Word word : WordRepository.getWords(-3).subList(0, n)) {
            MainActivity.database.insertFavoriteWord(word, 1);
        }
    }

    private static List<Long> ids(List<Word> words) {
        List<Long> ids = new ArrayList<>();
        for (Word word : words) {
            ids.add(word.wordId);
        }
        return ids;
    }

    @Test
    public void allWordsSpinnersFilterAndAreRestored() {
        AllWordsActivity screen = open(AllWordsActivity.class);
        Spinner movies = screen.findViewById(R.id.lv_movie_name);
        Spinner pos = screen.findViewById(R.id.lv_category_name);
        // The movie is selected by title rather than by position, so the check does not depend on
        // the spinner's order.
        select(movies, ((WordListAdapter) movies.getAdapter()).indexOfTitle(MOVIE));
        select(pos, posIndex(pos, "NOUN"));
        // Both filters apply together: every word must be from the movie and a noun, and both
        // choices are written to settings.
        assertEquals(MOVIE_ID, screen.movieId);
        assertFalse(screen.loadedWords.isEmpty());
        for (Word word : screen.allWords) {
            assertEquals(MOVIE_ID, word.movieId);
            assertEquals("NOUN", word.pos);
        }
        assertEquals("NOUN", stored("movies_pos"));
        assertEquals(String.valueOf(MOVIE_ID), stored("movie_id_movies"));

        // Reopening reads the stored choices back, so the same part of speech, the same word count
        // and the same movie title must be selected.
        AllWordsActivity again = open(AllWordsActivity.class);
        assertEquals("NOUN", ((Spinner) again.findViewById(R.id.lv_category_name)).getSelectedItem());
        assertEquals(screen.allWords.size(), again.allWords.size());
        Spinner restoredMovies = again.findViewById(R.id.lv_movie_name);
        assertEquals(((WordListAdapter) restoredMovies.getAdapter()).indexOfTitle(MOVIE),
                restoredMovies.getSelectedItemPosition());

        // The "all" entry of each spinner clears its filter.
        Spinner againPos = again.findViewById(R.id.lv_category_name);
        // Position 0 of each spinner is the all entry: it stores ALL as the part of speech and -3
        // as the movie id, so the list holds every word WordRepository returns for -3.
        select(againPos, 0);
        select(restoredMovies, 0);
        assertEquals("ALL", stored("movies_pos"));
        assertEquals(-3, again.movieId);
        assertEquals(WordRepository.getWords(-3).size(), again.allWords.size());
    }

    @Test
    public void allWordsLoadPagesOf71OnScroll() {
        AllWordsActivity screen = open(AllWordsActivity.class);
        int total = screen.allWords.size();
        // More than 213 words keeps pages one to three full; the fourth page is capped at the
        // total by min.
        assertTrue(total > 3 * 71);
        assertEquals(71, screen.adapter.getCount());
        for (int page = 2; page <= 4; page++) {
            // Selecting the last shown row counts as reaching the end and appends the next page:
            // from 71 rows it goes to 142, then 213, then 284 or the total if that is smaller.
            screen.wordList.setSelection(screen.adapter.getCount() - 1);
            idle();
            assertEquals(Math.min(page * 71, total), screen.adapter.getCount());
        }
    }

    @Test
    public void allWordsSearchFromTwoLettersAndRestore() throws Exception {
        AllWordsActivity screen = open(AllWordsActivity.class);
        Spinner movies = screen.findViewById(R.id.lv_movie_name);
        select(movies, ((WordListAdapter) movies.getAdapter()).indexOfTitle(MOVIE));
        SearchView search = search(screen.findViewById(R.id.toolbar), R.id.lv_search);
        // A single letter starts no search, so the first page of 71 stays.
        search.setQuery("c", false);
        idle();
        assertEquals(71, screen.adapter.getCount());
        search.setQuery("Ca", false);
        // A search puts a new list in visibleItems, so a change of reference shows that its result
        // has arrived.
        await(() -> screen.adapter.visibleItems != screen.adapter.items);
        // Every word of the movie, not only the loaded pages; case is ignored.
        List<Word> expected = new ArrayList<>();
        for (Word word : WordRepository.getWords(MOVIE_ID)) {
            // Expected matches come from every word of the movie, in repository order, compared
            // with the lowercased query.
            if (word.word.contains("ca")) expected.add(word);
        }
        assertEquals(ids(expected), ids(screen.adapter.visibleItems));
        search.setQuery("", false);
        // Clearing the query puts the items list itself back, cut to the first page.
        await(() -> screen.adapter.visibleItems == screen.adapter.items);
        assertEquals(71, screen.adapter.getCount());
    }

    @Test
    public void allWordsRowControls() throws Exception {
        AllWordsActivity screen = open(AllWordsActivity.class);
        // Row 2 is built directly, so its star, play and movie-name controls all act on the word
        // read from the adapter at that position.
        Word word = (Word) screen.adapter.getItem(2);
        View row = row(screen.wordList, 2);

        // The star toggles: the first click adds the favourite and the second removes it.
        row.findViewById(R.id.txtStar).performClick();
        assertTrue(isFavorite(word.wordId));
        row.findViewById(R.id.txtStar).performClick();
        assertFalse(isFavorite(word.wordId));

        // Play looks for the word's mp3 under recentFilesPath; an empty file is created there and
        // registered with ShadowMediaPlayer with a 1000 ms duration and no preparation delay, and
        // the create listener collects each new player.
        File sound = new File(MainActivity.recentFilesPath, word.word + ".mp3");
        assertTrue(sound.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        row.findViewById(R.id.img_play).performClick();
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertEquals(DataSource.toDataSource(sound.getPath()), shadowOf(players.get(0)).getDataSource());

        row.findViewById(R.id.lvto_txtMovieName).performClick();
        Intent movies = next(screen, BasicsActivity.class);
        assertEquals(word.wordId, movies.getLongExtra("WORD_ID", 0));
        assertEquals(-2L, movies.getLongExtra("EXAMPLE_ID", 0));

        // Clicking the row itself opens ExamplesActivity with the word, the unfiltered movie (-3)
        // and part of speech (ALL); BACK_POINT is 1 here and 4 from favourites.
        screen.wordList.performItemClick(row, 2, 2);
        Intent examples = next(screen, ExamplesActivity.class);
        assertEquals(word.word, examples.getStringExtra("WORD"));
        assertEquals(word.wordId, examples.getLongExtra("WORD_ID", 0));
        assertEquals(-3, examples.getIntExtra("MOVIE_ID", 0));
        assertEquals("ALL", examples.getStringExtra("POS"));
        assertEquals(1, examples.getIntExtra("BACK_POINT", 0));
        assertEquals(-1, examples.getIntExtra("LAST_POSISION_IN_LIST", 0));
    }

    @Test
    public void popularWordsFilterPageAndOpen() {
        PopularWordsActivity screen = open(PopularWordsActivity.class);
        // Popular words come in pages of 70 rather than 71; selecting row 69, the last one shown,
        // appends the second page.
        assertEquals(70, screen.adapter.getCount());
        screen.listView.setSelection(69);
        idle();
        assertEquals(140, screen.adapter.getCount());

        Spinner pos = screen.findViewById(R.id.spinnerForTone);
        // This screen keeps its part of speech in its own popular_pos column, apart from the
        // all-words choice.
        select(pos, posIndex(pos, "VERB"));
        assertEquals("VERB", stored("popular_pos"));
        for (Word word : screen.filteredWords) {
            assertEquals("VERB", word.pos);
        }
        PopularWordsActivity again = open(PopularWordsActivity.class);
        assertEquals("VERB", ((Spinner) again.findViewById(R.id.spinnerForTone)).getSelectedItem());
        assertEquals(screen.filteredWords.size(), again.filteredWords.size());

        Word word = (Word) again.adapter.getItem(1);
        // The intent carries the filter in use, VERB, and -3 for all movies.
        again.listView.performItemClick(row(again.listView, 1), 1, 1);
        Intent examples = next(again, ExamplesActivity.class);
        assertEquals(word.wordId, examples.getLongExtra("WORD_ID", 0));
        assertEquals(-3, examples.getIntExtra("MOVIE_ID", 0));
        assertEquals("VERB", examples.getStringExtra("POS"));
        assertEquals(-1, examples.getIntExtra("LAST_POSISION_IN_LIST", 0));
    }

    @Test
    public void popularWordsRowControlsAndSearch() throws Exception {
        PopularWordsActivity screen = open(PopularWordsActivity.class);
        Word word = (Word) screen.adapter.getItem(0);
        View row = row(screen.listView, 0);
        row.findViewById(R.id.ImageViewStar).performClick();
        assertTrue(isFavorite(word.wordId));
        row.findViewById(R.id.ImageViewStar).performClick();
        assertFalse(isFavorite(word.wordId));

        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        File sound = new File(MainActivity.recentFilesPath, word.word + ".mp3");
        assertTrue(sound.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The speaker control plays the word's mp3 through the same file lookup as on the
        // all-words screen.
        row.findViewById(R.id.speaker).performClick();
        assertTrue(players.get(0).isPlaying());

        row.findViewById(R.id.pronunciation).performClick();
        Intent movies = next(screen, BasicsActivity.class);
        assertEquals(word.wordId, movies.getLongExtra("WORD_ID", 0));
        assertEquals(-2L, movies.getLongExtra("EXAMPLE_ID", 0));

        // The search keeps the part of speech chosen and shows the matches' stars.
        Spinner pos = screen.findViewById(R.id.spinnerForTone);
        select(pos, posIndex(pos, "NOUN"));
        List<Word> nouns = new ArrayList<>();
        // The expected matches keep the NOUN filter: nouns from all movies that contain ca; the
        // first is made a favourite after the list was built, so its star must come from the
        // search itself.
        for (Word noun : WordRepository.getWords(-3)) {
            if (noun.pos.contains("NOUN") && noun.word.contains("ca")) nouns.add(noun);
        }
        MainActivity.database.insertFavoriteWord(nouns.get(0), 1);
        SearchView search = search(screen.findViewById(R.id.toolbar), R.id.menu_search_words);
        search.setQuery("CA", false);
        await(() -> screen.adapter.visibleItems != screen.adapter.items);
        assertEquals(ids(nouns), ids(screen.adapter.visibleItems));
        // favorite 1 on the first match shows that the search reads the current favourites,
        // including the one added after the rows were loaded.
        assertEquals(1, screen.adapter.visibleItems.get(0).favorite);
        search.setQuery("", false);
        await(() -> screen.adapter.visibleItems == screen.adapter.items);
    }

    @Test
    public void favoritesFilterPageSearchAndOpen() throws Exception {
        // 100 favourites give one full page of 70 and a second page of 30.
        addFavorites(100);
        FavoriteActivity screen = open(FavoriteActivity.class);
        assertEquals(70, screen.adapter.getCount());
        screen.listView.setSelection(69);
        idle();
        assertEquals(100, screen.adapter.getCount());

        // A movie keeps its favourites of each 70; paging shows each of them once, up to the last.
        Spinner movies = screen.findViewById(R.id.movie_spinner);
        select(movies, ((WordListAdapter) movies.getAdapter()).indexOfTitle("Pip and the Pebble Pirates"));
        // Keeps selecting the last row and idling until a pass adds no rows, at which point shown
        // equals the count and the loop ends.
        for (int shown = 0; shown != screen.adapter.getCount(); idle()) {
            shown = screen.adapter.getCount();
            screen.listView.setSelection(shown - 1);
        }
        List<Long> inMovie = new ArrayList<>();
        for (WordRecord word : screen.displayedWords) {
            // No word may appear twice across the pages, and the total must equal what
            // queryWordsInMovie returns for movie 103.
            assertFalse(inMovie.contains(word.wordId));
            inMovie.add(word.wordId);
        }
        assertEquals(MainActivity.database.queryWordsInMovie(103, null, -1, -1).size(), inMovie.size());

        select(movies, ((WordListAdapter) movies.getAdapter()).indexOfTitle(MOVIE));
        Spinner pos = screen.findViewById(R.id.filter_spinner);
        select(pos, posIndex(pos, "NOUN"));
        // Favourites store their movie and part of speech in their own columns.
        assertEquals(String.valueOf(MOVIE_ID), stored("movie_id_fav"));
        assertEquals("NOUN", stored("favorite_pos"));
        assertFalse(screen.displayedWords.isEmpty());
        for (WordRecord word : screen.displayedWords) {
            assertEquals(MOVIE_ID, word.movieId);
            assertEquals("NOUN", word.pos);
            assertTrue(isFavorite(word.wordId));
        }

        WordRecord first = screen.displayedWords.get(0);
        SearchView search = search(screen.findViewById(R.id.toolbar_favorite), R.id.action_search);
        search.setQuery(first.word, false);
        // The unsearched list here is displayedWords rather than items, so the reference check is
        // made against it.
        await(() -> screen.adapter.visibleItems != screen.adapter.displayedWords);
        boolean found = false;
        for (WordRecord match : screen.adapter.visibleItems) {
            assertTrue(match.word.contains(first.word) && isFavorite(match.wordId));
            // Every match must be a favourite that contains the query, and the first word itself
            // must be among them.
            found |= match.wordId == first.wordId;
        }
        assertTrue(found);
        search.setQuery("", false);
        await(() -> screen.adapter.visibleItems == screen.adapter.displayedWords);

        screen.listView.performItemClick(row(screen.listView, 0), 0, 0);
        Intent examples = next(screen, ExamplesActivity.class);
        assertEquals(first.wordId, examples.getLongExtra("WORD_ID", 0));
        assertEquals(MOVIE_ID, examples.getIntExtra("MOVIE_ID", 0));
        assertEquals("NOUN", examples.getStringExtra("POS"));
        // The movie and part of speech in the intent come from the filters chosen; the favourites
        // screen sends BACK_POINT 4.
        assertEquals(4, examples.getIntExtra("BACK_POINT", 0));
        assertEquals(-1, examples.getIntExtra("LAST_POSISION_IN_LIST", 0));
    }

    @Test
    public void favoritesSelectionRemovesAndEnds() throws Exception {
        addFavorites(5);
        FavoriteActivity screen = open(FavoriteActivity.class);
        ListView list = screen.listView;
        // A long press starts the action mode with row 0 selected; while the mode is active, a
        // plain click selects row 2 instead of opening a screen, which gives 2 selected.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        assertNotNull(screen.mActionMode);
        list.performItemClick(row(list, 2), 2, 2);
        assertNull(AppTestSupport.nextStarted(screen));
        assertEquals("2 selected", screen.mActionMode.getTitle().toString());

        // Clearing both rows ends the mode.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        // Long-pressing row 0 again and clicking row 2 clear both rows, and the empty selection
        // ends the mode.
        list.performItemClick(row(list, 2), 2, 2);
        assertNull(screen.mActionMode);
        assertFalse(screen.actionModeActive);

        // Removed during a search: gone from the matches and after it; the rows then follow the
        // part of speech chosen.
        WordRecord removed = screen.displayedWords.get(1);
        SearchView search = search(screen.findViewById(R.id.toolbar_favorite), R.id.action_search);
        // Searching by the first two letters of the word keeps it among the matches; its index
        // there is found by comparing ids.
        search.setQuery(removed.word.substring(0, 2), false);
        await(() -> screen.adapter.visibleItems != screen.adapter.displayedWords);
        int index = 0;
        while (screen.adapter.visibleItems.get(index).wordId != removed.wordId) {
            index++;
        }
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, index), index, index);
        // The remove action deletes the selected favourite, ends the mode and clears the
        // selection, and the word also drops out of the current matches.
        screen.mActionMode.getMenu().performIdentifierAction(R.id.action_remove_favorites, 0);
        assertNull(screen.mActionMode);
        assertFalse(isFavorite(removed.wordId));
        assertEquals(0, screen.adapter.selectedCount());
        for (WordRecord match : screen.adapter.visibleItems) {
            assertTrue(match.wordId != removed.wordId);
        }
        search.setQuery("", false);
        await(() -> screen.adapter.visibleItems == screen.adapter.displayedWords);
        // Five favourites less the removed one leave four once the search is cleared.
        assertEquals(4, screen.adapter.getCount());
        // The part of speech is taken from a remaining row, so the filter is sure to keep at least
        // one row.
        String pos = screen.displayedWords.get(2).pos;
        Spinner filter = screen.findViewById(R.id.filter_spinner);
        select(filter, posIndex(filter, pos));
        assertTrue(screen.adapter.getCount() > 0);
        for (int i = 0; i < screen.adapter.getCount(); i++) {
            assertEquals(pos, ((WordRecord) screen.adapter.getItem(i)).pos);
        }
    }

    @Test
    public void backGoesToTheScreenLoadCountNames() {
        // loadCount decides where back leads: at 8 both the back key and up on the all-words
        // screen lead to levels, and at 11 up on favourites leads to lessons.
        MainActivity.loadCount = 8;
        AllWordsActivity all = open(AllWordsActivity.class);
        all.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        next(all, LevelsActivity.class);
        AppTestSupport.clickUp(all.findViewById(R.id.toolbar));
        next(all, LevelsActivity.class);

        MainActivity.loadCount = 11;
        FavoriteActivity favorites = open(FavoriteActivity.class);
        AppTestSupport.clickUp(favorites.findViewById(R.id.toolbar_favorite));
        next(favorites, LessonsActivity.class);

        // The popular words screen has no back of its own: it closes, showing the screen below.
        PopularWordsActivity popular = open(PopularWordsActivity.class);
        AppTestSupport.clickUp(popular.findViewById(R.id.toolbar));
        assertTrue(popular.isFinishing());
    }
}
