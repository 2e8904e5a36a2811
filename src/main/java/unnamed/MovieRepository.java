/*
 * Keeps one DatabaseManager and the app context in statics. init must run before the movie
 * queries, which build the cover lists from that database.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ir.elsarix.R;

/**
 * Holds the one DatabaseManager and the movie list that MainActivity loads from it.
 */
public class MovieRepository {
    /**
     * These statics are null until init sets them; the movie methods throw NullPointerException if
     * called earlier.
     */
    public static DatabaseManager database = null;
    public static ArrayList<MovieCover> movies = null;
    public static Context context = null;

    /**
     * Opens the user database in the app's files folder and restores the bundled content backup
     * into memory, with the cache folder for temporary files.
     */
    public static void init(Context appContext) {
        context = appContext;
        // The files path ends with a separator, so file names can be appended to it directly.
        database = new DatabaseManager(appContext.getFilesDir().getPath() + File.separator,
                appContext.getResources().openRawResource(R.raw.sample_content),
                appContext.getCacheDir().getPath());
    }

    /**
     * Covers of the movies with at least minWords distinct words, by title, with their genres.
     */
    public static List<MovieCover> loadMovies(int minWords) {
        ArrayList<MovieCover> covers = database.queryCoversWithMinWords(minWords);
        for (MovieCover cover : covers) {
            // One genre query per movie, so the work grows with the number of movies returned.
            cover.genres = database.getGenresString(cover.info.movieId);
        }
        return covers;
    }

    /**
     * The same covers after an "all movies" entry with id -3.
     */
    public static List<MovieCover> getMovies(int minWords) {
        // The list is new on each call, so callers can change it without touching the query
        // result.
        List<MovieCover> covers = new ArrayList<>();
        MovieCover all = new MovieCover();
        // -3 is also MovieStatus's default movieId, so the "all movies" entry lines up with a
        // fresh status.
        all.info.movieId = -3;
        all.info.title = context.getString(R.string.select_movie_all_movies);
        covers.add(all);
        covers.addAll(loadMovies(minWords));
        return covers;
    }
}
