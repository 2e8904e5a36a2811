/*
 * Lists the movies that contain a given word or example, highest rated first, under a title built
 * from the intent extras. onCreate reads the ids and attaches a WordListAdapter to the shared
 * movies list. It then fills that list from getMovieCovers, which queries the in-memory database
 * and adds each movie's genres.
 */
package ir.elsarix;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.BasicsBackListener;
import unnamed.ElsarixUtils;
import unnamed.LoggerProvider;
import unnamed.MovieCover;
import unnamed.WordListAdapter;

public class BasicsActivity extends AppCompatActivity {

    public ArrayList<MovieCover> movies;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ElsarixUtils.startMainActivityIfFirstRun(this)) {
            return;
        }

        setContentView(R.layout.activity_basics2);
        // Missing extras read as 0 or null, while -2 marks an id as absent. A missing EXAMPLE_ID
        // therefore reads 0, not -2.
        long wordId = getIntent().getLongExtra("WORD_ID", 0);
        String word = getIntent().getStringExtra("WORD");
        long exampleId = getIntent().getLongExtra("EXAMPLE_ID", 0);
        int mode = getIntent().getIntExtra("MODE", 0);
        movies = new ArrayList<>();
        Toolbar toolbar = findViewById(R.id.toolbar);
        String title = String.format(getBaseContext().getResources().getString(R.string.basic_vocab), word);
        // Any example id other than -2 replaces the word title with the example title.
        title = exampleId != -2L ? getBaseContext().getResources().getString(R.string.basic_vocab_example_title) : title;
        getDelegate().setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new BasicsBackListener(this));

        ListView movieCoverList = findViewById(R.id.lvb_movie_list);
        // The adapter shares the movies list. Covers are later added to that list, not to a new
        // one.
        WordListAdapter adapter = new WordListAdapter(this, movies, wordId, exampleId, mode);
        movieCoverList.setAdapter(adapter);

        ArrayList<MovieCover> movieCovers = getMovieCovers(wordId, exampleId);
        if (movieCovers != null)
            movies.addAll(movieCovers);
    }

    private ArrayList<MovieCover> getMovieCovers(long wordId, long exampleId) {
        ArrayList<MovieCover> movieCovers = new ArrayList<>();
        // A word id with no example id finds movies through word_details. Any example id other
        // than -2 uses example_details, even when a word id is also set. With both ids at -2, an
        // error is logged and null is returned, and onCreate then adds nothing.
        if (wordId != -2L && exampleId == -2L)
            movieCovers.addAll(MainActivity.database.queryMovies
                    (String.format(Locale.US,
                            "SELECT B.*, C.binary AS binary FROM basic  AS B, cover AS C WHERE B.movie_id IN (SELECT movie_id FROM word_details WHERE word_id=%d GROUP By movie_id) AND B.movie_id=C.movie_id ORDER BY B.rating DESC;",
                            wordId), MainActivity.database.memoryConnection, MainActivity.database.memoryStatement));
        else if (exampleId != -2L)
            movieCovers.addAll(MainActivity.database.queryMovies
                    (String.format(Locale.US,
                            "SELECT B.*, C.binary AS binary FROM basic  AS B, cover AS C WHERE B.movie_id IN (SELECT movie_id FROM example_details WHERE example_id=%d GROUP By movie_id) AND B.movie_id=C.movie_id ORDER BY B.rating DESC;",
                            exampleId), MainActivity.database.memoryConnection, MainActivity.database.memoryStatement));
        else {
            LoggerProvider.getLogger("jclient.log").severe("Movies cannot be fetched!!!");
            return null;
        }
        // Genres are fetched per movie after the query, one database call per cover.
        for (MovieCover mc : movieCovers)
            mc.genres = MainActivity.database.getGenresString(mc.info.movieId);
        return movieCovers;
    }

}
