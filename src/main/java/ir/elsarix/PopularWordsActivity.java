/*
 * Shows the repository's words, filtered by part of speech, in a ListView that pages in 70 words
 * at a time as the user nears the end. applyFilter rebuilds filteredWords from WordRepository and
 * restarts paging. loadMore copies the next slice into displayedWords, which the adapter reads,
 * and the scroll listener calls loadMore again near the bottom. The spinner picks the filter and
 * the search box hands the adapter to WordFilter. filteredWords, displayedWords, loadedCount and
 * scrollPosition are shared by these paths, so a filter change must reset all four together, as
 * applyFilter does.
 */
package ir.elsarix;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import unnamed.CryptoUtil;
import unnamed.FavoriteClickListener;
import unnamed.ElsarixUtils;
import unnamed.PopularWordItemClickListener;
import unnamed.PopularWordsNavigationListener;
import unnamed.PopularPronunciationClickListener;
import unnamed.SpeakerClickListener;
import unnamed.Word;
import unnamed.WordFilter;
import unnamed.WordRepository;

public class PopularWordsActivity extends AppCompatActivity {

    /**
     * filteredWords holds every match for the current filter. displayedWords is the prefix of it
     * already paged in, and it is the same list object the adapter reads.
     */
    public List<Word> filteredWords, displayedWords;
    public ListView listView;
    public WordListAdapter adapter;
    /**
     * Value of lastItem at the last load the scroll listener triggered; another load needs
     * lastItem to move more than 15 away from it.
     */
    public int scrollPosition;
    /**
     * Index in filteredWords where the next loadMore slice starts, which is also the number of
     * words appended since the last applyFilter.
     */
    public int loadedCount = 0;
    /**
     * Taken from the saved setting when the activity is constructed, so the spinner and the first
     * list both open on the last chosen part of speech.
     */
    public String selectedFilter = MainActivity.settings.popularPos;
    public boolean spinnerPrimed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When startMainActivityIfFirstRun returns true, onCreate stops before the layout is set,
        // so every view field below stays unset.
        if (ElsarixUtils.startMainActivityIfFirstRun(this)) return;

        setContentView(R.layout.activity_popular_words);
        // Must exist before the adapter is built and before applyFilter, which clears and refills
        // it.
        displayedWords = new ArrayList<>();

        Toolbar toolbar = findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_activity_popular_words);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Retrieve references to views
        toolbar.setNavigationOnClickListener(new PopularWordsNavigationListener(this));
        Spinner spinner = findViewById(R.id.spinnerForTone);

        // Setup adapter to spinner
        ArrayAdapter<String> posAdapter = ElsarixUtils.createPosAdapter(this);
        spinner.setAdapter(posAdapter);
        // The saved filter is looked up by its text among the adapter's entries;
        // ArrayAdapter.getPosition gives -1 when no entry equals it.
        spinner.setSelection(posAdapter.getPosition(selectedFilter));

        // Setup ListView
        listView = findViewById(R.id.lvWords);
        this.adapter = new WordListAdapter(this, displayedWords);
        listView.setAdapter(this.adapter);

        // Apply filter and load words
        applyFilter(selectedFilter);

        // Handle word click
        listView.setOnItemClickListener(new PopularWordItemClickListener(this));

        // Infinite scroll listener
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastItem is the visible end pulled back by 30 and floored at 0, so the test
                // below mostly reduces to the visible end reaching totalItemCount. Example: 70
                // rows, first 60 and 10 visible gives lastItem 40; 40 >= 70 - 30, and with
                // scrollPosition 0 the gap of 40 exceeds 15, so the next slice loads.
                final int lastItem = Math.max(firstVisibleItem + visibleItemCount - 30, 0);
                if (lastItem >= totalItemCount - 30 && Math.abs(scrollPosition - lastItem) > 15) {
                    scrollPosition = lastItem;
                    // loadMore returns the total displayed count, not the number just added, so
                    // this notifies whenever any word is shown.
                    if (loadMore() > 0) {
                        PopularWordsActivity.this.adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Filter spinner selection
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignore the first selection event fired while the spinner is being set up
                if (!spinnerPrimed) {
                    spinnerPrimed = true;
                    return;
                }
                String selectedItem = spinner.getSelectedItem().toString();

                // The localized "all" entry becomes the fixed token "ALL" that applyFilter checks;
                // any other entry text becomes a substring filter on pos.
                if (selectedItem.equals(getString(R.string.all))) {
                    selectedFilter = "ALL";
                } else {
                    selectedFilter = selectedItem;
                }

                applyFilter(selectedFilter);
                ElsarixUtils.updatePos(2, selectedFilter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Rebuilds filteredWords and restarts paging. A word matches when its part of speech contains
     * the filter text anywhere, with case-sensitive String.contains.
     */
    public final void applyFilter(String selectedItem) {
        // An empty filter leaves the list, counters and paging exactly as they are.
        if (selectedItem.equals("")) {
            return;
        }

        if (selectedItem.equals("ALL")) {
            filteredWords = WordRepository.instance.getWords();
        } else {
            filteredWords = new ArrayList<>();
            for (Word listWord : WordRepository.instance.getWords()) {
                // Every word's pos must be non-null here, since contains is called on it.
                if (listWord.pos.contains(selectedItem)) {
                    filteredWords.add(listWord);
                }
            }
        }

        // markFavorites runs over the whole filtered list before the first page is copied, so
        // every word later paged in has gone through it.
        MainActivity.database.markFavorites(filteredWords);

        // Clearing the shared list and zeroing both counters together restarts paging at index 0;
        // a stale loadedCount would make subList skip words or start past the new list's end.
        displayedWords.clear();
        loadedCount = 0;
        scrollPosition = 0;
        loadMore();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_popular_words, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search_words).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Queries of two or more characters and the empty query are filtered; a single
                // character returns early and leaves the list as it is. Both paths return false,
                // so the SearchView also does its default handling.
                if (newText.length() > 1) {
                    new WordFilter(adapter, MainActivity.settings.popularPos).filter(newText);
                } else if (newText.isEmpty()) {
                    new WordFilter(adapter, MainActivity.settings.popularPos).filter(newText);
                } else {
                    return false;
                }

                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of the back key goes to onBackPressed and is consumed; repeats
        // from a held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Appends up to 70 next words and moves loadedCount to the slice end. Example: with 150
     * matches, calls take 0-70, 70-140, 140-150, then empty 150-150 slices. filteredWords must
     * already be set, which applyFilter does.
     */
    public final int loadMore() {
        int start = loadedCount;
        int end = Math.min(start + 70, filteredWords.size());

        displayedWords.addAll(filteredWords.subList(start, end));
        loadedCount = end;
        return displayedWords.size();
    }

    /**
     * items and visibleItems start as the activity's displayedWords, so words appended by loadMore
     * show after notifyDataSetChanged without a new adapter; getCount, getItem and getView all
     * read visibleItems.
     */
    public class WordListAdapter extends BaseAdapter {

        public final Context context;
        public final List<Word> items;
        public final SparseBooleanArray selectedPositions;
        public final Animation fadeAnimation;
        public List<Word> visibleItems;

        public WordListAdapter(Context context, List<Word> items) {
            super();
            this.context = context;
            this.items = items;
            this.visibleItems = items;
            this.selectedPositions = new SparseBooleanArray();
            this.fadeAnimation = new AlphaAnimation(0.5f, 0.0f);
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final Word word = visibleItems.get(position);
            final ViewHolder holder;

            // A row is inflated only when there is no recycled view; the holder stored as its tag
            // lets recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_word_row, parent, false);
                holder = new ViewHolder();
                holder.wordText = convertView.findViewById(R.id.wordText);
                holder.posText = convertView.findViewById(R.id.translationText);
                holder.pronunciationText = convertView.findViewById(R.id.pronunciation);
                holder.toggleButton = convertView.findViewById(R.id.ImageViewStar);
                holder.translationText = convertView.findViewById(R.id.dateText);
                holder.speakerIcon = convertView.findViewById(R.id.speaker);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.wordText.setText(word.word);
            holder.posText.setText(word.pos);
            holder.translationText.setText(ElsarixUtils.formatWordList(word.translation));

            // Listeners are created on every bind, so a recycled row acts on the word it now shows
            // rather than the one it showed before.
            holder.speakerIcon.setOnClickListener(new SpeakerClickListener(this, holder, word));

            // Only the text before the first comma is converted; a value without commas is used
            // whole. phoneme must not be null.
            String pronunciation = CryptoUtil.decode(MainActivity.phonemeTable, word.phoneme.split(",")[0], 1);

            holder.pronunciationText.setText(pronunciation);

            holder.pronunciationText.setOnClickListener(new PopularPronunciationClickListener(this, holder, word));

            // favorite equal to 1 shows the filled star; any other value shows the outline.
            if (word.favorite == 1) {
                holder.toggleButton.setBackgroundResource(R.drawable.favorite);
            } else {
                holder.toggleButton.setBackgroundResource(R.drawable.favorite_border);
            }
            holder.toggleButton.setOnClickListener(new FavoriteClickListener(word));

            // Both branches set the background, so recycled rows do not keep a stale highlight.
            if (selectedPositions.get(position)) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.grey1));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

            return convertView;
        }

        public class ViewHolder {
            public TextView wordText;
            public TextView posText;
            public TextView pronunciationText;
            public Button toggleButton;
            public TextView translationText;
            public ImageView speakerIcon;
        }

    }

}
