/*
 * Opens the lessons of a tapped movie cover; the adapter and the row position are captured when
 * the listener is built.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import ir.elsarix.LessonsActivity;
import ir.elsarix.SelectionMovieActivity;

/**
 * A tap on a cover: saves its movie as the one being learnt (movie_id_edu) and opens its lessons.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final SelectionMovieActivity.MovieAdapter adapter;
    public final int position;

    public ItemClickListener(SelectionMovieActivity.MovieAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The position was fixed when the listener was made and is looked up in adapter.movies
        // only at tap time.
        MovieCover movieCover = adapter.movies.get(position);
        ElsarixUtils.updateMovieId(movieCover.info.movieId, 5);
        // The movie id is saved before LessonsActivity is started.
        v.getContext().startActivity(new Intent(v.getContext(), LessonsActivity.class));
    }
}
