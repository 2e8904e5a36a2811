/*
 * A ListView adapter over WordRecords. Counts, items and rows all read visibleItems, which starts
 * as the very list passed in and can be pointed at a search's matches. Item ids are positions, so
 * selection keys, row ids and visibleItems indexes all refer to the same rows. getView fills a new
 * or recycled row and colours it by whether its position is selected.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.elsarix.MainActivity;
import ir.elsarix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the favourite words. displayedWords is the screen's list, which it pages into; the rows
 * show visibleItems, that list or a search's matches. selection holds the selected positions of
 * the rows, selectedWords the words an action takes.
 */
public class FavoriteWordAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<WordRecord> displayedWords;
    public List<WordRecord> visibleItems;
    public final ArrayList<WordRecord> selectedWords = new ArrayList<>();
    public final SparseBooleanArray selection = new SparseBooleanArray();

    public FavoriteWordAdapter(Context context, ArrayList<WordRecord> items) {
        this.context = context;
        this.displayedWords = items;
        // Both fields hold the same list object, not a copy, so words added to displayedWords
        // appear without reassigning visibleItems.
        this.visibleItems = items;
    }

    public int selectedCount() {
        return selection.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered. A recycled row is refilled
            // below, so every field and the background are set each time.
            convertView = LayoutInflater.from(context).inflate(R.layout.favorite_word_row, parent, false);
        }
        // Only the first comma-separated pronunciation is shown, as IPA (mode 1); for example,
        // from "HH AH0,HH EH1" only HH AH0 is decoded.
        WordRecord word = visibleItems.get(position);
        ((TextView) convertView.findViewById(R.id.fav_word)).setText(word.word);
        ((TextView) convertView.findViewById(R.id.fav_pos)).setText(word.pos);
        ((TextView) convertView.findViewById(R.id.fav_phoneme))
                .setText(CryptoUtil.decode(MainActivity.phonemeTable, word.phoneme.split(",")[0], 1));
        ((TextView) convertView.findViewById(R.id.fav_translation))
                .setText(ElsarixUtils.formatWordList(word.translation));
        // Unselected rows are reset to transparent too, because a recycled view may still carry
        // the selected colour.
        convertView.setBackgroundColor(selection.get(position)
                ? context.getResources().getColor(R.color.playSelColor) : Color.TRANSPARENT);
        return convertView;
    }
}
