/*
 * Shows one word of a lesson at a time with a paged list of example records for it, and saves the
 * reached word position to the database on leaving. onCreate loads the lesson's ranked words from
 * the shared MainActivity.database, starting at settings.lessonStart, and shows the word at
 * settings.wordNum. showWord refreshes the labels, the buttons and the progress squares, then
 * reloads the examples through appendItems. Buttons and horizontal swipes change currentIndex and
 * MainActivity.settings.wordNum together, so the two stay in step. Further pages of 50 examples
 * are appended as the list scrolls down; loadedCount tracks how many are loaded for the current
 * wordId.
 */
package ir.elsarix;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.ReturnInfo;
import unnamed.ElsarixUtils;
import unnamed.NextWordListener;
import unnamed.PlayAudioListener;
import unnamed.PictureClickListener;
import unnamed.ToolbarNavigationListener;
import unnamed.PreviousWordListener;
import unnamed.SentenceClickListener;
import unnamed.CryptoUtil;
import unnamed.DatabaseManager;
import unnamed.ExampleRecord;
import unnamed.WordVideoAdapter;
import unnamed.LoggerProvider;
import unnamed.ProgressState;
import unnamed.Word;

/**
 * Educational activity with selected word data.
 *
 * Allows to play audio files, navigate between all words and learn using examples.
 */
public class EducationActivity extends AppCompatActivity {
    /**
     * Compared with settings.wordNum in showWord: index 0 is the first word, so the previous
     * button is hidden there.
     */
    public static final int DEFAULT_VALUE = 0;
    public Context appContext;
    /**
     * Copied from settings.movieIdEdu at creation and used by appendItems as the movie filter
     * unless the mode is -3.
     */
    public int movieId;
    /**
     * List position taken from the intent, -1 when absent; when set, showWord loads pages until
     * the list can reach it and then selects it.
     */
    public int lastPosition;

    public WordVideoAdapter adapter;
    public ListView listView;
    /**
     * Number of examples loaded for the current word; showWord resets it to 0 and appendItems
     * advances it, using it both as the next query offset and as the insertion index.
     */
    public int loadedCount;

    public View rootView;
    public TextView wordView, posView, sentenceView, translationView;
    public Button prevButton, nextButton, audioButton;
    public TextView counterView;
    public ImageView pictureView;
    public LinearLayout progressContainer;
    public Animation fadeAnimation;

    /**
     * Backing list of the adapter; after changing it, adapter.notifyDataSetChanged must be called
     * before the list shows the change.
     */
    public final ArrayList<ExampleRecord> items = new ArrayList<>();
    public final ArrayList<Word> words = new ArrayList<>();
    /**
     * Index into words, always written back to settings.wordNum when it changes.
     */
    public int currentIndex;
    /**
     * Set only by setContentVisible; while false, onTouchEvent consumes touches without
     * navigating.
     */
    public boolean swipeEnabled = false;
    /**
     * X position recorded at ACTION_DOWN and compared with the ACTION_UP position to detect a
     * swipe.
     */
    public float touchStartX;
    /**
     * Id of the shown word, read by the scroll listener to fetch further example pages for it.
     */
    public long wordId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the helper has started the main activity, none of the setup below runs.
        if (ElsarixUtils.startMainActivityIfFirstRun(this))
            return;

        MainActivity.loadCount = 5;
        appContext = getBaseContext();
        setContentView(R.layout.activity_education);

        // Kept so setContentVisible can find views that have no field of their own.
        rootView = getWindow().getDecorView().getRootView();

        movieId = MainActivity.settings.movieIdEdu;

        Intent intent = getIntent();

        lastPosition = intent.getIntExtra("LAST_POSISION_IN_LIST", -1);

        Toolbar toolbar = findViewById(R.id.toolbar);
        String title = ElsarixUtils.getMovieTitle(appContext, movieId);

        getDelegate().setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new ToolbarNavigationListener(this));

        wordView = findViewById(R.id.textViewWord);
        posView = findViewById(R.id.textViewPos);
        sentenceView = findViewById(R.id.textViewSentences);
        pictureView = findViewById(R.id.imageViewPicture);
        audioButton = findViewById(R.id.buttonAudio);
        translationView = findViewById(R.id.textViewTranslation);
        prevButton = findViewById(R.id.buttonPrev);
        nextButton = findViewById(R.id.buttonNext);
        counterView = findViewById(R.id.textViewCount_val);
        progressContainer = findViewById(R.id.progressZone);

        // Fade_out animation
        fadeAnimation = new AlphaAnimation(0.5f, 0.0f);
        fadeAnimation.setDuration(200);
        fadeAnimation.setInterpolator(new LinearInterpolator());
        fadeAnimation.setRepeatMode(Animation.REVERSE);

        // Setup adapter for list of examples
        listView = findViewById(R.id.list);
        // The adapter reads items directly, so the list is filled later by appendItems rather than
        // here.
        adapter = new WordVideoAdapter(this, items, new ReturnInfo("", -1L, 0, -1, "", -1, 5));
        listView.setAdapter(adapter);

        // Load word list
        words.clear();
        // Mode -3 passes null as the movie filter; otherwise the movie id from settings is used.
        // Both request a count of 10, the lesson size that renderProgress and the button logic in
        // showWord also assume.
        if(MainActivity.settings.movieIdEdu == -3) {
            words.addAll(MainActivity.database.queryRankedWords(null, MainActivity.settings.lessonStart,
                    10, 1));
        }
        else {
            words.addAll(MainActivity.database.queryRankedWords(MainActivity.settings.movieIdEdu, MainActivity.settings.lessonStart,
                    10, 1));
        }

        // With no words, the content is hidden and swiping stays off; no word is shown.
        if (words.size() == 0) {
            setContentVisible(false);
        }
        else {
            // Words go through markFavorites before display; showWord reads word.favorite to
            // colour the audio button.
            MainActivity.database.markFavorites(words);
            // Resumes at the saved word number, which must be below words.size() for the lookup to
            // succeed.
            currentIndex = MainActivity.settings.wordNum;
            showWord(words.get(currentIndex));
        }

        // Loads the next page only while scrolling down and only when the last visible row is
        // exactly 30 before the end of the loaded rows; e.g. with 50 loaded, it fires when row 20
        // is the last visible.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int previousFirstVisible;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (previousFirstVisible < firstVisibleItem) {
                    if (listView.getLastVisiblePosition() == loadedCount - 30) {
                        int n = appendItems(loadedCount, wordId);
                        // Nothing was added, so there is nothing to refresh.
                        if (n <= 0)
                            return;
                        adapter.notifyDataSetChanged();
                    }
                }
                // Remembered so the next callback can tell whether the list moved down.
                previousFirstVisible = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        prevButton.setOnClickListener(new PreviousWordListener(this));
        nextButton.setOnClickListener(new NextWordListener(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchEvent) {
        if (!swipeEnabled)
            return true;

        // A swipe is a horizontal move of more than 150 px between down and up; e.g. down at x=100
        // and up at x=300 gives 200, and because the end lies to the right, the next word is shown
        // if one exists.
        switch (touchEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = touchEvent.getX();
                break;
            case MotionEvent.ACTION_UP:
                float touchEndX = touchEvent.getX();
                if (Math.abs(touchEndX - touchStartX) > 150) {
                    if (touchEndX > touchStartX) {
                        // Stops at the last loaded word; the else branch stops at index 0.
                        if (words.size() - 1 > currentIndex) {
                            MainActivity.settings.wordNum = ++currentIndex;
                            showWord(words.get(currentIndex));
                        }
                    }
                    else {
                        if (currentIndex > 0) {
                            MainActivity.settings.wordNum = --currentIndex;
                            showWord(words.get(currentIndex));
                        }
                    }
                }
                break;
        }

        // Reached only when swiping is enabled; when it is disabled, true was returned early and
        // the base class never sees the event.
        return super.onTouchEvent(touchEvent);
    }

    /**
     * Display the contents of the selected word.
     *
     * @param word word to display
     */
    public final void showWord(Word word) {
        // Also turns swiping back on, so showing a word always leaves the content visible.
        setContentVisible(true);

        // Index 0 shows only next; an index that is neither the tenth nor the last loaded shows
        // both; anything else is the end, so next is hidden. E.g. with 7 words and wordNum 6, 6+1
        // equals the size, so only previous stays.
        if (MainActivity.settings.wordNum == DEFAULT_VALUE) {
            setButtonState(prevButton, false);
            setButtonState(nextButton, true);
        }
        else if (MainActivity.settings.wordNum + 1 != 10
                         && MainActivity.settings.wordNum + 1 != words.size()) {
            // A negative wordNum would fall through here and leave both buttons as they were.
            if (MainActivity.settings.wordNum >= 1) {
                setButtonState(prevButton, true);
                setButtonState(nextButton, true);
            }
        }
        else {
            setButtonState(prevButton, true);
            setButtonState(nextButton, false);
        }

        // The counter is one-based, so wordNum 0 shows "(1)".
        counterView.setText(
                String.format(Locale.US, "(%d)", MainActivity.settings.wordNum + 1));
        renderProgress();
        wordView.setText(word.word);
        posView.setText(word.pos);
        String text = ElsarixUtils.formatWordList(word.translation);
        translationView.setText(text);
        // The phoneme field is comma-separated; only its first part is passed to CryptoUtil.decode
        // with MainActivity.phonemeTable, and the result is shown in sentenceView.
        String[] phonemes = word.phoneme.split(",");
        text = CryptoUtil.decode(MainActivity.phonemeTable, phonemes[0], 1);
        sentenceView.setText(text);
        sentenceView.setOnClickListener(new SentenceClickListener(this, word));
        pictureView.setOnClickListener(new PictureClickListener(this, word));
        // A favorite value of exactly 1 gives the red button; any other value gives the blue one.
        if (word.favorite == 1)
            audioButton.setBackgroundResource(R.drawable.audio_button_red);
        else
            audioButton.setBackgroundResource(R.drawable.audio_button_blue);
        audioButton.setOnClickListener(new PlayAudioListener(word));
        // Stored so the scroll listener keeps loading pages for this word.
        wordId = word.wordId;
        // Reset first, so the first page is requested from offset 0 and inserted at the front of
        // the cleared list.
        loadedCount = 0;
        // Playback and the selected and playing positions refer to the previous word's rows, so
        // they are cleared before items is emptied.
        adapter.stopPlayback();
        adapter.selectedPosition = adapter.playingPosition = -1;
        long wid = wordId;
        items.clear();
        if (listView != null)
            listView.smoothScrollToPosition(0);
        appendItems(loadedCount, wid);
        if (items.size() > 0) {
            if (lastPosition != -1) { // go to specific position
                // E.g. lastPosition 120 with pages of 50: the size goes to 50, 100, 150 and the
                // loop stops; it also stops early when a query adds nothing.
                while (items.size() < lastPosition) { // load until we get to position
                    if (appendItems(loadedCount, wid) <= 0)
                        break;
                }
                adapter.notifyDataSetChanged();
                listView.setSelection(lastPosition);
            }
            else
                adapter.notifyDataSetChanged();
        }
        else
            adapter.notifyDataSetChanged();
    }

    /**
     * Draw one square per word of the lesson, filled up to the current word.
     */
    public final void renderProgress() {
        // Removes the old squares so repeated calls, such as on rotation, do not stack them.
        progressContainer.removeAllViews();
        // Ten equal columns across the screen; e.g. 1080 px wide gives 108 px per square.
        int squareWidth = getResources().getDisplayMetrics().widthPixels / 10;
        for (int i = 0; i < 10; i++) {
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    squareWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Squares up to and including wordNum are full; e.g. wordNum 2 fills the first three.
            iv.setImageResource((i <= MainActivity.settings.wordNum)
                                        ? R.drawable.icon_full_square : R.drawable.icon_empty_square);
            // The fixed height from the dimension resource replaces the WRAP_CONTENT height given
            // above.
            lp.height = getResources().getDimensionPixelSize(R.dimen.progress_bar_image_size);
            progressContainer.addView(iv, lp);
        }
    }

    @Override
    public void onBackPressed() {
        ProgressState state = MainActivity.settings;

        // Copied into locals for the second update; the first update reads the same values from
        // state directly.
        int movieIdEdu = state.movieIdEdu;
        int level = state.level;
        int lesson = state.lesson;
        int wordNum = state.wordNum;

        DatabaseManager database = MainActivity.database;
        Locale locale = Locale.US;
        // Saves wordNum in the settings row for this movie, level and lesson. modify_time is the
        // current Unix time in milliseconds: julianday minus 2440587.5, the Julian day of the Unix
        // epoch, times 86400000 ms per day. A nonzero result is logged as a failure.
        if (database.executeUpdate(String.format(locale,
                "UPDATE settings SET word_num=%d, modify_time=CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER) WHERE movie_id_edu=%d AND level=%d AND lesson=%d;",
                state.wordNum, state.movieIdEdu, state.level, state.lesson),
                database.localConnection, database.localStatement) != 0)
            LoggerProvider.getLogger("jclient.log").severe(
                    "Cannot update status lesson&wordNum by calling updateStatus from updateSettingsWordCount");

        database = MainActivity.database;
        // Writes the same word number to the matching status row and stamps both seen_time and
        // modify_time with the current time in milliseconds.
        if (database.executeUpdate(String.format(locale,
                "UPDATE status SET word_num=%d, seen_time=CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER), modify_time=CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER) WHERE movie_id=%d AND level=%d AND lesson=%d;",
                wordNum, movieIdEdu, level, lesson),
                database.localConnection, database.localStatement) != 0)
            LoggerProvider.getLogger("jclient.log").severe(
                    "Cannot update status lesson&wordNum by calling updateStatus from updateStatus");

        if(adapter != null)
            adapter.stopPlayback();

        // super.onBackPressed is not called; leaving this screen is done by starting
        // LessonsActivity.
        Intent i = new Intent(appContext, LessonsActivity.class);
        startActivity(i);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event goes through onBackPressed, so progress is saved before
        // leaving; repeats from a held key go to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The square width depends on the screen width, so the bar is redrawn when the orientation
        // changes.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                    || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            renderProgress();
    }

    /**
     * Toggle active state for the provided button
     * @param state   new state
     */
    public final void setButtonState(Button button, boolean state) {
        button.setEnabled(state);
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // it is hidden.
        button.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Toggle visibility of elements depending on whether there are words to display.
     * @param state   whether to show the content
     */
    public final void setContentVisible(boolean state) {
        // These views are looked up through rootView on each call instead of being kept in fields.
        LinearLayout countZone = rootView.findViewById(R.id.countZone);
        TextView lesson = rootView.findViewById(R.id.textViewLesson);
        LinearLayout linoss = rootView.findViewById(R.id.linoss);
        LinearLayout block3_hair = rootView.findViewById(R.id.block3_hair);

        if (state) {
            listView.setVisibility(View.VISIBLE);
            countZone.setVisibility(View.VISIBLE);
            lesson.setVisibility(View.VISIBLE);
            linoss.setVisibility(View.VISIBLE);
            block3_hair.setVisibility(View.VISIBLE);
            swipeEnabled = true;
        }
        else {
            listView.setVisibility(View.INVISIBLE);
            countZone.setVisibility(View.INVISIBLE);
            lesson.setVisibility(View.INVISIBLE);
            linoss.setVisibility(View.INVISIBLE);
            block3_hair.setVisibility(View.INVISIBLE);
            swipeEnabled = false;
        }
    }

    /**
     * Load the next page of examples for the word and append them to the list.
     * @return number of examples added
     */
    public final int appendItems(int offset, long wid) {
        // Mode -3 queries with movie id -1000, otherwise with the movieId field; each call asks
        // for up to 50 examples starting at offset.
        ArrayList<ExampleRecord> examples = new ArrayList<>();
        int result;

        if (MainActivity.settings.movieIdEdu == -3) {
            examples.addAll(MainActivity.database.queryExamples(
                    -1000, wid, offset, 50));
        }
        else {
            examples.addAll(MainActivity.database.queryExamples(movieId, wid, offset,
                                                                50));
        }

        // Inserting at loadedCount places the page at the end as long as items has only been
        // filled through this method since showWord cleared it. Returns 0 when no rows came back,
        // which callers use to stop loading.
        if ((result = examples.size()) > 0) {
            int start = loadedCount;
            loadedCount += result;
            items.addAll(start, examples);
        }

        return result;
    }
}
