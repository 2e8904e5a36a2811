/*
 * Feeds a ListView from a list of LessonItems, drawing headers and lessons with two layouts. The
 * row type comes only from id -2. The selected lesson is found by comparing its list position with
 * LessonsActivity.selectedIndex.
 */
package unnamed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.elsarix.LessonsActivity;
import ir.elsarix.R;

import java.util.ArrayList;

/**
 * The lessons list: tiny headers (id -2) and lesson rows, the saved lesson's row marked.
 */
public class LessonAdapter extends BaseAdapter {
    public final LessonsActivity activity;
    public final ArrayList<LessonItem> items;

    public LessonAdapter(LessonsActivity activity, ArrayList<LessonItem> items) {
        this.activity = activity;
        this.items = items;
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
        return items.get(position).id;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let ListView recycle header rows and lesson rows separately.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are type 1 and lessons type 0, the same test getView uses to pick a layout.
        return items.get(position).id == -2 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LessonItem item = items.get(position);
        boolean header = item.id == -2;
        View view = convertView;
        // A recycled convertView always has the same view type, so a header row never receives a
        // lesson layout.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    header ? R.layout.list_item_lesson_header : R.layout.list_item_lesson, parent, false);
        }
        ((TextView) view.findViewById(R.id.lesson_title)).setText(item.title);
        // Header rows show only a title, so the subtitle and the highlight are not touched.
        if (!header) {
            TextView subtitle = view.findViewById(R.id.lesson_subtitle);
            subtitle.setText(item.subtitle);
            // An empty subtitle is GONE, not INVISIBLE, so the row shrinks to the title.
            subtitle.setVisibility(item.subtitle.isEmpty() ? View.GONE : View.VISIBLE);
            // The comparison is by list position, which counts header rows. Recycled rows are set
            // back to transparent so an old highlight does not carry over.
            view.setBackgroundColor(position == LessonsActivity.selectedIndex
                    ? activity.getResources().getColor(R.color.selected_movie) : Color.TRANSPARENT);
        }
        return view;
    }
}
