/*
 * Shows a long toast with a cover's full title and genres, looked up by the position captured when
 * the listener was built.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import ir.elsarix.SelectionMovieActivity;

/**
 * A long press on a cover shows the movie's whole title and its genres, which the row may cut
 * short; it opens nothing.
 */
public final class ItemLongClickListener implements View.OnLongClickListener {
    public final SelectionMovieActivity.MovieAdapter adapter;
    public final SelectionMovieActivity.MovieAdapter.MovieViewHolder holder;
    public final int position;

    public ItemLongClickListener(SelectionMovieActivity.MovieAdapter adapter,
                                 SelectionMovieActivity.MovieAdapter.MovieViewHolder holder,
                                 int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        // The adapter gives the movie; the holder only supplies a context for the toast.
        MovieCover movieCover = adapter.movies.get(position);
        Context context = holder.itemView.getContext();
        // Title and genres go on separate lines; trim drops the spaces around the space-joined
        // genres.
        ElsarixUtils.makeToast(context, movieCover.info.title + "\n" + movieCover.genres.trim(), 15,
                Toast.LENGTH_LONG).show();
        // Returning true consumes the long press, so no click is fired after it.
        return true;
    }
}
