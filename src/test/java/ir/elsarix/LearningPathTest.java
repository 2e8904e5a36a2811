/*
 * Walks the learning path on the sample movies: the level buttons, the movie selection rows and
 * search, the lessons list and the word screen. After each step it checks both
 * MainActivity.settings and the settings row in the local database. lessons() picks a level and
 * saves the movie as a cover tap would, and words() then taps a lesson. Status rows added with
 * insertStatus give a level a movie, lesson and word already in progress. Every test begins with
 * startMain, whose reset clears the previous test's statics, so tearDown only needs to drop Glide.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import unnamed.CryptoUtil;
import unnamed.DatabaseManager;
import unnamed.ElsarixUtils;
import unnamed.LessonItem;
import unnamed.MovieCover;
import unnamed.MovieStatus;
import unnamed.Word;

/**
 * The learning path on the sample content: Levels, movie selection, lessons and the word screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningPathTest {

    @After
    public void tearDown() {
        // Glide is a process-wide singleton, so its state from this test's Application is dropped.
        Glide.tearDown();
    }

    // ---- helpers ----

    private static DatabaseManager db() {
        return MainActivity.database;
    }

    private static int settingsInt(String column) {
        // Reads the one settings row; the column name is spliced into the SQL, and only fixed
        // names are passed.
        return db().querySingleInt("SELECT " + column + " FROM settings", db().localConnection, db().localStatement);
    }

    private static void insertStatus(int movieId, int level, int lesson, int wordNum) {
        MovieStatus status = new MovieStatus();
        status.movieId = movieId;
        status.level = level;
        status.lesson = lesson;
        status.wordNum = wordNum;
        // The test expects 0 back from insertStatus.
        assertEquals(0, db().insertStatus(status));
    }

    /** The class of the screen started last; forgets all started screens. */
    private static String started(Activity activity) {
        // Only the first popped intent is returned; the drain that follows keeps older requests
        // from reaching later checks.
        Intent last = AppTestSupport.nextStarted(activity);
        while (AppTestSupport.nextStarted(activity) != null) {
            // drain older ones
        }
        return last == null ? null : last.getComponent().getClassName();
    }

    private static void idle() {
        // Advances the main looper by 50 ms to run posted UI work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static List<SelectionMovieActivity.Section> rows(SelectionMovieActivity screen) {
        // Reads the adapter's sections directly, so the result reflects a search filter as soon as
        // it is applied.
        return ((SelectionMovieActivity.SectionAdapter) screen.recyclerView.getAdapter()).sections;
    }

    /** Picks the level on the Levels screen, then the movie as a cover tap saves it. */
    private static LessonsActivity lessons(int level, int movieId) {
        LevelsActivity levels = AppTestSupport.start(LevelsActivity.class, null);
        levels.selectLevel(levels, level);
        // Saves the movie the way a cover tap does, before the lessons screen reads it.
        ElsarixUtils.updateMovieId(movieId, 5);
        return AppTestSupport.start(LessonsActivity.class, null);
    }

    private static void tapLesson(LessonsActivity screen, int position) {
        ListView list = screen.findViewById(R.id.list_view);
        // The adapter builds the row view, which is passed with its position as both position and
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static EducationActivity words(int movieId, int lessonPosition) {
        LessonsActivity screen = lessons(1, movieId);
        tapLesson(screen, lessonPosition);
        assertEquals(EducationActivity.class.getName(), started(screen));
        return AppTestSupport.start(EducationActivity.class, null);
    }

    private static void swipe(EducationActivity screen, float fromX, float toX) {
        // A down event and an up event 10 ms apart at the same height; only the horizontal
        // distance changes the outcome.
        screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        screen.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    private static File fileWith(String folder, String name) throws Exception {
        // mkdirs first, because the target folder may not exist yet.
        new File(folder).mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    // ---- Levels ----

    @Test
    public void levelButtonsSaveLevelSyncStatusAndOpenMovieSelection() {
        AppTestSupport.startMain();
        // A level-3 status for movie 102, at lesson 4 and word 6.
        insertStatus(102, 3, 4, 6);
        LevelsActivity levels = AppTestSupport.start(LevelsActivity.class, null);
        int[] buttons = {R.id.btnLevel1, R.id.btnLevel2, R.id.btnLevel3, R.id.btnLevel4};
        // Each button saves level i + 1 to memory and to the row, then opens movie selection; the
        // loop ends on level 4.
        for (int i = 0; i < 4; i++) {
            levels.findViewById(buttons[i]).performClick();
            assertEquals(i + 1, MainActivity.settings.level);
            assertEquals(i + 1, settingsInt("level"));
            assertEquals(SelectionMovieActivity.class.getName(), started(levels));
        }
        // Level 4 has no status: nothing is being learnt there.
        assertEquals(-3, MainActivity.settings.movieIdEdu);
        assertEquals(-1, settingsInt("lesson"));
        // Level 3 has one: settings take its movie, lesson and word.
        levels.findViewById(R.id.btnLevel3).performClick();
        assertEquals(Arrays.asList(102, 4, 6), Arrays.asList(MainActivity.settings.movieIdEdu,
                MainActivity.settings.lesson, MainActivity.settings.wordNum));
        assertEquals(Arrays.asList(102, 4, 6), Arrays.asList(settingsInt("movie_id_edu"),
                settingsInt("lesson"), settingsInt("word_num")));
        // Drops the selection intent from that click.
        started(levels);

        // Back and Up both return to the main screen.
        levels.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(levels));
        AppTestSupport.clickUp(levels.findViewById(R.id.toolbar_levels));
        assertEquals(MainActivity.class.getName(), started(levels));
    }

    // ---- movie selection ----

    @Test
    public void movieSelectionRowsPostersSearchTapsAndBack() {
        AppTestSupport.startMain();
        LevelsActivity levels = AppTestSupport.start(LevelsActivity.class, null);
        // Level 1 is picked and its intent is dropped before the selection screen is built.
        levels.findViewById(R.id.btnLevel1).performClick();
        started(levels);
        SelectionMovieActivity screen = AppTestSupport.start(SelectionMovieActivity.class, null);
        idle();

        // One row per genre group, sorted by group key; single movies under Others.
        List<SelectionMovieActivity.Section> rows = rows(screen);
        assertEquals(Arrays.asList(screen.getString(R.string.select_group_adventure_animation_comedy),
                screen.getString(R.string.select_group_animation_family_fantasy),
                screen.getString(R.string.select_group_others)),
                Arrays.asList(rows.get(0).title, rows.get(1).title, rows.get(2).title));
        assertEquals(3, rows.size());
        assertEquals(Arrays.asList(2, 2, 1), Arrays.asList(rows.get(0).movies.size(),
                rows.get(1).movies.size(), rows.get(2).movies.size()));

        // Posters are decoded from the covers' bytes (24x36 images, fitted to the view).
        RecyclerView firstRow = screen.recyclerView.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.horizontal_list);
        View firstCover = firstRow.findViewHolderForAdapterPosition(0).itemView;
        ImageView poster = firstCover.findViewById(R.id.poster);
        // Posters are decoded asynchronously, so the loop idles and sleeps for up to 10 s until
        // the ImageView gets a drawable.
        long end = System.currentTimeMillis() + 10000;
        while (poster.getDrawable() == null && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(poster.getDrawable() instanceof BitmapDrawable);
        BitmapDrawable bitmap = (BitmapDrawable) poster.getDrawable();
        // The width-to-height ratio must be within 0.05 of 2/3; a 24x36 image gives 0.667.
        assertEquals(2.0 / 3.0, bitmap.getBitmap().getWidth() / (double) bitmap.getBitmap().getHeight(), 0.05);
        assertEquals(rows.get(0).movies.get(0).info.title,
                ((TextView) firstCover.findViewById(R.id.title)).getText().toString());

        // Search: case-insensitive on titles, regrouped by the movie's own genres.
        MovieCover single = rows.get(2).movies.get(0);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The title is upper-cased to check that search ignores case; passing false filters
        // without submitting.
        search.setQuery(single.info.title.toUpperCase(), false);
        List<SelectionMovieActivity.Section> found = rows(screen);
        assertEquals(1, found.size());
        // The single row is named by the category of the movie's own genres, so it is no longer
        // Others.
        assertEquals(ElsarixUtils.getCategoryName(screen, single.genres), found.get(0).title);
        assertEquals(Arrays.asList(single), found.get(0).movies);
        search.setQuery("no such title", false);
        // A query that matches nothing leaves no rows.
        assertEquals(0, rows(screen).size());
        search.setQuery("", false);
        // Clearing the query restores the original sections, as compared by equals.
        assertEquals(rows, rows(screen));

        // A long press tells the movie's whole title and genres; a tap saves it and opens lessons.
        idle();
        RecyclerView row = screen.recyclerView.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.horizontal_list);
        View cover = row.findViewHolderForAdapterPosition(1).itemView;
        MovieCover movie = rows.get(0).movies.get(1);
        // performLongClick returns true when the press was handled. The toast's first TextView
        // holds the title and the trimmed genres on two lines.
        assertTrue(cover.performLongClick());
        Toast toast = ShadowToast.getLatestToast();
        String text = ((TextView) ((LinearLayout) toast.getView()).getChildAt(0)).getText().toString();
        assertEquals(movie.info.title + "\n" + movie.genres.trim(), text);
        // The long press starts no screen.
        assertNull(started(screen));
        // A tap stores the movie as the education movie in memory and in the row, then opens the
        // lessons.
        cover.performClick();
        assertEquals(movie.info.movieId, MainActivity.settings.movieIdEdu);
        assertEquals(movie.info.movieId, settingsInt("movie_id_edu"));
        assertEquals(LessonsActivity.class.getName(), started(screen));

        // Back and Up both return to the Levels screen.
        screen.onBackPressed();
        assertEquals(LevelsActivity.class.getName(), started(screen));
        AppTestSupport.clickUp(screen.findViewById(R.id.toolbar));
        assertEquals(LevelsActivity.class.getName(), started(screen));
    }

    @Test
    public void recentlySeenRowsFollowSettingsAndStatusesOfTheLevel() {
        AppTestSupport.startMain();
        // Two level-1 statuses, for movies 103 and 105, and one level-2 status for movie 101.
        insertStatus(103, 1, 2, 0);
        insertStatus(105, 1, 1, 0);
        insertStatus(101, 2, 1, 0);
        // Picking level 1 loads one of that level's statuses into settings; which one is not
        // fixed, so both are accepted.
        AppTestSupport.start(LevelsActivity.class, null).findViewById(R.id.btnLevel1).performClick();
        int seen = MainActivity.settings.movieIdEdu;
        assertTrue(seen == 103 || seen == 105);

        SelectionMovieActivity screen = AppTestSupport.start(SelectionMovieActivity.class, null);
        List<SelectionMovieActivity.Section> rows = rows(screen);
        // Two recently-seen rows come before the three genre rows. The first holds the current
        // movie alone; the second holds all movies in progress at level 1, but not movie 101 from
        // level 2.
        assertEquals(5, rows.size());
        assertEquals(screen.getString(R.string.recently_seen), rows.get(0).title);
        assertEquals(1, rows.get(0).movies.size());
        assertEquals(seen, rows.get(0).movies.get(0).info.movieId);
        assertEquals(String.format(screen.getString(R.string.recently_seen_level),
                ElsarixUtils.getModeName(screen, 1)), rows.get(1).title);
        HashSet<Integer> ids = new HashSet<>();
        for (MovieCover cover : rows.get(1).movies) {
            ids.add(cover.info.movieId);
        }
        assertEquals(new HashSet<>(Arrays.asList(103, 105)), ids);
    }

    // ---- lessons ----

    @Test
    public void lessonsListSelectsSavedLessonTapSavesAndOpensWordsAndBack() {
        AppTestSupport.startMain();
        // A level-1 status for movie 101, at lesson 7 and word 3.
        insertStatus(101, 1, 7, 3);
        AppTestSupport.start(LevelsActivity.class, null).findViewById(R.id.btnLevel1).performClick();
        LessonsActivity screen = AppTestSupport.start(LessonsActivity.class, null);

        // 814 words, level 1: four tinies of five lessons, ten words each.
        assertEquals(24, screen.lessonItems.size());
        // The title is the movie's title followed by the level name in brackets.
        assertEquals(ElsarixUtils.getMovieTitle(screen, 101) + " (" + ElsarixUtils.getModeName(screen, 1) + ")",
                screen.getSupportActionBar().getTitle().toString());
        // selectedIndex is static. Lesson 7 sits at index 8: Tiny 1 is at 0, lessons 1 to 5 at 1
        // to 5, Tiny 2 at 6, lesson 6 at 7 and lesson 7 at 8.
        LessonItem saved = screen.lessonItems.get(LessonsActivity.selectedIndex);
        assertEquals(8, LessonsActivity.selectedIndex);
        assertEquals(7, saved.id);
        // start is 200 * (level - 1) + 10 * (id - 1), which gives 0 + 60 = 60.
        assertEquals(60, saved.start);

        // A new lesson: a status row from its first word, settings at its start.
        tapLesson(screen, 2);
        // Position 2 is lesson 2, so the tap stores start 10 and word 0 and adds a new status row
        // at level 1.
        assertEquals(EducationActivity.class.getName(), started(screen));
        assertEquals(Arrays.asList(101, 2, 10, 0), Arrays.asList(settingsInt("movie_id_edu"),
                settingsInt("lesson"), settingsInt("lesson_start"), settingsInt("word_num")));
        assertEquals(Arrays.asList(2, 10, 0), Arrays.asList(MainActivity.settings.lesson,
                MainActivity.settings.lessonStart, MainActivity.settings.wordNum));
        MovieStatus status = db().queryStatus(1, 101, 2);
        assertEquals(Arrays.asList(101, 1, 2, 0), Arrays.asList(status.movieId, status.level, status.lesson, status.wordNum));
        // A lesson seen before goes on at its saved word.
        tapLesson(screen, 8);
        // Position 8 is lesson 7, whose status row keeps word 3.
        assertEquals(Arrays.asList(7, 60, 3), Arrays.asList(settingsInt("lesson"), settingsInt("lesson_start"),
                settingsInt("word_num")));
        started(screen);
        // A tiny header opens nothing.
        tapLesson(screen, 6);
        // Position 6 is the Tiny 2 header.
        assertNull(started(screen));

        // Back and Up both return to movie selection.
        screen.onBackPressed();
        assertEquals(SelectionMovieActivity.class.getName(), started(screen));
        AppTestSupport.clickUp(screen.findViewById(R.id.toolbar_lessons));
        assertEquals(SelectionMovieActivity.class.getName(), started(screen));
    }

    @Test
    public void lessonCountsAndTinyHeadersFollowWordCountAndLevel() throws Exception {
        AppTestSupport.startMain();
        // Cut two movies down to 137 and 32 distinct words.
        int[][] cuts = {{102, 137}, {103, 32}};
        // Keeps only each movie's first N word ids, ordered by id, in the in-memory word_details,
        // and deletes the rest of that movie's rows.
        for (int[] cut : cuts) {
            try (PreparedStatement delete = db().memoryConnection.prepareStatement(
                    "DELETE FROM word_details WHERE movie_id=? AND word_id NOT IN (SELECT word_id FROM "
                            + "word_details WHERE movie_id=? GROUP BY word_id ORDER BY word_id LIMIT ?)")) {
                delete.setInt(1, cut[0]);
                delete.setInt(2, cut[0]);
                delete.setInt(3, cut[1]);
                delete.executeUpdate();
            }
        }
        // {movie, level, lessons, headers, start of the last lesson}
        int[][] cases = {
                {101, 2, 20, 4, 390},  // 814 words, page 2: four full tinies
                {102, 1, 14, 3, 130},  // 137 words: 2 tinies, 3 lessons and a short one for the 7 left
                {103, 1, 4, 1, 30},    // 32 words: 3 lessons and a short one for the 2 left
                {102, 2, 0, 0, 0},     // past the last words: empty
        };
        // Each case counts the headers and the lessons numbered 1, 2 and on. Lesson 20 of movie
        // 101 at level 2 starts at 200 * 1 + 10 * 19 = 390.
        for (int[] c : cases) {
            LessonsActivity screen = lessons(c[1], c[0]);
            int lessonCount = 0;
            int headers = 0;
            List<String> titles = new ArrayList<>();
            for (LessonItem item : screen.lessonItems) {
                titles.add(item.title);
                // Id -2 marks a tiny header, which has no start.
                if (item.id == -2) {
                    headers++;
                    assertEquals(-1, item.start);
                } else {
                    assertEquals(++lessonCount, item.id);
                    assertEquals(200 * (c[1] - 1) + 10 * (item.id - 1), item.start);
                }
            }
            // The case array is the failure message, so a failure names its case.
            assertEquals(Arrays.toString(c), c[2], lessonCount);
            assertEquals(Arrays.toString(c), c[3], headers);
            if (c[2] > 0) {
                assertEquals(c[4], screen.lessonItems.get(screen.lessonItems.size() - 1).start);
                // Every non-empty list opens with Tiny 1 and then Lesson 1; with a sixth lesson,
                // the seventh item is Tiny 2.
                assertEquals("Tiny 1", titles.get(0));
                assertEquals("Lesson 1", titles.get(1));
            }
            if (c[2] > 5) {
                assertEquals("Tiny 2", titles.get(6));
            }
        }
        // The short lesson's last word goes back, not on.
        EducationActivity shortLesson = words(103, 4);
        // Position 4 in movie 103's list is lesson 4, which holds the 2 words left over from 32.
        assertEquals(2, shortLesson.words.size());
        // One tap reaches the second and last word, so Previous shows and Next hides.
        shortLesson.nextButton.performClick();
        assertEquals(View.VISIBLE, shortLesson.prevButton.getVisibility());
        assertEquals(View.INVISIBLE, shortLesson.nextButton.getVisibility());
    }

    @Test
    public void upperLevelsOfferTheirMoviesAndOpenThatLevelsWords() {
        AppTestSupport.startMain();
        LevelsActivity levels = AppTestSupport.start(LevelsActivity.class, null);
        // {button, level, movies with 200 * level words}
        int[][] cases = {{R.id.btnLevel2, 2, 2}, {R.id.btnLevel4, 4, 1}};
        for (int[] c : cases) {
            levels.findViewById(c[0]).performClick();
            started(levels);
            SelectionMovieActivity selection = AppTestSupport.start(SelectionMovieActivity.class, null);
            idle();
            // Counts covers across all sections, whatever the grouping is.
            assertEquals(c[2], rows(selection).stream().mapToInt(section -> section.movies.size()).sum());
            RecyclerView row = selection.recyclerView.findViewHolderForAdapterPosition(0)
                    .itemView.findViewById(R.id.horizontal_list);
            // A tap on the first cover of the first row saves that movie for education.
            row.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertEquals(LessonsActivity.class.getName(), started(selection));
            // Position 1 is lesson 1 of the level.
            tapLesson(AppTestSupport.start(LessonsActivity.class, null), 1);
            EducationActivity screen = AppTestSupport.start(EducationActivity.class, null);
            // The ten ranked words start at offset 200 * (level - 1): 200 for level 2 and 600 for
            // level 4.
            List<Word> expected = db().queryRankedWords(MainActivity.settings.movieIdEdu, 200 * (c[1] - 1), 10, 1);
            for (int i = 0; i < 10; i++) {
                assertEquals(expected.get(i).wordId, screen.words.get(i).wordId);
            }
        }
    }

    // ---- word screen ----

    @Test
    public void wordScreenShowsLessonWordsOpensHelpAndMoviesAndSavesWordOnBack() {
        AppTestSupport.startMain();
        EducationActivity screen = words(101, 1);

        // Lesson 1 of level 1 shows the ten top-ranked words, from offset 0.
        List<Word> expected = db().queryRankedWords(101, 0, 10, 1);
        assertEquals(10, screen.words.size());
        for (int i = 0; i < 10; i++) {
            assertEquals(expected.get(i).wordId, screen.words.get(i).wordId);
        }
        Word first = screen.words.get(0);
        assertEquals(first.word, screen.wordView.getText().toString());
        assertEquals(first.pos, screen.posView.getText().toString());
        // The translation is passed through formatWordList before it is shown.
        String translation = ElsarixUtils.formatWordList(first.translation);
        assertFalse(translation.isEmpty());
        assertEquals(translation, screen.translationView.getText().toString());
        // The pronunciation shown is the first comma-separated phoneme code, decoded with the
        // phoneme table.
        String ipa = CryptoUtil.decode(MainActivity.phonemeTable, first.phoneme.split(",")[0], 1);
        assertFalse(ipa.isEmpty());
        assertEquals(ipa, screen.sentenceView.getText().toString());
        // The counter shows the 1-based word number in brackets.
        assertEquals("(1)", screen.counterView.getText().toString());

        // The pronunciation opens the sound-code help; the picture, the movies with the word.
        screen.sentenceView.performClick();
        assertEquals(ProHelpActivity.class.getName(), started(screen));
        // The picture asks for BasicsActivity with EXAMPLE_ID -2, which lists the movies of the
        // word.
        screen.pictureView.performClick();
        Intent movies = AppTestSupport.nextStarted(screen);
        assertEquals(BasicsActivity.class.getName(), movies.getComponent().getClassName());
        assertEquals(first.word, movies.getStringExtra("WORD"));
        assertEquals(first.wordId, movies.getLongExtra("WORD_ID", 0));
        assertEquals(-2L, movies.getLongExtra("EXAMPLE_ID", 0));

        // Three taps reach index 3. Back saves it as word_num, both in the settings row and in the
        // level-1 status of movie 101, lesson 1.
        screen.nextButton.performClick();
        screen.nextButton.performClick();
        screen.nextButton.performClick();
        assertEquals(screen.words.get(3).word, screen.wordView.getText().toString());
        screen.onBackPressed();
        assertEquals(LessonsActivity.class.getName(), started(screen));
        assertEquals(3, settingsInt("word_num"));
        assertEquals(3, db().queryStatus(1, 101, 1).wordNum);
        // The screen is still alive after Back; one step back and then Up saves 2.
        screen.prevButton.performClick();
        AppTestSupport.clickUp(screen.findViewById(R.id.toolbar));
        assertEquals(LessonsActivity.class.getName(), started(screen));
        assertEquals(2, settingsInt("word_num"));
    }

    @Test
    public void wordButtonsSwipesAndProgressStopAtTheEndsOfALesson() {
        AppTestSupport.startMain();
        EducationActivity screen = words(101, 1);
        int full = R.drawable.icon_full_square;
        // First word: no way back.
        assertEquals(View.INVISIBLE, screen.prevButton.getVisibility());
        // At index 0, neither a Previous tap nor a swipe from x 400 to 100 moves the index.
        assertEquals(View.VISIBLE, screen.nextButton.getVisibility());
        screen.prevButton.performClick();
        swipe(screen, 400, 100);
        assertEquals(0, screen.currentIndex);

        // A Next tap and a swipe from 100 to 400 reach index 2, which settings.wordNum holds at
        // once.
        screen.nextButton.performClick();
        swipe(screen, 100, 400);
        assertEquals(2, screen.currentIndex);
        assertEquals(2, MainActivity.settings.wordNum);
        assertEquals(View.VISIBLE, screen.prevButton.getVisibility());
        assertEquals(View.VISIBLE, screen.nextButton.getVisibility());
        // There are ten squares, one per word, and those up to the current index are full.
        assertEquals(10, screen.progressContainer.getChildCount());
        for (int i = 0; i < 10; i++) {
            ImageView square = (ImageView) screen.progressContainer.getChildAt(i);
            assertEquals("square " + i, i <= 2 ? full : R.drawable.icon_empty_square,
                    shadowOf(square.getDrawable()).getCreatedFromResId());
        }
        swipe(screen, 400, 100);
        assertEquals(1, screen.currentIndex);
        // A 100-pixel move is ignored, while the 300-pixel swipes above do count.
        swipe(screen, 200, 300);  // too short to count
        assertEquals(1, screen.currentIndex);

        // Last word: no way on, by button or swipe.
        for (int i = 0; i < 10; i++) {
            screen.nextButton.performClick();
        }
        // Ten more taps from index 1 stop at 9, and a forward swipe does not go past it either.
        swipe(screen, 100, 400);
        assertEquals(9, screen.currentIndex);
        assertEquals("(10)", screen.counterView.getText().toString());
        assertEquals(View.VISIBLE, screen.prevButton.getVisibility());
        assertEquals(View.INVISIBLE, screen.nextButton.getVisibility());
        // Stepping back from the last word shows Next again.
        screen.prevButton.performClick();
        assertEquals(8, screen.currentIndex);
        assertEquals(View.VISIBLE, screen.nextButton.getVisibility());
    }

    @Test
    public void examplesLoadInPagesOfFifty() {
        AppTestSupport.startMain();
        // The sample's most common word in movie 103, placed as the lesson's current word.
        int wordId = (Integer) db().queryIntList("SELECT word_id FROM word_details WHERE movie_id=103 "
                + "GROUP BY word_id ORDER BY COUNT(DISTINCT example_id) DESC LIMIT 1",
                db().memoryConnection, db().memoryStatement).get(0);
        int total = db().querySingleInt("SELECT COUNT(DISTINCT example_id) FROM word_details WHERE movie_id=103 "
                + "AND word_id=" + wordId, db().memoryConnection, db().memoryStatement);
        // More than one page of 50 examples, but at most three pages.
        assertTrue(total > 50 && total <= 150);
        List<Word> ranked = db().queryRankedWords(103, 0, 1000, 1);
        int rank = 0;
        // Finds the word's rank among movie 103's ranked words.
        while (ranked.get(rank).wordId != wordId) {
            rank++;
        }
        // Opens the lessons for movie 103 at level 1 before the lesson fields are set by hand.
        lessons(1, 103);
        // Places the word in its lesson: rank 23 gives lessonStart 20 and wordNum 3.
        MainActivity.settings.lessonStart = rank / 10 * 10;
        MainActivity.settings.wordNum = rank % 10;

        EducationActivity screen = AppTestSupport.start(EducationActivity.class, null);
        // The screen opens on the placed word and loads its first page of 50.
        assertEquals(wordId, screen.wordId);
        assertEquals(50, screen.items.size());
        assertEquals(50, screen.loadedCount);
        int pages = 1;
        // appendItems returns how many rows it added and is called until it adds none. With 73
        // examples it adds 23 once, so pages is 2, which equals (73 + 49) / 50.
        for (int page; (page = screen.appendItems(screen.loadedCount, wordId)) > 0; pages++) {
            assertTrue(page <= 50);
        }
        assertEquals((total + 49) / 50, pages);
        assertEquals(total, screen.items.size());
        assertEquals(total, screen.loadedCount);

        // A saved list position loads pages until it is reached.
        Intent intent = new Intent(screen, EducationActivity.class).putExtra("LAST_POSISION_IN_LIST", 60);
        // A saved position of 60 loads two pages, or every example when there are fewer than 100.
        screen = AppTestSupport.start(EducationActivity.class, intent);
        assertEquals(Math.min(total, 100), screen.items.size());
    }

    @Test
    public void audioButtonPlaysARecentOrCachedFileOrTellsItCannot() throws Exception {
        AppTestSupport.startMain();
        EducationActivity screen = words(101, 1);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of every MediaPlayer created from here on; the last one recorded is
        // the button's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        String word = screen.words.get(0).word;
        File recent = new File(MainActivity.recentFilesPath, word + ".mp3");
        // Only the recent path of the first word is registered, as a 500 ms clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recent.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));

        fileWith(MainActivity.recentFilesPath, word + ".mp3");
        // A file already in the recent folder is played from there.
        screen.audioButton.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        assertEquals(DataSource.toDataSource(recent.getPath()), players.get(players.size() - 1).getDataSource());

        // From the cache folder: moved into the recent folder, then played.
        assertTrue(recent.delete());
        // With the recent copy gone, the cached copy is moved to the registered recent path and
        // plays.
        File cached = fileWith(MainActivity.cacheDir, word + ".mp3");
        screen.audioButton.performClick();
        assertFalse(cached.exists());
        assertTrue(recent.exists());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        assertNull(ShadowToast.getLatestToast());

        // A file the player cannot take: a toast.
        screen.nextButton.performClick();
        // The second word's file exists but its path was never registered, so playing fails with
        // the file-not-found toast.
        fileWith(MainActivity.recentFilesPath, screen.words.get(1).word + ".mp3");
        screen.audioButton.performClick();
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        assertEquals(screen.getString(R.string.word_errors_file_not_found),
                ((TextView) ((LinearLayout) toast.getView()).getChildAt(0)).getText().toString());
    }
}
