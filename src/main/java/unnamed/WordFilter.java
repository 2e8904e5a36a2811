/*
 * Searches a whole source list rather than only the adapter's loaded rows. performFiltering, which
 * Filter runs off the UI thread, queries the database for favourites or WordRepository for the
 * other lists and keeps case-insensitive substring matches. publishResults then swaps the
 * adapter's visibleItems and refreshes the list. The adapter's class picks both the source and the
 * field written, so the type checks in the two methods must agree.
 */
package unnamed;

import android.widget.BaseAdapter;
import android.widget.Filter;

import ir.elsarix.AllWordsActivity;
import ir.elsarix.MainActivity;
import ir.elsarix.PopularWordsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The search box of the word lists. A query searches every word of the screen's movie (-3 all)
 * and part of speech ("ALL" all), not only the loaded pages, and keeps those whose text contains
 * it, ignoring case. The adapter then shows the matches; an empty query shows its own items
 * again.
 */
public class WordFilter extends Filter {
    public final BaseAdapter adapter;
    public final int movieId;
    public final String pos;

    /**
     * For the all-words and favourites adapters.
     */
    public WordFilter(BaseAdapter adapter, int movieId, String pos) {
        this.adapter = adapter;
        this.movieId = movieId;
        this.pos = pos;
    }

    /**
     * The popular words are those of all movies.
     */
    public WordFilter(PopularWordsActivity.WordListAdapter adapter, String pos) {
        // Fixes movieId at -3 for the popular list.
        this(adapter, -3, pos);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // An empty query leaves values null, which publishResults takes as "show all items".
        if (constraint == null || constraint.length() == 0) {
            return results;
        }
        // Lower-cased once with Locale.US, as each word is below. For example, the query "Run"
        // becomes "run" and matches "Running".
        String query = constraint.toString().toLowerCase(Locale.US);
        List<Object> matches = new ArrayList<>();
        if (adapter instanceof FavoriteWordAdapter) {
            // The favourites of the movie and part of speech, the same rows the screen pages.
            String favoritePos = pos.equals("ALL") ? null : pos;
            // A movieId of -3 picks the all-movies query; any other id picks the single-movie
            // query.
            ArrayList<WordRecord> words = movieId == -3
                    ? MainActivity.database.queryWordsByMovies(favoritePos, -1, -1)
                    : MainActivity.database.queryWordsInMovie(movieId, favoritePos, -1, -1);
            for (WordRecord word : words) {
                if (word.word.toLowerCase(Locale.US).contains(query)) {
                    matches.add(word);
                }
            }
        } else {
            // The same part-of-speech match as the screens' own filters.
            for (Word word : WordRepository.getWords(movieId)) {
                // pos is matched by substring rather than equality, so a filter of "NN" also keeps
                // a word whose pos is "NNS".
                if ((pos.equals("ALL") || word.pos.contains(pos))
                        && word.word.toLowerCase(Locale.US).contains(query)) {
                    matches.add(word);
                }
            }
        }
        // The matches keep the source order, and count equals the list size.
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if (adapter instanceof FavoriteWordAdapter) {
            FavoriteWordAdapter favorites = (FavoriteWordAdapter) adapter;
            // Null values mean the query was empty, so the full displayedWords list comes back.
            favorites.visibleItems = results.values == null
                    ? favorites.displayedWords : (List<WordRecord>) results.values;
        } else {
            // The cast holds because the non-favourite branch of performFiltering adds only Word
            // items.
            List<Word> matches = (List<Word>) results.values;
            // The matches are new rows: their stars are read here, on the screen's thread.
            if (matches != null) {
                MainActivity.database.markFavorites(matches);
            }
            // Any adapter that is neither favourites nor all-words is taken to be the popular
            // list; an adapter of another type would fail the cast.
            if (adapter instanceof AllWordsActivity.WordAdapter) {
                AllWordsActivity.WordAdapter words = (AllWordsActivity.WordAdapter) adapter;
                words.visibleItems = matches == null ? words.items : matches;
            } else {
                PopularWordsActivity.WordListAdapter words = (PopularWordsActivity.WordListAdapter) adapter;
                words.visibleItems = matches == null ? words.items : matches;
            }
        }
        // Runs in every branch, including the empty query, so the list redraws with whichever
        // items were just set.
        adapter.notifyDataSetChanged();
    }
}
