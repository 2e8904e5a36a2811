/*
 * Holds the state of item-addition fades: batches of holders waiting to start, holders whose fade
 * is running, and the fade length.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Animates list item additions: batches wait in pendingAdditions, running fades are in
 * additionAnimations.
 */
public class ListItemAnimator {

    /**
     * Each inner list is one batch of holders that were added together.
     */
    public final ArrayList<ArrayList<RecyclerView.ViewHolder>> pendingAdditions = new ArrayList<>();

    public final ArrayList<RecyclerView.ViewHolder> additionAnimations = new ArrayList<>();

    /**
     * Length of an addition's fade in milliseconds.
     */
    public long addDuration = 120L;
}
