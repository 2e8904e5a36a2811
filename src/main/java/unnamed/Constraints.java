/*
 * Keeps a copy of each child's circle-positioning values in entries, keyed by view id. cloneFrom
 * must run first to fill entries from the current layout. Callers may then change an entry's
 * Layout, and applyTo copies the values back into the children. Only the three circle fields are
 * copied; all other constraint params are left untouched.
 */
package unnamed;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.HashMap;

/**
 * The circle constraints of a ConstraintLayout's children, keyed by child id: copied from the
 * children's layout params with cloneFrom, changed in entries, written back with applyTo.
 */
public class Constraints {

    public final HashMap<Integer, Entry> entries = new HashMap<>();

    public void cloneFrom(ConstraintLayout constraintLayout) {
        // Clearing first drops entries for children removed since the last copy.
        entries.clear();
        int count = constraintLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = constraintLayout.getChildAt(i);
            // Children of a ConstraintLayout carry its LayoutParams, which is what makes this cast
            // hold.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) child.getLayoutParams();
            Entry entry = new Entry();
            entry.layout.circleConstraint = params.circleConstraint;
            entry.layout.circleRadius = params.circleRadius;
            entry.layout.circleAngle = params.circleAngle;
            // All children without an id share the NO_ID key, so only the last of them keeps an
            // entry.
            entries.put(child.getId(), entry);
        }
    }

    /**
     * Writes each entry into the layout params of the child with its id. With strict true a child
     * without an id is an error, as entries are keyed by id; otherwise such a child is left as it is.
     */
    public void applyTo(ConstraintLayout constraintLayout, boolean strict) {
        int count = constraintLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = constraintLayout.getChildAt(i);
            int id = child.getId();
            if (id == View.NO_ID && strict) {
                throw new IllegalStateException("All children of a constrained layout need ids");
            }
            Entry entry = entries.get(id);
            // Children added after cloneFrom have no entry, so their params stay as they are.
            if (entry == null) {
                continue;
            }
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) child.getLayoutParams();
            params.circleConstraint = entry.layout.circleConstraint;
            params.circleRadius = entry.layout.circleRadius;
            params.circleAngle = entry.layout.circleAngle;
            // Reassigning the params makes the view lay out again; changing the fields alone would
            // not.
            child.setLayoutParams(params);
        }
    }

    /**
     * The constraints of one child.
     */
    public static final class Entry {
        public final Layout layout = new Layout();
    }

    /**
     * Circle position: the view to orbit (UNSET for none), the distance in pixels and the angle in
     * degrees clockwise from the top.
     */
    public static final class Layout {
        /**
         * UNSET means the child is not positioned on a circle.
         */
        public int circleConstraint = ConstraintLayout.LayoutParams.UNSET;
        public int circleRadius;
        public float circleAngle;
    }
}
