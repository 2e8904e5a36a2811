/*
 * Supplies list and spinner rows for MovieCover items, inflating one of four layouts by mode and
 * caching the found views in a ViewHolder kept as the row's tag. getView fills the title,
 * thumbnail, rating, year, genres and age label as the mode allows. In normal mode it also queries
 * the database for the times the word occurs in each movie's example. getDropDownView reuses
 * getView with the mode switched for one call, and selectedPositions colors the selected rows.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.elsarix.MainActivity;
import ir.elsarix.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of movie covers, in the layout that mode selects.
 */
public class WordListAdapter extends BaseAdapter {
    /**
     * Each mode selects a row layout and which holder fields exist; any other value makes getView
     * log and return null for new rows.
     */
    private static final	int NORMAL_MODE	= 0;
    private static final int STATEFUL_MODE	= 1;
    private static final int SPINNER_NORMAL_MODE = 2;
    private static final int SPINNER_SIMPLE_MODE = 3;
    public final List<MovieCover> items;
    public final Context context;
    /**
     * An exampleId of -2 turns off the subtitle time query in normal mode.
     */
    public final long exampleId;
    public final long wordId;
    /**
     * getDropDownView uses STATEFUL_MODE for its rows only; getView keeps this mode.
     */
    public int mode;
    /**
     * Positions marked true here get the selected-row color in getView; all others are
     * transparent.
     */
    public final SparseBooleanArray selectedPositions;

    public WordListAdapter(Context context, List<MovieCover> items,
                           long wordId, long exampleId, int mode) {
        this.context = context;
        this.items = items;
        this.exampleId = exampleId;
        this.wordId = wordId;
        this.mode = mode;
        selectedPositions = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, not stable item ids.
        return position;
    }

    /**
     * Returns the index of the first item whose title matches, or -1 when none does.
     */
    public int indexOfTitle(String title) {
        int result = -1;
        for (MovieCover cover : items) {
            if (cover.info.title.equals(title)) {
                // indexOf returns the first element equal to cover, which is this element unless
                // an earlier one is equal to it.
                result = items.indexOf(cover);
                break;
            }
        }
        return result;
    }

    public static class ViewHolder {
        public ImageView thumbnail;
        public TextView titleText;
        public TextView rateText;
        public TextView ageText;
        public TextView yearText;
        public TextView subtitlesText;
        public TextView descriptionText;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        int viewMode = mode;
        // getView reads the mode field, so it is switched for this one call and restored
        // afterward; drop-down rows thus use the stateful layout while getView keeps the
        // configured one.
        mode = STATEFUL_MODE;
        View row = getView(position, view, parent);
        mode = viewMode;
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView;
        byte[] blob = null;
        LayoutInflater inflater;
        int layoutId;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MovieCover item = items.get(position);

        // Only a new row is inflated by mode; a recycled row reuses the holder from its tag, so
        // its fields are those of the mode it was built in.
        if (convertView == null) {

            switch (mode) {
                case NORMAL_MODE:
                    layoutId = R.layout.basic_list_row;
                    break;
                case SPINNER_SIMPLE_MODE:
                    layoutId = R.layout.basic_spinner_row;
                    break;
                case STATEFUL_MODE:
                    layoutId = R.layout.basic_dropdown_row;
                    break;
                case SPINNER_NORMAL_MODE:
                    layoutId = R.layout.basic_spinner_thumbnail;
                    break;
                default:
                    LoggerProvider.getLogger("jclient.log").severe("Wrong mode selection for basic adapter");
                    // convertView is null on this path, so an unknown mode yields a null row.
                    return convertView;
            }

            rowView = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.thumbnail = rowView.findViewById(R.id.basic_thumbnail);
            // SPINNER_NORMAL_MODE rows get only a thumbnail; normal rows also get subtitles, and
            // normal and simple spinner rows get the rating, age, year and description views.
            if (mode == NORMAL_MODE) {
                holder.subtitlesText = rowView.findViewById(R.id.basic_subtitles);
            }
            if (mode == STATEFUL_MODE || mode == NORMAL_MODE || mode == SPINNER_SIMPLE_MODE) {
                holder.titleText = rowView.findViewById(R.id.basic_title);
            }
            if (mode == NORMAL_MODE || mode == SPINNER_SIMPLE_MODE) {
                holder.rateText = rowView.findViewById(R.id.basic_rate);
                holder.ageText = rowView.findViewById(R.id.basic_favorite);
                holder.yearText = rowView.findViewById(R.id.basic_year);
                holder.descriptionText = rowView.findViewById(R.id.basic_description);
            }

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        if ((mode == STATEFUL_MODE) || (mode == NORMAL_MODE) || (mode == SPINNER_SIMPLE_MODE)) {
            // setting the title to its TextView
            holder.titleText.setText(item.info.title);
        }
        // setting the thumbnail to it's ImageView
        if (item.info.movieId == -3) {
            // The id -3 shows a bundled image: its bitmap is compressed to JPEG bytes so that both
            // cases end in one blob, which is decoded below.
            BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.all_movies);
            Bitmap bmp = drawable.getBitmap();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            blob = bos.toByteArray();
        } else {
            if (item.cover != null) {
                blob = item.cover;
            }
        }
        // No cover or undecodable bytes clear the image that a recycled view showed.
        Bitmap bitmap = null;
        if (blob != null) {
            bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
        }
        holder.thumbnail.setImageBitmap(bitmap);
        //setting the subtitles to the TextView
        if ((mode == NORMAL_MODE) && (exampleId != -2)) {
            DatabaseManager db = MainActivity.database;
            // Fetches the distinct occurrence times, in seconds, of this word in this example of
            // the row's movie, in ascending order, through the database's memory connection.
            ArrayList<Integer> ids = db.queryIntList(String.format(Locale.US,
                "SELECT DISTINCT(ed.occurrence_time) " +
                "FROM word_details AS wd INNER JOIN example_details AS ed " +
                "ON ed.movie_id=wd.movie_id AND ed.example_id=wd.example_id " +
                "WHERE wd.word_id=%d AND ed.example_id=%d AND ed.movie_id=%d " +
                "ORDER BY ed.occurrence_time ASC", wordId, exampleId, item.info.movieId),
                db.memoryConnection, db.memoryStatement);
            StringBuilder sb = new StringBuilder();
            for (int time : ids) {
                int rem;
                // Seconds become h:mm:ss; 3725 gives hours 1, rem 125, minutes 2 and seconds 5,
                // shown as 1:02:05.
                int hours = time / 3600;
                rem = time % 3600;
                int minutes = rem / 60;
                int seconds = rem % 60;
                sb.append(String.format(Locale.US, "%s, ", String.format(Locale.US, "%d:%02d:%02d",
                    hours, minutes, seconds)));
            }
            // Each time adds a trailing comma and space, so the last two characters are cut; with
            // no times the text stays empty.
            if (sb.length() > 2) {
                //remove the last ","
                sb.setLength(sb.length() - 2);
            }
            holder.subtitlesText.setText(sb);
        }
        if (mode == NORMAL_MODE || mode == SPINNER_SIMPLE_MODE) {
            //update other fields
            holder.rateText.setText(String.format(Locale.US, "Rate: %.1f", item.info.rating));
            holder.yearText.setText(String.format(Locale.US, "%d", item.info.year));
            holder.descriptionText.setText(item.genres);

            String ageLabel = context.getResources().getString(R.string.basic_all_ages);
            // Only isAdult equal to 0 keeps the all-ages label.
            if (item.info.isAdult != 0) {
                ageLabel = context.getResources().getString(R.string.basic_adult);
            }
            holder.ageText.setText(ageLabel);
        }
        //fill the backgrounds appropriately
        rowView.setBackgroundColor(selectedPositions.get(position) ?
                                   context.getResources().getColor(R.color.selected_movie) : Color.TRANSPARENT);

        return rowView;
    }
}
