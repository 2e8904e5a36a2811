/*
 * Maps property names to a start delay, duration and interpolator, which are copied onto an
 * Animator on request.
 */
package unnamed;

import android.animation.Animator;
import android.animation.TimeInterpolator;

import java.util.HashMap;

/**
 * Named timings of one motion, e.g. "opacity", "scale" and "iconScale" of a show or hide.
 */
public class MotionSpec {

    /**
     * Keys are free strings; a misspelled name only gives null from getTiming.
     */
    public final HashMap<String, Timing> timings = new HashMap<>();

    /**
     * The timing stored under name, or null when the spec has none.
     */
    public Timing getTiming(String name) {
        return timings.get(name);
    }

    /**
     * Start delay, duration and interpolator of one property's animation.
     */
    public static final class Timing {
        public final long delay;
        public final long duration;
        public final TimeInterpolator interpolator;

        public Timing(long delay, long duration, TimeInterpolator interpolator) {
            this.delay = delay;
            this.duration = duration;
            this.interpolator = interpolator;
        }

        /**
         * Overwrites all three settings on the animator, so earlier values on it are lost. A delay
         * of 0 starts the animation at once.
         */
        public void apply(Animator animator) {
            animator.setStartDelay(delay);
            animator.setDuration(duration);
            animator.setInterpolator(interpolator);
        }
    }
}
