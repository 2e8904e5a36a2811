/*
 * Tests the examples screen, the basics screen and the inline video rows against the sample
 * content in the in-memory database. Most tests take the word-movie pair with the most examples
 * from commonWord(). They ask for the screen through ElsarixUtils and build it from the captured
 * intent. Then they check the 50-row pages, the intents the screen starts and the player state
 * kept in WordVideoAdapter. Video and audio files are three-byte files that ShadowMediaPlayer is
 * told how to play.
 */
package ir.elsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import unnamed.ElsarixUtils;
import unnamed.ExampleRecord;
import unnamed.ExtractorMediaSource;
import unnamed.MovieCover;
import unnamed.ReturnInfo;
import unnamed.VideoPlayer;
import unnamed.WordVideoAdapter;

/**
 * The examples screen (pages, scroll, saved position, row tap, back), the movies screen and the
 * inline video of an example row, on the sample content.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamplesScreenTest {

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    /**
     * Runs the SQL on the memory connection and returns each row as strings in column order; JDBC
     * columns are 1-based, hence i + 1.
     */
    private static List<String[]> rows(String sql) throws SQLException {
        List<String[]> rows = new ArrayList<>();
        try (ResultSet set = MainActivity.database.memoryStatement.executeQuery(sql)) {
            int n = set.getMetaData().getColumnCount();
            while (set.next()) {
                String[] row = new String[n];
                for (int i = 0; i < n; i++) {
                    row[i] = set.getString(i + 1);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** word_id, movie_id, word, pos of the word with the most examples in one movie. */
    private static String[] commonWord() throws SQLException {
        // Groups by word and movie and counts distinct examples, so the single top row is the pair
        // with the most examples; a fifth column holds that count.
        return rows("SELECT wd.word_id, wd.movie_id, w.word, w.pos, COUNT(DISTINCT wd.example_id) AS n "
                + "FROM word_details AS wd JOIN words AS w ON w.word_id=wd.word_id "
                + "GROUP BY wd.word_id, wd.movie_id ORDER BY n DESC LIMIT 1").get(0);
    }

    private static ExamplesActivity openExamples(MainActivity main, String[] w, int movieId, String pos,
                                                 int backPoint, int lastPosition) {
        // Only records the start request; its intent is then replayed to build the screen. A
        // lastPosition of -1 is passed where no position is to be restored.
        ElsarixUtils.startExamplesActivity(main, w[2], Long.parseLong(w[0]), 1, movieId, pos, backPoint,
                lastPosition);
        return AppTestSupport.start(ExamplesActivity.class, AppTestSupport.nextStarted(main));
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs whatever became due, such as posted
        // page loads.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    private static Class<?> next(android.app.Activity activity) throws ClassNotFoundException {
        Intent intent = AppTestSupport.nextStarted(activity);
        // Turns the popped intent into the class it names, or null when nothing was started.
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void examplesPageScrollTapAndBack() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        String[] w = commonWord();
        long wordId = Long.parseLong(w[0]);
        int movieId = Integer.parseInt(w[1]);
        // Up to 1000 examples from offset 0 give the total; it must exceed one page of 50.
        int total = MainActivity.database.queryExamples(movieId, wordId, 0, 1000).size();
        assertTrue(total > 50);

        ExamplesActivity ex = openExamples(main, w, movieId, w[3], 1, -1);
        assertEquals(String.format(ex.getString(R.string.all_titles_listener), w[2]),
                ((Toolbar) ex.findViewById(R.id.examplesToolbar)).getTitle().toString());
        // The first page holds exactly 50 rows, each of the chosen movie and word.
        assertEquals(50, ex.items.size());
        for (ExampleRecord item : ex.items) {
            assertEquals(movieId, item.movieId);
            assertEquals(wordId, item.wordId);
        }

        // Selecting row 25 must load a second page, giving min(total, 100) rows: 73 for a total of
        // 73, and 100 for a total of 180.
        ex.listView.setSelection(25);
        idle();
        assertEquals(Math.min(total, 100), ex.items.size());

        ListView list = ex.listView;
        // The adapter builds the row view, which is passed with position and id 3 to fire the item
        // click listener.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        Intent basics = AppTestSupport.nextStarted(ex);
        assertEquals(BasicsActivity.class.getName(), basics.getComponent().getClassName());
        assertEquals(ex.items.get(3).exampleId, basics.getLongExtra("EXAMPLE_ID", 0));
        assertEquals(wordId, basics.getLongExtra("WORD_ID", 0));
        // The basics screen is asked for with the tapped row's example id, the word id and MODE 0.
        assertEquals(0, basics.getIntExtra("MODE", -1));

        // Up goes to AllWordsActivity with backPoint 1. Back goes to FavoriteActivity with
        // backPoint 4, and to MainActivity with backPoint 0.
        AppTestSupport.clickUp(ex.findViewById(R.id.examplesToolbar));
        assertEquals(AllWordsActivity.class, next(ex));
        ex.backPoint = 4;
        ex.onBackPressed();
        assertEquals(FavoriteActivity.class, next(ex));
        ex.backPoint = 0;
        ex.onBackPressed();
        assertEquals(MainActivity.class, next(ex));
    }

    @Test
    public void savedPositionLoadsPagesUpToIt() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        String[] w = commonWord();
        // The saved position is 75, or the last index when there are fewer examples; 60 examples
        // give 59.
        int last = Math.min(75, MainActivity.database.queryExamples(Integer.parseInt(w[1]), Long.parseLong(w[0]), 0, 1000).size() - 1);
        // A phone shows a freshly opened screen in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ExamplesActivity ex = openExamples(main, w, Integer.parseInt(w[1]), w[3], 1, last);
        // Enough pages were loaded to hold the saved row, and the list is scrolled so that the row
        // is visible and not at the top.
        assertTrue(ex.items.size() > last);
        assertTrue(ex.listView.getFirstVisiblePosition() > 0);
        assertTrue(ex.listView.getFirstVisiblePosition() <= last && last <= ex.listView.getLastVisiblePosition());
    }

    @Test
    public void allMoviesByWordAndPosAndNoMovie() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        String[] w = commonWord();
        long wordId = Long.parseLong(w[0]);
        // The expected size is this query's count capped at one page of 50.
        int all = Math.min(50, MainActivity.database.queryExamples(-1000, wordId, 0, 1000).size());

        // Movie -3 with the word's own part of speech gathers examples from every movie; all of
        // them carry the word id.
        ExamplesActivity byPos = openExamples(main, w, -3, w[3], 1, -1);
        assertEquals(all, byPos.items.size());
        for (ExampleRecord item : byPos.items) {
            assertEquals(wordId, item.wordId);
        }
        // ALL as the part of speech gives the same count as the word's own part of speech.
        assertEquals(all, openExamples(main, w, -3, "ALL", 1, -1).items.size());
        // A part of speech the word does not have finds no word, so no examples.
        assertEquals(0, openExamples(main, w, -3, "no-such-pos", 1, -1).items.size());

        // Movie -2 yields no rows and no further pages.
        ExamplesActivity none = openExamples(main, w, -2, w[3], 1, -1);
        assertEquals(0, none.items.size());
        assertFalse(none.canLoadMore);
    }

    @Test
    public void basicsListsMoviesOfWordOrExample() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        String[] w = commonWord();
        // Example id -2 asks for the movies of the word, and the title becomes basic_vocab with
        // the word filled in.
        ElsarixUtils.startBasicsActivity(main, w[2], Long.parseLong(w[0]), -2, 0);
        BasicsActivity byWord = AppTestSupport.start(BasicsActivity.class, AppTestSupport.nextStarted(main));
        assertEquals(String.format(byWord.getString(R.string.basic_vocab), w[2]),
                ((Toolbar) byWord.findViewById(R.id.toolbar)).getTitle().toString());
        Set<String> expected = new HashSet<>();
        for (String[] row : rows("SELECT DISTINCT movie_id FROM word_details WHERE word_id=" + w[0])) {
            expected.add(row[0]);
        }
        Set<String> shown = new HashSet<>();
        // Starting from Float.MAX_VALUE, each rating must be at most the previous one, so covers
        // come highest rated first.
        float rating = Float.MAX_VALUE;
        for (MovieCover cover : byWord.movies) {
            shown.add(String.valueOf(cover.info.movieId));
            assertTrue(cover.info.rating <= rating);
            rating = cover.info.rating;
            assertFalse(cover.genres.isEmpty());
            assertEquals(MainActivity.database.getGenresString(cover.info.movieId), cover.genres);
        }
        // The shown movie ids equal the word's distinct movies in word_details, compared as
        // strings.
        assertEquals(expected, shown);
        ListView list = byWord.findViewById(R.id.lvb_movie_list);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(byWord.movies.get(0).info.title, ((TextView) first.findViewById(R.id.basic_title)).getText().toString());
        assertEquals(byWord.movies.get(0).genres, ((TextView) first.findViewById(R.id.basic_description)).getText().toString());
        // A recycled row whose movie has no cover shows no image, not the last one.
        byWord.movies.get(0).cover = null;
        list.getAdapter().getView(0, first, list);
        assertNull(((BitmapDrawable) ((ImageView) first.findViewById(R.id.basic_thumbnail)).getDrawable()).getBitmap());

        // One example: the movies holding it, each with the times the word is heard there.
        String[] example = rows("SELECT wd.example_id, wd.movie_id FROM word_details AS wd JOIN example_details AS ed "
                + "ON ed.movie_id=wd.movie_id AND ed.example_id=wd.example_id WHERE wd.word_id=" + w[0] + " LIMIT 1").get(0);
        // A real example id switches the screen to the movies that contain that example, under a
        // fixed title.
        ElsarixUtils.startBasicsActivity(main, w[2], Long.parseLong(w[0]), Long.parseLong(example[0]), 0);
        BasicsActivity byExample = AppTestSupport.start(BasicsActivity.class, AppTestSupport.nextStarted(main));
        assertEquals(byExample.getString(R.string.basic_vocab_example_title),
                ((Toolbar) byExample.findViewById(R.id.toolbar)).getTitle().toString());
        // One cover for each distinct movie of the example.
        assertEquals(rows("SELECT DISTINCT movie_id FROM example_details WHERE example_id=" + example[0]).size(),
                byExample.movies.size());
        int index = 0;
        // Finds the cover of the example's own movie, whose row lists the times.
        while (byExample.movies.get(index).info.movieId != Integer.parseInt(example[1])) {
            index++;
        }
        StringBuilder times = new StringBuilder();
        for (String[] row : rows("SELECT DISTINCT occurrence_time FROM example_details WHERE example_id=" + example[0]
                + " AND movie_id=" + example[1] + " ORDER BY occurrence_time")) {
            // Times are seconds shown as h:mm:ss, in ascending order and joined with ", "; 3725
            // seconds gives 1:02:05.
            int t = Integer.parseInt(row[0]);
            times.append(times.length() > 0 ? ", " : "")
                    .append(String.format(Locale.US, "%d:%02d:%02d", t / 3600, t % 3600 / 60, t % 60));
        }
        list = byExample.findViewById(R.id.lvb_movie_list);
        View row = list.getAdapter().getView(index, null, list);
        assertEquals(times.toString(), ((TextView) row.findViewById(R.id.basic_subtitles)).getText().toString());
        AppTestSupport.clickUp(byExample.findViewById(R.id.toolbar));
        // Up on this screen finishes it instead of starting another screen.
        assertTrue(byExample.isFinishing());
    }

    private static MediaPlayer playingAudio(File file) throws Exception {
        // Registers the path as a 1000 ms clip with no preparation delay, so prepare() and start()
        // succeed at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer audio = new MediaPlayer();
        audio.setDataSource(file.getPath());
        audio.prepare();
        audio.start();
        return audio;
    }

    private static File videoFile(String folder, ExampleRecord item) throws Exception {
        // Names the file movieId_exampleId-index.mp4; movie 101, example 42 and index 3 give
        // 101_42-3.mp4.
        File file = new File(folder, String.format(Locale.US, "%d_%d-%d.mp4", item.movieId, item.exampleId, item.index));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /** The holder of the list's row at position (the list shows its top). */
    private static WordVideoAdapter.VideoRowHolder row(ListView list, int position) {
        // getChildAt counts only visible children, so the position is the child index only while
        // the top of the list is shown.
        return (WordVideoAdapter.VideoRowHolder) list.getChildAt(position).getTag();
    }

    private static void finishDownload(WordVideoAdapter adapter) throws Exception {
        // Waits up to 10 s for the download future of the current video, then idles so that its
        // result reaches the views.
        adapter.downloadTasks.get(adapter.currentVideoUrl).get(10, TimeUnit.SECONDS);
        idle();
    }

    @Test
    public void inlineVideoOneRowAtATime() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        // Registered, so no tap in this test is sent to the login screen.
        MainActivity.registered = true;
        String[] w = commonWord();
        ExamplesActivity ex = openExamples(main, w, Integer.parseInt(w[1]), w[3], 1, -1);
        WordVideoAdapter adapter = ex.adapter;
        ListView list = ex.listView;
        WordVideoAdapter.VideoRowHolder h0 = row(list, 0);
        WordVideoAdapter.VideoRowHolder h1 = row(list, 1);
        // Row 0's video waits in the cache folder, row 1's in the recent folder: neither is downloaded.
        File cached = videoFile(MainActivity.cacheDir, adapter.items.get(0));
        File recent1 = videoFile(MainActivity.recentFilesPath, adapter.items.get(1));

        // The tap shows the player and the red pause icon before the file is ready.
        h0.playButton.performClick();
        assertEquals(View.VISIBLE, h0.playerView.getVisibility());
        assertEquals(R.drawable.ic_pause_circle_filled_red_24dp,
                shadowOf(h0.playButton.getBackground()).getCreatedFromResId());
        VideoPlayer first = adapter.videoPlayer;
        // Audio started meanwhile stops once the video is ready to play.
        MediaPlayer audio = playingAudio(recent1);
        // The adapter is handed a playing MediaPlayer; once the video is ready it must stop that
        // player and clear the field.
        adapter.mediaPlayer = audio;
        finishDownload(adapter);
        // The cached file is moved, not copied, into the recent folder, and the player's source is
        // the moved path.
        File moved = new File(MainActivity.recentFilesPath, cached.getName());
        assertFalse(cached.exists());
        assertTrue(moved.exists());
        assertEquals(moved.getPath(), ((ExtractorMediaSource) first.player.source).uri.getPath());
        assertTrue(first.player.playWhenReady);
        assertNull(adapter.mediaPlayer);
        assertFalse(audio.isPlaying());
        assertNull(ShadowToast.getLatestToast());

        // Tapping another row releases the first player and creates a new one, so only one row
        // plays at a time.
        h1.playButton.performClick();
        assertEquals(1, adapter.playingPosition);
        assertTrue(first.released);
        assertNotEquals(first, adapter.videoPlayer);
        finishDownload(adapter);
        assertEquals(recent1.getPath(), ((ExtractorMediaSource) adapter.videoPlayer.player.source).uri.getPath());
        // The rows are bound again: row 0 no longer shows a player, and a tap opens it anew.
        assertEquals(View.INVISIBLE, row(list, 0).playerView.getVisibility());
        // After rebinding, row 0 is tapped again, which opens a new player and releases the second
        // one.
        assertEquals(View.VISIBLE, row(list, 1).playerView.getVisibility());
        VideoPlayer second = adapter.videoPlayer;
        row(list, 0).playButton.performClick();
        assertEquals(0, adapter.playingPosition);
        assertTrue(second.released);
        finishDownload(adapter);

        // Tapping the playing row closes it: the player hides, the icon turns back to the black
        // play icon, and no player or download is left.
        WordVideoAdapter.VideoRowHolder open = row(list, 0);
        open.playButton.performClick();
        assertEquals(View.INVISIBLE, open.playerView.getVisibility());
        assertEquals(R.drawable.ic_play_circle_filled_black_24dp,
                shadowOf(open.playButton.getBackground()).getCreatedFromResId());
        assertNull(adapter.videoPlayer);
        assertTrue(adapter.downloadTasks.isEmpty());
    }

    @Test
    public void unregisteredUserSignsInForGatedVideos() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        // Unregistered: row 2 of this screen needs a login and sends the user there with a
        // ReturnInfo for the way back.
        MainActivity.registered = false;
        String[] w = commonWord();
        // backPoint 4 is opened with so that the ReturnInfo can be checked to carry it.
        ExamplesActivity ex = openExamples(main, w, Integer.parseInt(w[1]), w[3], 4, -1);
        ListView list = ex.listView;
        WordVideoAdapter.VideoRowHolder h2 = (WordVideoAdapter.VideoRowHolder) ex.adapter.getView(2, null, list).getTag();
        h2.playButton.performClick();
        Intent login = AppTestSupport.nextStarted(ex);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        ReturnInfo back = (ReturnInfo) login.getSerializableExtra("EXTRA_RETURN");
        assertEquals(2, back.position);
        assertEquals(7, back.state);
        assertEquals(w[2], back.word);
        assertEquals(Long.parseLong(w[0]), back.wordId);
        assertEquals(4, back.backPoint);
        // Nothing starts playing while the login is asked for.
        assertEquals(View.INVISIBLE, h2.playerView.getVisibility());
        assertNull(ex.adapter.videoPlayer);

        // Free: the first lessons of level 1 in Education, and Examples after 20 attempts.
        videoFile(MainActivity.recentFilesPath, ex.items.get(0));
        // Row 0's video was just put in the recent folder; at level 1 and lesson 2 the education
        // adapter below plays it.
        MainActivity.settings.level = 1;
        MainActivity.settings.lesson = 2;
        // A second adapter over the same rows, built with return state 5. With lesson 2 its row 0
        // plays; with lesson 3 its row 1 asks for a login.
        WordVideoAdapter education = new WordVideoAdapter(ex, ex.items, new ReturnInfo("", -1L, 0, -1, "", -1, 5));
        WordVideoAdapter.VideoRowHolder e0 = (WordVideoAdapter.VideoRowHolder) education.getView(0, null, list).getTag();
        e0.playButton.performClick();
        assertEquals(View.VISIBLE, e0.playerView.getVisibility());
        finishDownload(education);
        MainActivity.settings.lesson = 3;
        WordVideoAdapter.VideoRowHolder e1 = (WordVideoAdapter.VideoRowHolder) education.getView(1, null, list).getTag();
        e1.playButton.performClick();
        assertEquals(View.INVISIBLE, e1.playerView.getVisibility());
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(ex).getComponent().getClassName());

        // Setting the screen's own ReturnInfo to 20 attempts makes the same row 2 that asked for a
        // login now play.
        ex.adapter.returnInfo.attempts = 20;
        videoFile(MainActivity.recentFilesPath, ex.items.get(2));
        // Drains earlier intents, so the null check below covers only this tap.
        while (AppTestSupport.nextStarted(ex) != null) {
            // drop the screens asked for before
        }
        h2.playButton.performClick();
        assertEquals(View.VISIBLE, h2.playerView.getVisibility());
        assertNull(AppTestSupport.nextStarted(ex));
        finishDownload(ex.adapter);
    }
}
