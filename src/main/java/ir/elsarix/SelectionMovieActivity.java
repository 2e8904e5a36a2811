/*
 * Shows movie covers as a vertical list of titled rows, where each row scrolls its own covers
 * sideways. populateSections builds the rows the first time it is called. It groups covers by
 * their genres string, puts single-cover groups under "Others", adds up to two recently seen rows,
 * then adds one row per category in sorted order. It caches the rows in sections, moviesByGenres
 * and allMovies. The search box scans allMovies and shows matching rows, and an empty query
 * restores the cached rows. So populateSections must run, as onCreate does, before a search can
 * find anything.
 */
package ir.elsarix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

import unnamed.BackClickListener;
import unnamed.DatabaseManager;
import unnamed.ElsarixUtils;
import unnamed.ItemClickListener;
import unnamed.ItemLongClickListener;
import unnamed.MovieCover;
import unnamed.MovieRepository;
import unnamed.MovieStatus;

public class SelectionMovieActivity extends AppCompatActivity {
    public static final int DEFAULT_INDEX = 0;

    /**
     * Stays null until the first populateSections call. After that, being non-null marks the rows
     * as built, so later calls reuse this list instead of querying again.
     */
    public List<Section> sections;
    public RecyclerView recyclerView;
    /**
     * Maps a category key (a genres string or "Others") to its covers. Set once in
     * populateSections and read again by the search listener.
     */
    public Map<String, List<MovieCover>> moviesByGenres;
    /**
     * A flat copy of every categorized cover, filled only while the rows are first built. The
     * search scans it in the HashMap iteration order of moviesByGenres.
     */
    public List<MovieCover> allMovies = new ArrayList<>();

    /**
     * Each call installs a fresh layout manager and a fresh SectionAdapter, so returning from a
     * search shows the cached rows from the top. Rows come in this order: the last movie, the
     * level history row, then the genre categories.
     */
    public final void populateSections(@NonNull RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        if (sections == null) {
            sections = new ArrayList<>();
            // The level is read from shared settings. It sizes the cover load and filters the
            // status query below.
            int level = MainActivity.settings.level;
            Map<String, List<MovieCover>> categorized = new HashMap<>();
            Map<String, List<MovieCover>> grouped = new HashMap<>();
            // The count grows with the level: 10*4*5 = 200 per level, so level 3 asks for 600
            // covers and level 0 asks for 0. Each genres string maps to a mutable list so later
            // covers with the same genres can be appended.
            for (MovieCover movieCover : MovieRepository.loadMovies(10 * 4 * 5 * level)) {
                //noinspection ConstantConditions
                if (grouped.containsKey(movieCover.genres)) grouped.get(movieCover.genres).add(movieCover);
                else
                    grouped.put(movieCover.genres, new ArrayList<>(Arrays.asList(movieCover)));
            }
            // groups with fewer than two movies are collected under "Others"
            for (Map.Entry<String, List<MovieCover>> group : grouped.entrySet()) {
                // Single-cover groups are merged into one shared list, which starts as a copy so
                // it never aliases a group's own list. Example: A(3), B(1), C(1) gives the
                // categories A and Others, with Others holding 2 covers.
                if (group.getValue().size() < 2)
                    if (categorized.containsKey("Others")) {
                        //noinspection ConstantConditions
                        categorized.get("Others").addAll(group.getValue());
                    } else {
                        categorized.put("Others", new ArrayList<>(group.getValue()));
                    }
                else categorized.put(group.getKey(), group.getValue());
            }
            // Only the map entries are dropped. For groups of two or more, categorized holds the
            // same list objects, so those lists keep their covers.
            grouped.clear();
            moviesByGenres = categorized;

            // The sorted set fixes the row order to natural string order, whatever the HashMap
            // iteration order. "Others" sorts among the genres keys by its letters.
            TreeSet<String> categories = new TreeSet<>(moviesByGenres.keySet());
            // Every cover lands in exactly one category, because each genres group goes either
            // under its own key or into Others. So allMovies has no duplicates unless the
            // repository returned some.
            for (Map.Entry<String, List<MovieCover>> entry : moviesByGenres.entrySet()) {
                for (MovieCover movieCover : entry.getValue()) {
                    allMovies.add(movieCover);
                }
            }

            // category: recently seen (-3 means there is no movie id)
            if (MainActivity.settings.movieIdEdu != -3) {
                // The first row always holds exactly this one cover, whatever getMovieCover
                // returns for the stored id.
                MovieCover movieCover = MainActivity.database.getMovieCover(MainActivity.settings.movieIdEdu);
                sections
                        .add(new Section(getString(R.string.recently_seen), new ArrayList<>(Collections.singletonList(movieCover))));
                DatabaseManager database = MainActivity.database;
                int statusLevel = MainActivity.settings.level;
                // Locale.US keeps the %d digits in ASCII whatever the device language. The query
                // groups by movie_id and orders by seen_time descending, so each movie at this
                // level should appear once, newest first.
                List<MovieStatus> lastSeenList = database.queryStatusList(String.format(Locale.US,
                        "SELECT * FROM status WHERE level=%d GROUP BY movie_id ORDER BY seen_time DESC",
                        statusLevel), database.localConnection, database.localStatement);
                // A second row is added only when more than one status comes back. Rows with id -3
                // are skipped, so lastSeenMovies can be shorter than the result.
                if (lastSeenList.size() > 1) {
                    // The covers are fetched one database call at a time, in the order the query
                    // returned them.
                    List<MovieCover> lastSeenMovies = new ArrayList<>();
                    for (MovieStatus movieStatus : lastSeenList)
                        if (movieStatus.movieId != -3)
                            lastSeenMovies.add(MainActivity.database.getMovieCover(movieStatus.movieId));
                    // The row title is the format string filled with the display name of the
                    // current level.
                    sections
                            .add(new Section(String.format(getString(R.string.recently_seen_level),
                                                           ElsarixUtils.getModeName(this, MainActivity.settings.level)
                            ), lastSeenMovies));
                }
            }

            // categories
            for (String category : categories)
                sections.add(new Section(ElsarixUtils.getCategoryName(this, category), moviesByGenres.get(category)));
        }
        // Both adapters read the given lists directly, so the rows share their cover lists with
        // moviesByGenres.
        recyclerView.setAdapter(new SectionAdapter(this, sections));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first run another activity is started and setup stops here. recyclerView then stays
        // null and no rows are built.
        if (ElsarixUtils.startMainActivityIfFirstRun(this)) return;
        MainActivity.loadCount = 10;
        setContentView(R.layout.activity_selection_movie);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull throws if setSupportActionBar left no action bar. The two calls below
        // rely on this check.
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.app_name_elsarix);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow is handled by BackClickListener rather than by onBackPressed.
        toolbar.setNavigationOnClickListener(new BackClickListener(this));

        recyclerView = findViewById(R.id.list);

        // The repository load and the database queries run here on the main thread, before the
        // first frame is drawn.
        populateSections(recyclerView);
    }

    @Override
    public void onBackPressed() {
        // There is no finish() or super call, so this activity stays below LevelsActivity on the
        // back stack.
        Intent intent = new Intent(this, LevelsActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_selection_movie, menu);
        // The cast assumes the action_search item in the menu resource declares an androidx
        // SearchView as its action view.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView, because filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query restores the cached full sections. Matching is a case-insensitive
                // substring test on the title (info.title), lower-cased with the default locale.
                if (newText.length() > 0) {
                    List<MovieCover> searchResult = new ArrayList<>();
                    if (newText.length() > 0)
                        for (MovieCover movie : allMovies)
                            if (movie.info.title.toLowerCase().contains(newText.toLowerCase())) searchResult.add(movie);
                    // With no match, the else branch shows an empty list, and the cached sections
                    // stay as they are.
                    if (searchResult.size() > 0) {
                        List<Section> searchSections = new ArrayList<>();
                        // A new layout manager on every keystroke puts the result list back at the
                        // top.
                        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                        // Keyed by each matched cover's genres string and filled by the nested
                        // loop below. That loop tests every match against every category list, so
                        // it costs about categories times matches times list length.
                        Map<String, List<MovieCover>> found = new HashMap<>();
                        // Matches are regrouped by their own genres, not by category key. So a
                        // cover that the full view folds into Others appears here under its own
                        // genres, in a single-cover row.
                        for (Map.Entry<String, List<MovieCover>> entry : moviesByGenres.entrySet())
                            for (MovieCover movie : searchResult)
                                if (entry.getValue().contains(movie)) {
                                    //noinspection ConstantConditions
                                    if (found.containsKey(movie.genres)) found.get(movie.genres).add(movie);
                                    else
                                        found.put(movie.genres, new ArrayList<>(Collections.singletonList(movie)));
                                }
                        // Sorting the keys gives results the same alphabetical row order that the
                        // full view uses.
                        for (String category : new TreeSet<>(found.keySet()))
                            searchSections.add(new Section(ElsarixUtils.getCategoryName(SelectionMovieActivity.this, category),
                                                           found.get(category)));
                        recyclerView
                                .setAdapter(new SectionAdapter(SelectionMovieActivity.this, searchSections));
                    } else {
                        // An empty section list makes the view show no rows.
                        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                        recyclerView
                                .setAdapter(new SectionAdapter(SelectionMovieActivity.this, new ArrayList<>()));
                    }
                } else populateSections(recyclerView);

                // Returning false leaves any further handling to the SearchView's default
                // behaviour.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled; key repeats fall through to super. Returning true
        // consumes the event, so the default back handling does not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds one row's covers into horizontal items. Position i shows movies.get(i), and the list
     * is the one held by its Section.
     */
    public static class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MovieViewHolder> {
        public final int backgroundResId;
        public final List<MovieCover> movies;

        /**
         * The theme's selectableItemBackground is resolved once per adapter and reused for every
         * item it inflates.
         */
        public MovieAdapter(@NonNull Context context, List<MovieCover> movies) {
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, value, true);
            backgroundResId = value.resourceId;
            this.movies = movies;
        }

        @NonNull
        @Override
        public MovieViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_movie_preview, parent, false);
            // Each item gets that background, which gives it touch feedback.
            view.setBackgroundResource(backgroundResId);
            return new MovieViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MovieViewHolder holder, final int position) {
            holder.title.setText(movies.get(position).info.title);
            // The listeners get the adapter and the position at bind time. A holder bound again
            // later gets new listeners.
            holder.itemView.setOnClickListener(new ItemClickListener(this, position));
            holder.itemView
                    .setOnLongClickListener(new ItemLongClickListener(this, holder, position));
            // The cover is kept as raw image bytes in MovieCover, and Glide decodes it per bind.
            byte[] posterBytes = movies.get(position).cover;
            // load(byte[]) itself skips the disk and memory caches; fitCenter() downsamples and fits
            // the poster, so into() keeps these options whatever the view's scale type.
            Glide.with(holder.poster.getContext()).load(posterBytes).fitCenter().into(holder.poster);
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the shared list. Changing that list without a notify
            // call leaves the view out of step.
            return movies.size();
        }

        public static class MovieViewHolder extends RecyclerView.ViewHolder {
            /**
             * Holds the same view as the inherited itemView. The adapter sets its listeners here.
             */
            public final View itemView;
            public final ImageView poster;
            public final TextView title;

            public MovieViewHolder(View view) {
                super(view);
                itemView = view;
                poster = view.findViewById(R.id.poster);
                title = view.findViewById(R.id.title);
            }

            @NonNull
            @Override
            public String toString() {
                // Adds the title text to the base description for debugging output.
                return super.toString() + " '" + title.getText();
            }
        }
    }

    /**
     * Binds Section rows: a title plus a nested horizontal RecyclerView of covers.
     */
    public static class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionViewHolder> {
        public final int backgroundResId;
        public final List<Section> sections;

        public SectionAdapter(@NonNull Context context, List<Section> sections) {
            TypedValue value = new TypedValue();
            // Resolved the same way as in MovieAdapter, but for row items.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, value, true);
            backgroundResId = value.resourceId;
            this.sections = sections;
        }

        @NonNull
        @Override
        public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_section, parent, false);
            view.setBackgroundResource(backgroundResId);
            return new SectionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SectionViewHolder holder, int position) {
            Context context = holder.itemView.getContext();
            Section section = sections.get(position);
            holder.title.setText(section.title);
            // A new MovieAdapter and layout manager are made on every bind. So a recycled row
            // holder drops the previous row's covers and scroll position.
            MovieAdapter adapter = new MovieAdapter(context, section.movies);
            holder.moviesList
                    .setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            holder.moviesList.setAdapter(adapter);
        }

        @Override
        public int getItemCount() {
            // The search empty case passes an empty list, which gives zero rows.
            return sections.size();
        }

        public static class SectionViewHolder extends RecyclerView.ViewHolder {
            public final View itemView;
            public TextView title;
            public RecyclerView moviesList;

            public SectionViewHolder(View view) {
                super(view);
                itemView = view;
                // The view ids come from list_item_section. The horizontal_list inside it receives
                // the nested adapter.
                title = view.findViewById(R.id.section);
                moviesList = view.findViewById(R.id.horizontal_list);
            }

            @NonNull
            @Override
            public String toString() {
                // Same debugging format as the movie holder.
                return super.toString() + " '" + title.getText();
            }
        }
    }

    /**
     * One row: a title and its covers. The given list is stored as is, so the row shares it with
     * moviesByGenres or the search map.
     */
    public static class Section {
        public String title;
        /**
         * Shared by reference. MovieAdapter reads it for both the item count and the binding.
         */
        public List<MovieCover> movies;

        public Section(String title, List<MovieCover> movies) {
            this.title = title;
            this.movies = movies;
        }
    }
}
