/*
 * Lists the words of one movie, or of every movie, narrowed to one category, and loads them into
 * the list page by page. filterWords rebuilds allWords from WordRepository, marks favourites and
 * resets the paging state. loadMore then copies the next slice of allWords into loadedWords, which
 * WordAdapter shows. onCreate takes the starting movie and category from MainActivity.settings;
 * after that, the two spinners and the scroll listener drive these calls. The search box hands its
 * text to a WordFilter on the same adapter, and the back key opens a screen chosen by
 * MainActivity.loadCount.
 */
package ir.elsarix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import unnamed.AllWordsNavigationListener;
import unnamed.AudioClickListener;
import unnamed.CryptoUtil;
import unnamed.ElsarixUtils;
import unnamed.LoggerProvider;
import unnamed.MovieClickListener;
import unnamed.MovieCover;
import unnamed.MovieRepository;
import unnamed.StatusClickListener;
import unnamed.WordFilter;
import unnamed.WordItemClickListener;
import unnamed.WordListAdapter;
import unnamed.WordRepository;
import unnamed.Word;

public class AllWordsActivity extends AppCompatActivity {

    /**
     * Every word that passes the current movie and category filter. It is null until filterWords
     * first gets past its early return, and loadMore reads it.
     */
    public List<Word> allWords;
    /**
     * The part of allWords shown so far. The same list object is handed to WordAdapter, so it is
     * cleared and refilled in place, never replaced.
     */
    public List<Word> loadedWords;
    public WordAdapter adapter;
    public ListView wordList;
    public int movieId;
    /**
     * Index in allWords where the next loadMore slice starts; filterWords resets it to 0.
     */
    public int nextIndex = 0;
    /**
     * Scroll mark at the last page load, used to keep loads more than 15 positions apart.
     */
    public int scrollPosition;
    public Context context;
    /**
     * Each flag stays false until its spinner's first selection callback, which is skipped so the
     * preset selection does not refilter the list.
     */
    public boolean categorySpinnerReady = false;
    public boolean movieSpinnerReady = false;
    /**
     * Category text matched against Word.pos, or "ALL" for no category narrowing.
     */
    public String categoryFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a true result, setup stops here and nothing is laid out.
        if (ElsarixUtils.startMainActivityIfFirstRun(this)) {
            return;
        }
        context = getBaseContext();
        setContentView(R.layout.activity_all_words2);
        loadedWords = new ArrayList<>();
        Toolbar toolbar =  findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.all_words_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new AllWordsNavigationListener(this));

        List<MovieCover> movieCovers = MovieRepository.getMovies(1);
        Spinner movieSpinner = findViewById(R.id.lv_movie_name);
        Spinner categorySpinner = findViewById(R.id.lv_category_name);
        ArrayAdapter<String> categoryAdapter = ElsarixUtils.createPosAdapter(this);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setSelection(categoryAdapter.getPosition(MainActivity.settings.moviesPos));
        WordListAdapter movieCoverAdapter = new WordListAdapter(this, movieCovers, -2L, -2L, 1);
        movieSpinner.setAdapter(movieCoverAdapter);
        movieSpinner.setSelection(movieCoverAdapter.indexOfTitle(ElsarixUtils.getMovieTitle(context, MainActivity.settings.movieIdMovies)));
        movieId = MainActivity.settings.movieIdMovies;
        categoryFilter = MainActivity.settings.moviesPos;
        wordList = findViewById(R.id.alw_word_list);
        adapter = new WordAdapter(AllWordsActivity.this, loadedWords);
        wordList.setAdapter(adapter);
        // Fills the list for the preset movie and category before any listener is attached.
        filterWords(movieId, categoryFilter);

        movieSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback comes from the initial selection and only arms the flag.
                if (!movieSpinnerReady) {
                    movieSpinnerReady = true;
                } else {
                    String selection = ((MovieCover) movieSpinner.getSelectedItem()).info.title;
                    // The all-movies entry maps to movieId -3; any other title is looked up in the
                    // database.
                    if (selection.equals(getString(R.string.select_movie_all_movies)))
                        movieId = -3;
                    else{
                        // -2 means that no movie has this title: the previous movie is kept.
                        int found = MainActivity.database.queryBasicByTitle(selection);
                        if (found == -2)
                            LoggerProvider.getLogger("jclient.log").info("There is no such movie file.");
                        else
                            movieId = found;
                    }
                    // Runs even when the lookup found nothing, and then the list is rebuilt for
                    // the unchanged movieId.
                    filterWords(movieId, categoryFilter);
                    ElsarixUtils.updateMovieId(movieId, 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!categorySpinnerReady) {
                    categorySpinnerReady = true;
                } else {
                    String selection = categorySpinner.getSelectedItem().toString();
                    // The localized all-category label maps to the "ALL" marker, which filterWords
                    // treats as no narrowing.
                    if (selection.equals(getString(R.string.all_category)))
                        categoryFilter = "ALL";
                    else
                        categoryFilter = selection;
                    filterWords(movieId, categoryFilter);
                    ElsarixUtils.updatePos(1, categoryFilter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        wordList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // scroll is the index 30 rows above the row just past the last visible one. With
                // 71 rows loaded, firstVisibleItem 60 and visibleItemCount 11, scroll is 41, which
                // equals totalItemCount - 30. The first test passes only once the last loaded row
                // is on screen.
                int scroll = Math.max(firstVisibleItem + visibleItemCount - 30, 0);
                // The second test needs scroll to have moved more than 15 since the last load, so
                // repeated onScroll calls at the bottom do not load again. In the example above,
                // 41 against a starting scrollPosition of 0 passes.
                if (scroll >= totalItemCount - 30 && Math.abs(scrollPosition - scroll) > 15){
                    scrollPosition = scroll;
                    // loadMore returns the total loaded count, not the number just added, so this
                    // holds whenever any words are loaded.
                    if (loadMore() > 0)
                        adapter.notifyDataSetChanged();
                }
            }
        });

        wordList.setOnItemClickListener(new WordItemClickListener(this));
    }

    // Appends the next page of words to the loaded list.
    public final int loadMore() {
        // A page holds up to 71 words, from nextIndex to nextIndex + 71, capped at
        // allWords.size(). With 100 words, successive calls add indices 0–70, then 71–99, then
        // nothing, because start then equals end.
        int start = nextIndex;
        int end = Math.min(nextIndex + 70 + 1, allWords.size());
        loadedWords.addAll(allWords.subList(start, end));
        nextIndex = end;
        // Returns the size of loadedWords after the append, so a call that adds nothing still
        // returns the earlier total.
        return loadedWords.size();
    }

    public final void filterWords(int movieId, String category){
        // movieId -2 or an empty category leaves allWords and the list untouched.
        if (movieId == -2 || category.equals(""))
            return;

        List<Word> filteredWords;
        // Other categories keep a word when its pos contains the category as a substring, so a pos
        // that holds the category inside longer text also matches.
        if (category.equals("ALL"))
            filteredWords = WordRepository.getWords(movieId);
        else {
            filteredWords = new ArrayList<>();
            for (Word word : WordRepository.getWords(movieId))
                if (word.pos.contains(category))
                    filteredWords.add(word);
        }
        // Paging restarts from the top. The loaded list is emptied, both counters return to 0, and
        // the first page is loaded before the adapter is told to redraw.
        allWords = filteredWords;
        MainActivity.database.markFavorites(filteredWords);
        loadedWords.clear();
        nextIndex = 0;
        scrollPosition = 0;
        loadMore();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // loadCount picks the screen to return to. 0 and any unlisted value open MainActivity,
        // while 8, 10, 11, 5 and 9 open the levels, movie selection, lessons, education and
        // announcement screens. AnnouncementActivity sets 9, so back from here returns to it.
        startActivity(MainActivity.loadCount == 0 ?
                new Intent(context, MainActivity.class) :
                MainActivity.loadCount == 8 ?
                        new Intent(context, LevelsActivity.class) :
                        MainActivity.loadCount == 10 ?
                                new Intent(context, SelectionMovieActivity.class) :
                                MainActivity.loadCount == 11 ?
                                        new Intent(context, LessonsActivity.class) :
                                        MainActivity.loadCount == 5 ?
                                                new Intent(context, EducationActivity.class) :
                                                MainActivity.loadCount == 9 ?
                                                        new Intent(context, AnnouncementActivity.class):
                                                        new Intent(context, MainActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search, menu);
        MenuItem searchItem = menu.findItem(R.id.lv_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is not handled here; returning false leaves SearchView's default
                // behaviour in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Filter filter;
                // Filtering runs for an empty query or for two or more characters; a single
                // character is ignored. WordFilter gets the movie and category from
                // MainActivity.settings, not from this activity's movieId and categoryFilter.
                if (newText.length() > 1)
                    filter = new WordFilter(adapter, MainActivity.settings.movieIdMovies, MainActivity.settings.moviesPos);
                else if (newText.isEmpty())
                    filter = new WordFilter(adapter, MainActivity.settings.movieIdMovies, MainActivity.settings.moviesPos);
                else return false;
                filter.filter(newText);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press goes to onBackPressed; repeats from a held key go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)  && (event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds loaded words to list rows. items and visibleItems begin as the same list as
     * loadedWords, and getCount, getItem and getView all read visibleItems, so replacing
     * visibleItems changes what is shown without touching items.
     */
    public class WordAdapter extends BaseAdapter {

        public final Context context;
        public final List<Word> items;
        /**
         * Positions to highlight with playSelColor. Unset positions read false and get a
         * transparent background.
         */
        public final SparseBooleanArray selectedPositions;
        public List<Word> visibleItems;
        public final Animation fadeAnimation;

        public WordAdapter(final Context context, List<Word> items) {
            this.context = context;
            this.items = items;
            visibleItems = items;
            selectedPositions = new SparseBooleanArray();
            // Fades from half opacity to none over 200 ms at a linear rate. REVERSE mode only
            // takes effect if a repeat count is set.
            fadeAnimation = new AlphaAnimation(0.5f, 0.0f);
            fadeAnimation.setDuration(200);
            fadeAnimation.setInterpolator(new LinearInterpolator());
            fadeAnimation.setRepeatMode(Animation.REVERSE);
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public Object getItem(int position) {
            return visibleItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids do not follow a word across refiltering.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final Word word = visibleItems.get(position);
            ViewHolder holder;
            // A new row is inflated, its views are looked up once and the holder is stored in its
            // tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.words_tem, parent, false);
                holder = new ViewHolder();
                holder.wordText = convertView.findViewById(R.id.txtWord);
                holder.posText = convertView.findViewById(R.id.txtTranslate);
                holder.pronunciationText = convertView.findViewById(R.id.lvto_txtMovieName);
                holder.difficultyIcon = convertView.findViewById(R.id.lvto_imgDifficulty);
                holder.statusButton = convertView.findViewById(R.id.txtStar);
                holder.translationText = convertView.findViewById(R.id.txtCount);
                holder.actionIcon = convertView.findViewById(R.id.img_play);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.wordText.setText(word.word);
            holder.posText.setText(word.pos);
            holder.translationText.setText(ElsarixUtils.formatWordList(word.translation));
            // Only the first comma-separated entry of phoneme is decoded and shown.
            String pronunciation = CryptoUtil.decode(MainActivity.phonemeTable, word.phoneme.split(",")[0], 1);
            holder.pronunciationText.setText(pronunciation);

            // Listeners are set on every bind because a recycled row may have shown a different
            // word.
            holder.pronunciationText.setOnClickListener(new MovieClickListener(this, holder, word));
            holder.actionIcon.setOnClickListener(new AudioClickListener(this, holder, word));

            // Levels below 5 get the easy icon, levels above 15 the hard icon, and 5 through 15
            // inclusive the medium icon. So level 15 shows medium and level 16 shows hard.
            if (word.level < 5)
                holder.difficultyIcon.setImageResource(R.drawable.ic_level_easy);
            else if (word.level > 15)
                holder.difficultyIcon.setImageResource(R.drawable.ic_level_hard);
            else
                holder.difficultyIcon.setImageResource(R.drawable.ic_level_medium);

            // Only favorite == 1 shows the important icon; any other value shows the plain one.
            if (word.favorite == 1)
                holder.statusButton.setBackgroundResource(R.drawable.ic_action_important);
            else
                holder.statusButton.setBackgroundResource(R.drawable.ic_action_not_important);
            holder.statusButton.setOnClickListener(new StatusClickListener(word));
            // Set on every bind so that a recycled row that was highlighted goes back to
            // transparent.
            convertView.setBackgroundColor(selectedPositions.get(position) ? context.getResources().getColor(R.color.playSelColor) : Color.TRANSPARENT);
            return convertView;
        }

        /**
         * Caches a row's child views so getView does not call findViewById again for recycled
         * rows.
         */
        public class ViewHolder {
            public TextView wordText;
            public TextView posText;
            public TextView pronunciationText;
            public TextView translationText;
            public ImageView difficultyIcon;
            public ImageView actionIcon;
            public Button statusButton;
        }

    }
}
