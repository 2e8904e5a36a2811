/*
 * Builds the lesson list for the saved movie and level page. It counts the distinct words, cuts
 * them into lessons of 10 words grouped five to a tiny of 50, and shows the 20 lessons (200 words)
 * that belong to the page given by settings.level. A header row comes before each tiny. loadCount
 * is set to 11 so FavoriteActivity's back key returns here. The list scrolls to the saved lesson,
 * clicks go to LessonClickListener, and back opens SelectionMovieActivity.
 */
package ir.elsarix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.DatabaseManager;
import unnamed.ElsarixUtils;
import unnamed.LessonAdapter;
import unnamed.LessonBackListener;
import unnamed.LessonClickListener;
import unnamed.LessonItem;
import unnamed.LoggerProvider;
import unnamed.ProgressState;

public class LessonsActivity extends AppCompatActivity {

    /**
     * Level from settings, used as a 1-based page: page p starts at word (p - 1) * 200.
     */
    public int page;
    public int movieId;
    /**
     * Starts as settings.lesson and is then replaced by that lesson's row index in lessonItems, or
     * 0 when no row matches.
     */
    public static int selectedIndex = 0;
    public final ArrayList<LessonItem> lessonItems = new ArrayList<>();
    public Context context;
    public LessonAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ElsarixUtils.startMainActivityIfFirstRun(this)) {
            return;
        }
        MainActivity.loadCount = 11;
        context = this.getBaseContext();
        setContentView(R.layout.activity_lessons);

        ProgressState settings = MainActivity.settings;
        movieId = settings.movieIdEdu;
        page = settings.level;
        selectedIndex = settings.lesson;

        String movieTitle = ElsarixUtils.getMovieTitle(context, movieId);
        if (movieTitle.isEmpty()) {
            LoggerProvider.getLogger("jclient.log").severe("ret is empty in calling getMovieTitle from LessonsActivity");
        }
        Toolbar mToolbar = findViewById(R.id.toolbar_lessons);
        String header = String.format(Locale.US, "%s (%s)", movieTitle, ElsarixUtils.getModeName(context, page));
        getDelegate().setSupportActionBar(mToolbar);
        ActionBar lActionBar = getSupportActionBar();
        assert (lActionBar != null);
        lActionBar.setTitle(header);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mToolbar.setNavigationOnClickListener(new LessonBackListener(LessonsActivity.this));

        final ListView listView1 = findViewById(R.id.list_view);
        adapter = new LessonAdapter(this, lessonItems);
        listView1.setAdapter(adapter);

        // update data source
        int fullTinies;     // full tinies of 50 words
        int restWords;      // words left after the full tinies
        int restLessons;    // full lessons of 10 words among the left words
        int leftoverWords;  // words left after the full lessons
        int blocks4;    // full tinies on this page, at most four
        int tiny;       // lessons of the partial tiny on this page
        int lessons;    // all full lessons
        int wCount;

        DatabaseManager dbManager = MainActivity.database;
        // -3 counts every distinct word that has detail rows; any other id counts the distinct
        // words of that movie.
        if (movieId == -3)
            wCount = dbManager.querySingleInt(String.format(Locale.US, "SELECT COUNT(DISTINCT WD.word_id) FROM words AS W INNER JOIN word_details AS WD on WD.word_id=W.word_id "), dbManager.memoryConnection, dbManager.memoryStatement);
        else
            wCount = dbManager.querySingleInt(String.format(Locale.US, "SELECT COUNT(DISTINCT word_id) FROM word_details " +
                    "WHERE movie_id=%d;", movieId), dbManager.memoryConnection, dbManager.memoryStatement);

        // Example: wCount = 437 gives fullTinies = 8, restWords = 37, restLessons = 3,
        // leftoverWords = 7 and lessons = 43.
        // Page 3 has offset 400 and blocks4 = 0, so tiny = min(5, 43 - 40) = 3. The 7 leftover
        // words add a fourth lesson.
        fullTinies = wCount / 50;
        restWords = wCount % 50;
        restLessons = restWords / 10;
        leftoverWords = restWords % 10;
        lessons = fullTinies * 5 + restLessons;
        int offset = (page -1) * 200;
        // Example: with wCount = 437, page 2 gives blocks4 = min(4, 8 - 4) = 4, so it shows 20
        // lessons and gets neither a partial tiny nor the leftover lesson.
        blocks4 = Math.min(4, fullTinies - 4 * (page -1));
        int lessonCount = blocks4 * 5;
        if (blocks4 < 4) {
            tiny = Math.min(5, lessons - 20 * (page -1) - lessonCount);
            lessonCount += tiny;
        }
        // The partial lesson for the leftover words is added on the last page, the one with fewer
        // than four full tinies.
        if (blocks4 < 4) {
            if (leftoverWords > 0) {
                lessonCount += 1;
            }
        }
        lessonItems.clear();
        if (lessonCount > 0) {
            // The header for tiny 1 (id -2, offset -1) is added only when the page has at least
            // one lesson.
            lessonItems.add(new LessonItem(-2, -1,
                    String.format(Locale.US, "%s %d", context.getString(R.string.tiny), 1), ""));
        }
        for (int i = 1; i < lessonCount +1; i++) {
            // Lesson numbers restart at 1 on each page, and lesson i starts at word 10 * (i - 1) +
            // offset, e.g. lesson 2 on page 3 starts at 410.
            lessonItems.add(new LessonItem(i, 10 * (i-1) + offset,
                    String.format(Locale.US, "%s %d", context.getString(R.string.lesson), i), ""));
            // A header for the next tiny, numbered i / 5 + 1, follows every fifth lesson, except
            // after the last lesson, so no empty header ends the list.
            if ((i % 5 == 0) && (i != lessonCount)) {
                lessonItems.add(new LessonItem(-2, -1,
                        String.format(Locale.US, "%s %d", context.getString(R.string.tiny),  i/5 +1), ""));
            }
        }
        adapter.notifyDataSetChanged();
        // A saved lesson of -1 leaves the list at its top; otherwise the first row whose id equals
        // the saved lesson is found and scrolled to.
        if (MainActivity.settings.lesson != -1) {
            int savedLesson = MainActivity.settings.lesson;
            selectedIndex = 0;
            for (LessonItem item: lessonItems) {
                if (item.id == savedLesson) {
                    selectedIndex = lessonItems.indexOf(item);
                    break;
                }
            }
            listView1.setSelection(selectedIndex);
        }

        listView1.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });


        listView1.setOnItemClickListener(new LessonClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // Back always opens movie selection, whichever screen opened the lessons.
        Intent newIntent = new Intent(context, SelectionMovieActivity.class);
        startActivity(newIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is routed to onBackPressed and consumed; repeated presses get
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
