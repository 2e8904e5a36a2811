/*
 * Keeps an ordered list of state-set and animator pairs. It also holds the last match and its
 * running animator as mutable state for the code that checks view states.
 */
package unnamed;

import android.animation.ValueAnimator;

import java.util.ArrayList;

/**
 * Pairs view state sets with the animator to run when that set is the first one that matches.
 */
public final class StateListAnimator {

    /**
     * In the order they were added; the first match wins.
     */
    public final ArrayList<Tuple> tuples = new ArrayList<>();

    /**
     * The tuple that matched last, or null.
     */
    public Tuple lastMatch;

    /**
     * The animator started for lastMatch, until it is cancelled or ended.
     */
    public ValueAnimator runningAnimator;

    public void addState(int[] specs, ValueAnimator animator) {
        // Appends, so earlier calls take precedence. The specs array is held rather than copied,
        // so later changes to that array change what matches.
        tuples.add(new Tuple(specs, animator));
    }

    /**
     * One state set and its animator.
     */
    public static final class Tuple {
        public final int[] specs;
        public final ValueAnimator animator;

        public Tuple(int[] specs, ValueAnimator animator) {
            this.specs = specs;
            this.animator = animator;
        }
    }
}
